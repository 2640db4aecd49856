// Stand-in for Minecraft's NumericTag: only what npcplus calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() { return getAsNumber().longValue(); }

    public int getAsInt() { return getAsNumber().intValue(); }

    public short getAsShort() { return (short) getAsInt(); }

    public byte getAsByte() { return (byte) getAsInt(); }

    public double getAsDouble() { return getAsNumber().doubleValue(); }

    public float getAsFloat() { return getAsNumber().floatValue(); }

    @Override public Tag copy() { return this; }

    /**
     * Boxed equals makes NaN equal NaN and 0.0 differ from -0.0, unlike Minecraft's == comparison.
     */
    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getAsNumber().equals(((NumericTag) o).getAsNumber());
    }

    @Override public int hashCode() { return getAsNumber().hashCode(); }
}
