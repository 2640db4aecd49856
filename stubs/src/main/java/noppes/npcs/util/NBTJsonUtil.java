// Stand-in for CustomNPCs' NBTJsonUtil: NBT compounds as JSON files; only what npcplus calls.
package noppes.npcs.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Reads and writes compounds as plain JSON, so tag types do not survive a round trip, unlike
 * CustomNPCs' own format, which marks each number's type: a ByteTag 1 saves as 1 and reloads as an
 * IntTag, floats reload as DoubleTag, byte arrays reload as lists of ints, and null object members
 * are dropped.
 */
public class NBTJsonUtil {
    public static CompoundTag Convert(String json) {
        if (!(tag(JsonParser.parseString(json)) instanceof CompoundTag compound)) throw new IllegalArgumentException("Not a JSON object");
        return compound;
    }

    public static CompoundTag LoadFile(File file) throws IOException {
        return Convert(Files.readString(file.toPath()));
    }

    public static void SaveFile(File file, CompoundTag compound) throws IOException {
        Files.writeString(file.toPath(), new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json(compound)));
    }

    private static Tag tag(JsonElement e) {
        if (e.isJsonObject()) {
            CompoundTag c = new CompoundTag();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
                if (!entry.getValue().isJsonNull()) c.put(entry.getKey(), tag(entry.getValue()));
            return c;
        }
        if (e.isJsonArray()) {
            ListTag list = new ListTag();
            for (JsonElement item : e.getAsJsonArray()) list.add(tag(item));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return ByteTag.valueOf(p.getAsBoolean());
        if (p.isString()) return StringTag.valueOf(p.getAsString());
        String n = p.getAsString();
        if (n.contains(".") || n.contains("e") || n.contains("E")) return DoubleTag.valueOf(p.getAsDouble());
        long l = p.getAsLong();
        return l == (int) l ? IntTag.valueOf((int) l) : LongTag.valueOf(l);
    }

    private static JsonElement json(Tag tag) {
        if (tag instanceof CompoundTag c) {
            JsonObject o = new JsonObject();
            for (String key : c.getAllKeys()) o.add(key, json(c.get(key)));
            return o;
        }
        if (tag instanceof ListTag l) return array(l.stream().map(NBTJsonUtil::json));
        if (tag instanceof NumericTag n) return new JsonPrimitive(n.getAsNumber());
        if (tag instanceof IntArrayTag a) return array(IntStream.of(a.getAsIntArray()).mapToObj(JsonPrimitive::new));
        if (tag instanceof LongArrayTag a) return array(Arrays.stream(a.getAsLongArray()).mapToObj(JsonPrimitive::new));
        if (tag instanceof ByteArrayTag a) return array(IntStream.range(0, a.getAsByteArray().length).mapToObj(i -> new JsonPrimitive(a.getAsByteArray()[i])));
        return new JsonPrimitive(tag.getAsString());
    }

    private static JsonArray array(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
