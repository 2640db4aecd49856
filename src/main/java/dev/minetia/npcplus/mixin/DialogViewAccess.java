/*
 * Mixin accessors and an invoker that let other code read GuiDialogInteract's current dialog, text
 * history and option list, set its selected index, and trigger its own selection handling.
 */
package dev.minetia.npcplus.mixin;

import java.util.List;

import noppes.npcs.client.TextBlockClient;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.controllers.data.Dialog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the native dialog screen's state and selection to the companion client UI. */
@Mixin(value = GuiDialogInteract.class, remap = false)
public interface DialogViewAccess {
    @Accessor("dialog")
    Dialog npcplus$dialog();

    @Accessor("lines")
    List<TextBlockClient> npcplus$history();

    @Accessor("options")
    List<Integer> npcplus$options();

    /**
     * This setter writes the screen's selected field directly, with no bounds check of its own.
     */
    @Accessor("selected")
    void npcplus$select(int index);

    @Invoker("handleDialogSelection")
    void npcplus$choose();
}
