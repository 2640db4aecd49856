/*
 * Reads a JSON model from the npcplus resource namespace and turns each named group under "groups"
 * into a baked ModelPart made of cubes. part() then looks a group up by name and returns null for
 * unknown names.
 */
package dev.minetia.npcplus.client.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;

public final class SceneModelAsset {
	private final Map<String, ModelPart> parts = new HashMap<>();

	public static SceneModelAsset load(String path) {
		SceneModelAsset result = new SceneModelAsset();
		try (InputStream in = Minecraft.getInstance().getResourceManager()
				.open(ResourceLocation.fromNamespaceAndPath("npcplus", path));
				InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			// Each group is an array of cubes, and each cube needs from, size, pivot and rotation
			// as three-number arrays.
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("groups");
			for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
				MeshDefinition mesh = new MeshDefinition();
				int index = 0;
				for (JsonElement element : entry.getValue().getAsJsonArray()) {
					JsonObject c = element.getAsJsonObject();
					float[] o = xyz(c, "from"), s = xyz(c, "size"), p = xyz(c, "pivot"), r = xyz(c, "rotation");
					// The box is placed relative to the pivot, and the pose moves it back, so
					// rotation turns around the pivot: from [4,0,4] with pivot [5,1,5] gives a box
					// at (−1,−1,−1).
					mesh.getRoot().addOrReplaceChild("cube" + index++,
						CubeListBuilder.create().texOffs(0, 0).addBox(o[0]-p[0], o[1]-p[1], o[2]-p[2], s[0], s[1], s[2]),
						PartPose.offsetAndRotation(p[0], p[1], p[2], rad(r[0]), rad(r[1]), rad(r[2])));
				}
				// Every cube uses texture offset 0,0 on a 32×32 texture.
				result.parts.put(entry.getKey(), LayerDefinition.create(mesh, 32, 32).bakeRoot());
			}
			return result;
		} catch (IOException ex) {
			// Only IOException, such as a missing resource, is wrapped; JSON errors propagate
			// unchanged.
			throw new IllegalStateException("Falta el modelo de la escena: " + path, ex);
		}
	}
	/**
	 * Converts degrees to radians, so 90 becomes π/2.
	 */
	private static float rad(float f) { return f * (float) Math.PI / 180f; }
	private static float[] xyz(JsonObject c, String key) {
		JsonArray a = c.getAsJsonArray(key);
		return new float[] { a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat() };
	}
	public ModelPart part(String name) { return parts.get(name); }
}
