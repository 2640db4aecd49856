/*
 * Takes over drawing and input for three player screens from the noppes.npcs GUI package, the
 * dialog, quest log and quest completion screens, and passes the work to ConversationView,
 * QuestJournalView and QuestCompletionView. Each screen instance gets its own view, created on its
 * first event and held in a WeakHashMap, and logout clears all three maps. Every handler first
 * checks owned, forwards the event to the matching view and then cancels it, so the original
 * screen neither draws nor reacts. Rendering listens at the lowest priority and input at the
 * highest.
 */
package dev.minetia.npcplus.client.ui;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.client.gui.player.GuiQuestCompletion;
import noppes.npcs.client.gui.player.GuiQuestLog;
import noppes.npcs.shared.client.gui.components.GuiBasic;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public final class StoryUiEvents {
    /**
     * Keys are held weakly, so a screen that is no longer referenced drops its view along with it.
     */
    private static final Map<GuiDialogInteract, ConversationView> DIALOGS =
            new WeakHashMap<>();
    private static final Map<GuiQuestLog, QuestJournalView> JOURNALS =
            new WeakHashMap<>();
    private static final Map<GuiQuestCompletion, QuestCompletionView> COMPLETIONS =
            new WeakHashMap<>();

    private StoryUiEvents() {
    }

    private static ConversationView dialog(GuiDialogInteract screen) {
        return DIALOGS.computeIfAbsent(screen, ignored -> new ConversationView());
    }

    private static QuestJournalView journal(GuiQuestLog screen) {
        return JOURNALS.computeIfAbsent(screen, ignored -> new QuestJournalView());
    }

    private static QuestCompletionView completion(GuiQuestCompletion screen) {
        return COMPLETIONS.computeIfAbsent(screen, ignored -> new QuestCompletionView());
    }

    /**
     * A screen counts as owned only when it is one of the three types, extends GuiBasic and has no
     * sub-GUI open. While a sub-GUI is open, events reach the original screen untouched.
     */
    private static boolean owned(Screen screen) {
        return screen instanceof GuiBasic basic && !basic.hasSubGui()
                && (screen instanceof GuiDialogInteract
                || screen instanceof GuiQuestLog
                || screen instanceof GuiQuestCompletion);
    }

    @SubscribeEvent
    public static void beforeInit(ScreenEvent.Init.Pre event) {
        // Before the quest log builds itself, its active quest list, category and selected quest
        // are emptied, so init never starts from an earlier selection.
        if (event.getScreen() instanceof GuiQuestLog journal) {
            journal.activeQuests.clear();
            journal.selectedCategory = Component.empty();
            journal.selectedQuest = null;
        }
    }

    @SubscribeEvent
    public static void afterInit(ScreenEvent.Init.Post event) {
        // A dialog screen that is initialised again, for example after a resize, loses its cached
        // view, so the next event creates a fresh ConversationView.
        if (event.getScreen() instanceof GuiDialogInteract screen) {
            screen.grabMouse(false);
            DIALOGS.remove(screen);
        }
    }

    /**
     * Lowest priority lets other listeners see the render event first. Cancelling it afterwards
     * replaces the screen's own drawing with the view's.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(ScreenEvent.Render.Pre event) {
        var screen = event.getScreen();
        if (!owned(screen)) return;
        if (screen instanceof GuiDialogInteract dialog) {
            dialog(dialog).render(dialog, event.getGuiGraphics(),
                    event.getMouseX(), event.getMouseY());
        } else if (screen instanceof GuiQuestLog journal) {
            journal(journal).render(journal, event.getGuiGraphics(),
                    event.getMouseX(), event.getMouseY());
        } else if (screen instanceof GuiQuestCompletion completion) {
            completion(completion).render(completion, event.getGuiGraphics(),
                    event.getMouseX(), event.getMouseY());
        } else {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Highest priority gives the view each click before other listeners, and the click is
     * cancelled even when the view does nothing with it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
        var screen = event.getScreen();
        if (!owned(screen)) return;
        if (screen instanceof GuiDialogInteract dialog) {
            dialog(dialog).click(dialog, event.getMouseX(), event.getMouseY(),
                    event.getButton());
        } else if (screen instanceof GuiQuestLog journal) {
            journal(journal).click(journal, event.getMouseX(), event.getMouseY(),
                    event.getButton());
        } else if (screen instanceof GuiQuestCompletion completion) {
            completion(completion).click(completion, event.getMouseX(), event.getMouseY(),
                    event.getButton());
        } else {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * The vertical scroll delta is forwarded unchanged along with the mouse position.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void wheel(ScreenEvent.MouseScrolled.Pre event) {
        var screen = event.getScreen();
        if (!owned(screen)) return;
        if (screen instanceof GuiDialogInteract dialog) {
            dialog(dialog).wheel(event.getMouseX(), event.getMouseY(), event.getScrollDeltaY());
        } else if (screen instanceof GuiQuestLog journal) {
            journal(journal).wheel(event.getMouseX(), event.getMouseY(), event.getScrollDeltaY());
        } else if (screen instanceof GuiQuestCompletion completion) {
            completion(completion).wheel(event.getMouseX(), event.getMouseY(),
                    event.getScrollDeltaY());
        } else {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void key(ScreenEvent.KeyPressed.Pre event) {
        var screen = event.getScreen();
        if (!owned(screen)) return;
        int key = event.getKeyCode();
        int scan = event.getScanCode();
        var mc = Minecraft.getInstance();
        // Each action matches fixed key codes, and up, down and close also match the player's
        // forward, back and inventory bindings. Confirm uses only fixed codes.
        boolean up = key == 265 || mc.options.keyUp.matches(key, scan);
        boolean down = key == 264 || mc.options.keyDown.matches(key, scan);
        boolean confirm = key == 257 || key == 335 || key == 32;
        boolean close = key == 256 || mc.options.keyInventory.matches(key, scan);
        if (screen instanceof GuiDialogInteract dialog) {
            // On the dialog, close is checked before movement, key 258 also moves down, and 266
            // and 267 page back and forward.
            if (close) dialog(dialog).close(dialog);
            else if (up) dialog(dialog).move(dialog, -1);
            else if (down || key == 258) dialog(dialog).move(dialog, 1);
            else if (confirm) dialog(dialog).confirm(dialog);
            else if (key == 266) dialog(dialog).page(-1);
            else if (key == 267) dialog(dialog).page(1);
        } else if (screen instanceof GuiQuestLog journal) {
            // The journal closes through the screen's own onClose instead of through its view.
            if (close) journal.onClose();
            else if (up) journal(journal).move(journal, -1);
            else if (down) journal(journal).move(journal, 1);
            else if (key == 266) journal(journal).page(-1);
            else if (key == 267) journal(journal).page(1);
        } else if (screen instanceof GuiQuestCompletion completion) {
            // The completion screen has no close action here: up or 266 pages back, and down or
            // 267 pages forward.
            if (confirm) completion(completion).confirm(completion);
            else if (up || key == 266) completion(completion).page(-1);
            else if (down || key == 267) completion(completion).page(1);
        } else {
            return;
        }
        // Every key on an owned screen is cancelled, handled or not, so the original screen never
        // receives key presses.
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drag(ScreenEvent.MouseDragged.Pre event) {
        var screen = event.getScreen();
        if (!owned(screen)) return;
        if (screen instanceof GuiDialogInteract dialog) {
            // Only the mouse y is forwarded while dragging.
            dialog(dialog).drag(event.getMouseY());
        } else if (screen instanceof GuiQuestLog journal) {
            journal(journal).drag(event.getMouseY());
        } else if (screen instanceof GuiQuestCompletion completion) {
            completion(completion).drag(event.getMouseY());
        } else {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void release(ScreenEvent.MouseButtonReleased.Pre event) {
        var screen = event.getScreen();
        if (!owned(screen)) return;
        if (screen instanceof GuiDialogInteract dialog) {
            dialog(dialog).release();
        } else if (screen instanceof GuiQuestLog journal) {
            journal(journal).release();
        } else if (screen instanceof GuiQuestCompletion completion) {
            completion(completion).release();
        } else {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Views keep per-screen state, so all three maps are emptied when the player logs out.
        DIALOGS.clear();
        JOURNALS.clear();
        COMPLETIONS.clear();
    }
}
