// Stand-in for Minecraft's StringTag: only what npcplus calls.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    /**
     * Always uses double quotes, whereas Minecraft switches to single quotes when the text holds
     * double quotes.
     */
    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override public byte getId() { return TAG_STRING; }

    @Override public Tag copy() { return this; }

    @Override public String getAsString() { return value; }

    @Override public String toString() { return quote(value); }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && value.equals(t.value); }

    @Override public int hashCode() { return value.hashCode(); }
}
