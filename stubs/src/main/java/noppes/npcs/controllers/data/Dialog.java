// Stand-in for CustomNPCs' Dialog: a text with options, an optional quest and availability; only what npcplus
// calls.
package noppes.npcs.controllers.data;

import java.util.HashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public class Dialog {
    public int id = -1;
    public String title = "";
    public String text = "";
    public int quest = -1;
    public boolean hideNPC;
    public boolean disableEsc;
    public boolean showWheel;
    public DialogCategory category;
    public HashMap<Integer, DialogOption> options = new HashMap<>();
    public Availability availability = new Availability();

    public Dialog(DialogCategory category) {
        this.category = category;
    }

    public Dialog copy(Player player) {
        Dialog copy = new Dialog(category);
        copy.id = id;
        copy.title = title;
        copy.text = text;
        copy.quest = quest;
        copy.hideNPC = hideNPC;
        copy.disableEsc = disableEsc;
        copy.showWheel = showWheel;
        options.forEach((slot, option) -> {
            if (option.isAvailable(player)) copy.options.put(slot, option);
        });
        return copy;
    }

    /**
     * Hide-NPC, disable-Esc and show-wheel are neither read here nor saved, unlike CustomNPCs,
     * which keeps them in the dialog's file.
     */
    public void readNBTPartial(HolderLookup.Provider registries, CompoundTag tag) {
        title = tag.getString("Title");
        text = tag.getString("Text");
        quest = tag.getInt("Quest");
        options.clear();
        ListTag list = tag.getList("Options", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            DialogOption option = new DialogOption();
            option.load(list.getCompound(i));
            options.put(option.slot, option);
        }
        availability.load(tag.getCompound("Availability"));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", id);
        tag.putString("Title", title);
        tag.putString("Text", text);
        tag.putInt("Quest", quest);
        ListTag list = new ListTag();
        options.values().forEach(option -> list.add(option.save()));
        tag.put("Options", list);
        tag.put("Availability", availability.save());
        return tag;
    }
}
