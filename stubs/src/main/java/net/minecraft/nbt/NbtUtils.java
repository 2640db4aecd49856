// Stand-in for Minecraft's NbtUtils: reads a block state from its {Name, Properties} tag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // Minecraft throws on a malformed Name; this stub's tryParse passes null on to the lookup
        // instead.
        Block block = blocks.get(ResourceLocation.tryParse(tag.getString("Name")));
        if (block == null) return Blocks.AIR.defaultBlockState();
        Map<String, String> properties = new HashMap<>();
        CompoundTag values = tag.getCompound("Properties");
        for (String key : values.getAllKeys()) properties.put(key, values.getString(key));
        return block.withProperties(properties);
    }
}
