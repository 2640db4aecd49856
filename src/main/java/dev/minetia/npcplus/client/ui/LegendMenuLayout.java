/*
 * Replaces each vanilla title screen being opened with LegendTitleScreen when the menu is enabled
 * and compact buttons are on, while still letting the player reach the unmodified menu. Screens
 * made through original() are recorded in a weak set, so both the replacement here and
 * LegendMenu.active skip them, and the set doesn't keep closed screens alive. Both handlers run at
 * lowest priority, after other listeners have acted.
 */
package dev.minetia.npcplus.client.ui;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public final class LegendMenuLayout {
    private static final Set<TitleScreen> originalMenus = Collections.newSetFromMap(new WeakHashMap<>());
    public static boolean isOriginal(TitleScreen screen) { return originalMenus.contains(screen); }
    /**
     * Only screens created here are marked, so a title screen opened any other way is still
     * replaced.
     */
    public static TitleScreen original() { TitleScreen screen = new TitleScreen(false); originalMenus.add(screen); return screen; }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void opening(ScreenEvent.Opening event) {
        // The new screen is wrapped rather than discarded, and marked originals pass through
        // untouched.
        if (event.getNewScreen() instanceof TitleScreen screen && !isOriginal(screen)
                && LegendMenu.enabled() && LegendMenu.compact())
            event.setNewScreen(new LegendTitleScreen(screen));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void originalReady(ScreenEvent.Init.Post event) {
        // Marked originals get a "‹ Escena" button at the top left that opens a fresh replacement
        // screen wrapping a new vanilla title screen.
        if (event.getScreen() instanceof TitleScreen screen && isOriginal(screen))
            event.addListener(Button.builder(Component.literal("‹ Escena"),
                            b -> Minecraft.getInstance().setScreen(new LegendTitleScreen(new TitleScreen(false))))
                    .bounds(8, 8, 76, 20).build());
    }
}
