// Stand-in for Minecraft's BlockState: a block with its property values, only the queries npcplus makes.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private static final VoxelShape EMPTY = new VoxelShape(true), BLOCK = new VoxelShape(false);
    private final Block block;
    private final Map<String, String> properties;

    public BlockState(Block block, Map<String, String> properties) {
        this.block = block;
        this.properties = properties;
    }

    public Block getBlock() {
        return block;
    }

    public Map<String, String> getValues() {
        return properties;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, block);
    }

    public MapColor getMapColor(LevelReader level, BlockPos pos) {
        var id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? MapColor.NONE : MapColor.of(id.getPath());
    }

    public <T, V extends T> BlockState setValue(net.minecraft.world.level.block.state.properties.Property<T> property, V value) {
        java.util.Map<String, String> next = new java.util.HashMap<>(properties);
        // Any property name is accepted here, while Minecraft throws IllegalArgumentException when
        // the state lacks the property.
        next.put(property.name(), property.valueName(value));
        return block.withProperties(next);
    }

    /** Turns the facing and the side connections by the rotation. */
    public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
        // Only the horizontal side names and facing turn here, while Minecraft lets each block
        // rotate its own properties.
        java.util.Map<String, String> next = new java.util.HashMap<>(properties);
        for (Direction side : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            String name = side.name().toLowerCase(java.util.Locale.ROOT), turned = rotation.rotate(side).name().toLowerCase(java.util.Locale.ROOT);
            if (properties.containsKey(name)) next.put(turned, properties.get(name));
            if (name.equals(properties.get("facing"))) next.put("facing", turned);
        }
        return block.withProperties(next);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return block.has(Block.ENTITY);
    }

    public FluidState getFluidState() {
        return "true".equals(properties.get("waterlogged")) ? Fluids.WATER.defaultFluidState()
                : block.fluid().defaultFluidState();
    }

    public boolean canBeReplaced() {
        return block.has(Block.REPLACEABLE);
    }

    public boolean blocksMotion() {
        return !block.has(Block.OPEN);
    }

    public boolean isFaceSturdy(LevelReader level, BlockPos pos, Direction face) {
        // The face, level and position are ignored here, while Minecraft tests the block's support
        // shape on that face.
        return !block.has(Block.OPEN | Block.PARTIAL);
    }

    public VoxelShape getCollisionShape(LevelReader level, BlockPos pos) {
        // Only a full cube or an empty shape here, while Minecraft returns each block's own shape.
        return block.has(Block.OPEN) ? EMPTY : BLOCK;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}" + (properties.isEmpty() ? "" : properties);
    }
}
