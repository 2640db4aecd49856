// Stand-in for CustomNPCs' DataAI: an NPC's movement settings; only what npcplus calls.
package noppes.npcs.entity.data;

import net.minecraft.core.BlockPos;

public class DataAI {
    private BlockPos startPos;

    public void setStartPos(BlockPos pos) {
        startPos = pos;
    }
}
