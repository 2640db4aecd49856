// Stand-in for Minecraft's VoxelShape: only whether a block's shape is empty or a full cube.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;

    public VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
