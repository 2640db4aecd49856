// Stand-in for Minecraft's Fluids: the source fluids the host's terrain uses, registered at bootstrap.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(0);
    public static final Fluid WATER = new Fluid(8);
    public static final Fluid LAVA = new Fluid(8);

    private Fluids() {
    }

    public static void bootstrap() {
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("empty"), EMPTY);
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("water"), WATER);
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace("lava"), LAVA);
        // Only the water tag is bound here, whereas Minecraft's lava tag holds lava and flowing
        // lava, and its water tag also holds flowing water.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, WATER);
    }
}
