// Stand-in for CustomNPCs' DialogOption: an option of a dialog or an NPC, which may lead to a dialog; only
// what npcplus calls.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.DialogController;

public class DialogOption {
    public int slot = -1;
    public String title = "";
    public int dialogId = -1;
    public int optionType;

    public Dialog getDialog() {
        return DialogController.instance == null ? null : DialogController.instance.dialogs.get(dialogId);
    }

    public boolean isAvailable(Player player) {
        Dialog dialog = getDialog();
        return optionType != 1 || dialog != null && dialog.availability.isAvailable(player);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Slot", slot);
        tag.putString("Title", title);
        tag.putInt("Dialog", dialogId);
        tag.putInt("OptionType", optionType);
        return tag;
    }

    public void load(CompoundTag tag) {
        slot = tag.getInt("Slot");
        title = tag.getString("Title");
        dialogId = tag.getInt("Dialog");
        optionType = tag.getInt("OptionType");
    }
}
