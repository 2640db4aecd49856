// Stand-in for CustomNPCs' DataAI: an NPC's movement settings; only what npcplus calls.
package noppes.npcs.entity.data;

import net.minecraft.core.BlockPos;

public class DataAI {
    private BlockPos startPos;

    public int orientation;
    private boolean returnsHome = true;
    private int movingType, walkingSpeed = 4, retaliateType, animation;

    public void setStartPos(BlockPos pos) {
        startPos = pos;
    }

    public void setReturnsHome(boolean returnsHome) {
        this.returnsHome = returnsHome;
    }

    public void setMovingType(int movingType) {
        this.movingType = movingType;
    }

    public void setWalkingSpeed(int walkingSpeed) {
        this.walkingSpeed = walkingSpeed;
    }

    public void setRetaliateType(int retaliateType) {
        this.retaliateType = retaliateType;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }
}
