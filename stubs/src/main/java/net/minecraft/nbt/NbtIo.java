// Stand-in for Minecraft's NbtIo: only what npcplus calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            write(tag, data);
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, accounter, 0);
    }

    private static String readString(DataInput in, NbtAccounter accounter) throws IOException {
        String s = in.readUTF();
        accounter.accountBytes(2 + 2L * s.length());
        return s;
    }

    private static int readLength(DataInput in, NbtAccounter accounter, int elementSize) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT array length " + n);
        accounter.accountBytes(4 + (long) n * elementSize);
        return n;
    }

    /**
     * Charges only the raw payload bytes against the quota, where Minecraft charges larger per-tag
     * memory sizes, so the same data uses less quota here than in the game.
     */
    private static Tag readPayload(int type, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        if (depth > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: accounter.accountBytes(1); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(2); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(4); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(8); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(4); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(8); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readString(in, accounter));
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[readLength(in, accounter, 1)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readLength(in, accounter, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[readLength(in, accounter, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                accounter.accountBytes(1);
                byte element = in.readByte();
                int n = readLength(in, accounter, 0);
                if (element == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(element, in, accounter, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    accounter.accountBytes(1);
                    String key = readString(in, accounter);
                    tag.put(key, readPayload(t, in, accounter, depth + 1));
                }
                return tag;
            }
            default: throw new IOException("Invalid NBT tag type " + type);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.getAsByte());
            case ShortTag t -> out.writeShort(t.getAsShort());
            case IntTag t -> out.writeInt(t.getAsInt());
            case LongTag t -> out.writeLong(t.getAsLong());
            case FloatTag t -> out.writeFloat(t.getAsFloat());
            case DoubleTag t -> out.writeDouble(t.getAsDouble());
            case StringTag t -> out.writeUTF(t.getAsString());
            case ByteArrayTag t -> { out.writeInt(t.getAsByteArray().length); out.write(t.getAsByteArray()); }
            case IntArrayTag t -> { out.writeInt(t.getAsIntArray().length); for (int v : t.getAsIntArray()) out.writeInt(v); }
            case LongArrayTag t -> { out.writeInt(t.getAsLongArray().length); for (long v : t.getAsLongArray()) out.writeLong(v); }
            case ListTag t -> {
                out.writeByte(t.getElementType());
                out.writeInt(t.size());
                for (Tag e : t) writePayload(e, out);
            }
            case CompoundTag t -> {
                for (String key : t.getAllKeys()) {
                    Tag e = t.get(key);
                    out.writeByte(e.getId());
                    out.writeUTF(key);
                    writePayload(e, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unknown NBT tag " + tag.getClass());
        }
    }
}
