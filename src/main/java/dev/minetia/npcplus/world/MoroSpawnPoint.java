/*
 * Finds an offset inside the site, converts it to a world position from the site's corner, and
 * then searches the overworld around it for a spot where Moro can stand. The structure's home
 * anchor wins over the layout's moro_offset, which wins over the site's centre. Read, parse or
 * range failures surface as exceptions to the caller.
 */
package dev.minetia.npcplus.world;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.minetia.npcplus.story.CampaignFiles;
import dev.minetia.npcplus.story.CampaignState;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Calcula dónde aparece Moro dentro de la casa, buscando un punto libre cercano si el preferido está ocupado. Lee layout.json de la carpeta de campaña o, si no existe, el recurso incluido. */
public final class MoroSpawnPoint {
    private MoroSpawnPoint() {
    }

    public static Vec3 find(MinecraftServer server, CampaignState.Site site) throws Exception {
        Path layoutPath = CampaignFiles.directory(server).resolve("layout.json");
        JsonObject layout = JsonParser.parseString(Files.exists(layoutPath)
                ? Files.readString(layoutPath) : CampaignFiles.resource("layout.json")).getAsJsonObject();
        // A campaign layout without a usable moro_offset is swapped for the bundled layout when
        // the bundled house is in use.
        if ((!layout.has("moro_offset") || layout.get("moro_offset").isJsonNull())
                && CampaignStructures.isBundledHouse(server)) {
            layout = JsonParser.parseString(CampaignFiles.resource("layout.json")).getAsJsonObject();
        }
        // Default is the site's centre at one block up; for example, width 9 and depth 7 give
        // (4.5, 1, 3.5).
        double x = site.width() / 2.0;
        double y = 1;
        double z = site.depth() / 2.0;
        double[] structureAnchor = CampaignStructures.homeOffset(server);
        if (structureAnchor != null) {
            x = structureAnchor[0];
            y = structureAnchor[1];
            z = structureAnchor[2];
        } else if (layout.has("moro_offset") && !layout.get("moro_offset").isJsonNull()) {
            JsonObject offset = layout.getAsJsonObject("moro_offset");
            x = offset.get("x").getAsDouble();
            y = offset.get("y").getAsDouble();
            z = offset.get("z").getAsDouble();
            // Offsets may reach 8 blocks past the site's edges horizontally, and 0..48 vertically.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                    || x < -8 || z < -8 || x > site.width() + 8 || z > site.depth() + 8
                    || y < 0 || y > 48) {
                throw new IllegalArgumentException("La posición relativa de Moro está fuera de la casa");
            }
        }
        Vec3 preferred = new Vec3(site.x() + x, site.y() + y, site.z() + z);
        ServerLevel level = server.overworld();
        if (standable(level, preferred)) {
            return preferred;
        }
        // Scans rings of radius 1..4, and for each column tries 0..3 blocks up, never down. Outer
        // rings revisit inner cells, and the first standable spot found is returned.
        for (int radius = 1; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dy = 0; dy <= 3; dy++) {
                        Vec3 alternative = preferred.add(dx, dy, dz);
                        if (standable(level, alternative)) {
                            return alternative;
                        }
                    }
                }
            }
        }
        throw new IllegalStateException("No hay una posición libre para Moro; ajusta moro_offset en layout.json");
    }

    /**
     * Standable means feet and head cells have no collision shape, the feet cell holds no fluid,
     * and the block below has a sturdy top face.
     */
    private static boolean standable(ServerLevel level, Vec3 position) {
        BlockPos feet = BlockPos.containing(position);
        return level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                && level.getBlockState(feet).getFluidState().isEmpty()
                && level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP);
    }
}
