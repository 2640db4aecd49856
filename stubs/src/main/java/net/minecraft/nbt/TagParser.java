// Stand-in for Minecraft's TagParser: only what npcplus calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAIN_DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        p.skip();
        if (!p.peek('{')) throw p.error("Expected '{'");
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + s);
    }

    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private boolean peek(char c) { skip(); return pos < s.length() && s.charAt(pos) == c; }

    private void expect(char c) {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquoted(char c) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || "_.+-".indexOf(c) >= 0;
    }

    private String string() {
        skip();
        if (pos >= s.length()) throw error("Expected a value");
        char q = s.charAt(pos);
        if (q == '"' || q == '\'') {
            StringBuilder b = new StringBuilder();
            for (pos++; pos < s.length(); pos++) {
                char c = s.charAt(pos);
                if (c == q) { pos++; return b.toString(); }
                if (c == '\\') {
                    if (++pos >= s.length()) break;
                    c = s.charAt(pos);
                    if (c != '\\' && c != q) throw error("Invalid escape '\\" + c + "'");
                }
                b.append(c);
            }
            throw error("Unclosed quoted string");
        }
        int start = pos;
        while (pos < s.length() && unquoted(s.charAt(pos))) pos++;
        if (start == pos) throw error("Expected a value");
        return s.substring(start, pos);
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) { pos++; return tag; }
        do {
            String key = string();
            expect(':');
            tag.put(key, value());
        } while (next('}'));
        return tag;
    }

    private boolean next(char close) {
        if (peek(',')) { pos++; return true; }
        expect(close);
        return false;
    }

    private Tag value() {
        skip();
        if (peek('{')) return compound();
        if (peek('[')) return list();
        boolean quoted = pos < s.length() && (s.charAt(pos) == '"' || s.charAt(pos) == '\'');
        String v = string();
        if (quoted) return StringTag.valueOf(v);
        try {
            if (FLOAT.matcher(v).matches()) return FloatTag.valueOf(Float.parseFloat(v.substring(0, v.length() - 1)));
            if (BYTE.matcher(v).matches()) return ByteTag.valueOf(Byte.parseByte(v.substring(0, v.length() - 1)));
            if (LONG.matcher(v).matches()) return LongTag.valueOf(Long.parseLong(v.substring(0, v.length() - 1)));
            if (SHORT.matcher(v).matches()) return ShortTag.valueOf(Short.parseShort(v.substring(0, v.length() - 1)));
            if (INT.matcher(v).matches()) return IntTag.valueOf(Integer.parseInt(v));
            if (DOUBLE.matcher(v).matches()) return DoubleTag.valueOf(Double.parseDouble(v.substring(0, v.length() - 1)));
            if (PLAIN_DOUBLE.matcher(v).matches()) return DoubleTag.valueOf(Double.parseDouble(v));
        } catch (NumberFormatException ignored) {
            // Out of range numbers stay strings.
        }
        if (v.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (v.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        return StringTag.valueOf(v);
    }

    private Tag list() {
        expect('[');
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            List<Tag> items = new ArrayList<>();
            if (peek(']')) pos++;
            else do {
                Tag t = value();
                int want = kind == 'B' ? Tag.TAG_BYTE : kind == 'I' ? Tag.TAG_INT : Tag.TAG_LONG;
                if (t.getId() != want) throw error("Wrong element type in [" + kind + ";] array");
                items.add(t);
            } while (next(']'));
            if (kind == 'B') {
                byte[] a = new byte[items.size()];
                for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).getAsByte();
                return new ByteArrayTag(a);
            }
            if (kind == 'I') return new IntArrayTag(items.stream().mapToInt(t -> ((NumericTag) t).getAsInt()).toArray());
            return new LongArrayTag(items.stream().mapToLong(t -> ((NumericTag) t).getAsLong()).toArray());
        }
        ListTag list = new ListTag();
        if (peek(']')) { pos++; return list; }
        do {
            Tag t = value();
            if (!list.isEmpty() && t.getId() != list.getElementType()) throw error("Mixed element types in list");
            list.add(t);
        } while (next(']'));
        return list;
    }
}
