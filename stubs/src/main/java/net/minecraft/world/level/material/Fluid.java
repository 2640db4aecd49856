// Stand-in for Minecraft's Fluid: a fluid kind and its source state, only what npcplus calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState source;

    public Fluid(int amount) {
        this.source = new FluidState(this, amount);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }
}
