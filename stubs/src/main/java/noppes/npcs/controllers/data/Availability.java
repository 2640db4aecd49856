// Stand-in for CustomNPCs' Availability: a dialog's native conditions, none of which npcplus uses, so it
// always allows.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class Availability {
    public boolean isAvailable(Player player) {
        return true;
    }

    public void load(CompoundTag tag) {
    }

    public CompoundTag save() {
        return new CompoundTag();
    }
}
