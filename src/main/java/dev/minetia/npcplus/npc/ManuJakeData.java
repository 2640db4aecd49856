/*
 * Persists one companion's work state as saved data in the overworld's storage under
 * npcplus_manujake. The state covers the owner, the held tool, a four-slot stock, the job and
 * phase, timing values, a follow flag, home and target coordinates, and the dimension. load and
 * save use the same tag names, and load resets out-of-range values to safe defaults.
 */
package dev.minetia.npcplus.npc;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class ManuJakeData extends SavedData {
    public UUID owner;
    public ItemStack tool = ItemStack.EMPTY;
    /**
     * Four entries, the same length as ManuJakeWork's job arrays.
     */
    public int[] stock = new int[4];
    /**
     * A job of -1 means no job; load keeps job within -1..3.
     */
    public int job = -1, phase = 0;
    public long next, departAt, remainingEstimate;
    public boolean following;
    public double homeX, homeY, homeZ, targetX, targetY, targetZ;
    public String dimension = "minecraft:overworld";

    /**
     * No data-fixer type is given to the factory, so stored tags are loaded as they are.
     */
    public static final SavedData.Factory<ManuJakeData> FACTORY = new SavedData.Factory<>(ManuJakeData::new, ManuJakeData::load, null);

    public static ManuJakeData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "npcplus_manujake");
    }

    private static ManuJakeData load(CompoundTag t, HolderLookup.Provider r) {
        ManuJakeData d = new ManuJakeData();
        if (t.hasUUID("Owner")) d.owner = t.getUUID("Owner");
        d.tool = ItemStack.parseOptional(r, t.getCompound("Tool"));
        int[] stock = t.getIntArray("Stock");
        // A stored array of any other length is ignored, and the fresh zeroed array stays.
        if (stock.length == 4) d.stock = stock;
        // A missing Job key reads as -1, not getInt's default of 0, which would select a job.
        // Values outside -1..3 are also reset to -1.
        d.job = t.contains("Job") ? t.getInt("Job") : -1;
        if (d.job < -1 || d.job > 3) d.job = -1;
        d.phase = t.getInt("Phase");
        d.next = t.getLong("Next");
        d.departAt = t.getLong("DepartAt");
        d.remainingEstimate = t.getLong("Estimate");
        d.following = t.getBoolean("Following");
        d.homeX = t.getDouble("X");
        d.homeY = t.getDouble("Y");
        d.homeZ = t.getDouble("Z");
        d.targetX = t.getDouble("TX");
        d.targetY = t.getDouble("TY");
        d.targetZ = t.getDouble("TZ");
        // Without a Dimension entry, the overworld default stays.
        if (t.contains("Dimension")) d.dimension = t.getString("Dimension");
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag t, HolderLookup.Provider r) {
        // Owner is written only when set, matching the hasUUID check in load.
        if (owner != null) t.putUUID("Owner", owner);
        t.put("Tool", tool.saveOptional(r));
        t.putIntArray("Stock", stock);
        t.putInt("Job", job);
        t.putInt("Phase", phase);
        t.putLong("Next", next);
        t.putLong("DepartAt", departAt);
        t.putLong("Estimate", remainingEstimate);
        t.putBoolean("Following", following);
        t.putDouble("X", homeX);
        t.putDouble("Y", homeY);
        t.putDouble("Z", homeZ);
        t.putDouble("TX", targetX);
        t.putDouble("TY", targetY);
        t.putDouble("TZ", targetZ);
        t.putString("Dimension", dimension);
        return t;
    }
}
