// Stand-in for CustomNPCs' DialogController: the server's dialogs by id and their categories, kept as JSON
// files under <world>/customnpcs/dialogs/<category>/; only what npcplus calls.
package noppes.npcs.controllers;

import java.io.File;
import java.util.HashMap;

import host.Log;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;
import noppes.npcs.util.NBTJsonUtil;

public class DialogController {
    public static DialogController instance;

    public final HashMap<Integer, DialogCategory> categories = new HashMap<>();
    public final HashMap<Integer, Dialog> dialogs = new HashMap<>();
    private int lastCategoryId;

    public void load(HolderLookup.Provider registries) {
        for (File folder : CustomNpcs.files(CustomNpcs.getLevelSaveDirectory("dialogs"))) {
            if (!folder.isDirectory()) continue;
            DialogCategory category = new DialogCategory();
            category.title = folder.getName();
            category.id = ++lastCategoryId;
            categories.put(category.id, category);
            for (File file : CustomNpcs.files(folder)) {
                if (!file.getName().endsWith(".json")) continue;
                try {
                    CompoundTag tag = NBTJsonUtil.LoadFile(file);
                    Dialog dialog = new Dialog(category);
                    dialog.id = tag.getInt("Id");
                    dialog.readNBTPartial(registries, tag);
                    category.dialogs.put(dialog.id, dialog);
                    dialogs.put(dialog.id, dialog);
                } catch (Exception e) {
                    Log.error("Could not load dialog " + file, e);
                }
            }
        }
    }

    public void saveCategory(HolderLookup.Provider registries, DialogCategory category) {
        if (category.id < 0) category.id = ++lastCategoryId;
        categories.put(category.id, category);
        CustomNpcs.getLevelSaveDirectory("dialogs/" + category.title);
    }

    public void saveDialog(HolderLookup.Provider registries, DialogCategory category, Dialog dialog) {
        if (dialog.id < 0) dialog.id = dialogs.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        dialog.category = category;
        category.dialogs.put(dialog.id, dialog);
        dialogs.put(dialog.id, dialog);
        File file = new File(CustomNpcs.getLevelSaveDirectory("dialogs/" + category.title), dialog.id + ".json");
        try {
            NBTJsonUtil.SaveFile(file, dialog.save());
        } catch (Exception e) {
            Log.error("Could not save dialog " + file, e);
        }
    }
}
