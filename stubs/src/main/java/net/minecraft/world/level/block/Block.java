// Stand-in for Minecraft's Block: a block kind with the few traits the state queries read, and one shared
// BlockState per property set (the game compares states by identity).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Block {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_KNOWN_SHAPE = 16, UPDATE_SUPPRESS_DROPS = 32,
            UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int OPEN = 1, REPLACEABLE = 2, PARTIAL = 4, ENTITY = 8, FIXED = 16;
    private final int traits;
    private final Fluid fluid;
    private final Map<Map<String, String>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(int traits, Fluid fluid) {
        this.traits = traits;
        this.fluid = fluid;
        this.defaultState = withProperties(Map.of());
    }

    public Block(int traits) {
        this(traits, Fluids.EMPTY);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState withProperties(Map<String, String> properties) {
        return states.computeIfAbsent(Map.copyOf(properties), p -> new BlockState(this, p));
    }

    public boolean has(int trait) {
        return (traits & trait) != 0;
    }

    public Fluid fluid() {
        return fluid;
    }
}
