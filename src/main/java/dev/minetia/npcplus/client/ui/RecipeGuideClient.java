/*
 * Takes over the recipe-book button while the campaign snapshot is enabled, and opens a recipe
 * guide only if the player has the "recipe_book_unlocked" flag. Opened from a container screen,
 * the guide becomes an overlay: parent and overlay sit in static fields, and highest-priority
 * screen event handlers pass rendering and input to the view and cancel the events so the
 * container gets none. From any other screen it opens a standalone RecipeGuideScreen that returns
 * to the previous screen when closed. A client tick handler drops the overlay once its parent is
 * no longer shown, re-lays out inventory, crafting and furnace screens when the enabled or
 * unlocked state changes, and opens the guide when takeRecipeGuide returns true. Logging out
 * clears all of this state.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.client.ClientCampaignData;
import dev.minetia.npcplus.mixin.RecipeHoverAccess;
import dev.minetia.npcplus.network.StorySnapshotPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public final class RecipeGuideClient {
    /**
     * The container screen the overlay belongs to. owns compares it by identity with the event's
     * screen.
     */
    private static Screen parent;
    private static RecipeGuideView overlay;
    /**
     * The state seen on the previous tick, so tick reacts only to changes.
     */
    private static boolean wasActive; private static boolean wasUnlocked;

    private RecipeGuideClient() {}

    /**
     * Without a snapshot the campaign counts as inactive, and vanilla behaviour applies.
     */
    public static boolean active() { StorySnapshotPayload data = ClientCampaignData.snapshot(); return data != null && data.enabled(); }
    public static boolean unlocked() {
        StorySnapshotPayload data = ClientCampaignData.snapshot(); return data != null && data.playerFlags().contains("recipe_book_unlocked");
    }

    /**
     * Outside the campaign a press runs the vanilla action. Inside it, a press opens the guide
     * only once unlocked, and the button is hidden while locked. Visibility and tooltip are fixed
     * when the button is built.
     */
    public static ImageButton button(int x, int y, int w, int h, WidgetSprites sprites, Button.OnPress vanilla) {
        ImageButton button = new ImageButton(x, y, w, h, sprites, b -> {
            if (!active()) vanilla.onPress(b);
            else if (unlocked()) open();
        });
        button.visible = !active() || unlocked();
        if (active()) button.setTooltip(Tooltip.create(Component.literal("Recetario de Moro")));
        return button;
    }

    /**
     * Does nothing while locked or without a player and level. A container screen gets an overlay,
     * any other screen gets the standalone guide, and an already open guide screen is left alone.
     */
    public static void open() {
        if (active() && !unlocked()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (mc.screen instanceof AbstractContainerScreen<?>) { parent = mc.screen; overlay = new RecipeGuideView(RecipeGuideClient::close); }
        else if (!(mc.screen instanceof RecipeGuideScreen)) mc.setScreen(new RecipeGuideScreen(mc.screen));
    }
    /**
     * Clearing both fields makes owns false, so the event handlers stop intercepting.
     */
    private static void close() { parent = null; overlay = null; }
    private static boolean owns(Screen s) { return overlay != null && parent == s; }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Runs before the player check, so a stale overlay is dropped even with no world loaded.
        if (parent != null && mc.screen != parent) close();
        if (mc.player == null || mc.level == null) return;
        boolean on = active(); boolean has = unlocked();
        if (on != wasActive || has != wasUnlocked) {
            wasActive = on; wasUnlocked = has;
            // Calling resize with the current scaled size re-initialises these screens under the
            // new state.
            if (mc.screen instanceof InventoryScreen || mc.screen instanceof CraftingScreen || mc.screen instanceof AbstractFurnaceScreen) {
                mc.screen.resize(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
            }
            // Losing the unlock closes any open overlay.
            if (on && !has) close();
        }
        if (ClientCampaignData.takeRecipeGuide()) open();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(ScreenEvent.Render.Pre event) {
        if (!owns(event.getScreen())) return;
        overlay.render(event.getGuiGraphics(), event.getScreen().width, event.getScreen().height, event.getMouseX(), event.getMouseY(), event.getPartialTick());
        // Cancelling suppresses the container's own rendering, so the overlay fully replaces it.
        event.setCanceled(true);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!owns(event.getScreen())) return; overlay.click(event.getMouseX(), event.getMouseY(), event.getButton()); event.setCanceled(true);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void release(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!owns(event.getScreen())) return; overlay.release(event.getMouseX(), event.getMouseY(), event.getButton()); event.setCanceled(true);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drag(ScreenEvent.MouseDragged.Pre event) {
        if (!owns(event.getScreen())) return; overlay.drag(event.getMouseX(), event.getMouseY(), event.getMouseButton(), event.getDragX(), event.getDragY()); event.setCanceled(true);
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void scroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!owns(event.getScreen())) return; overlay.wheel(event.getMouseX(), event.getMouseY(), event.getScrollDeltaY()); event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void key(ScreenEvent.KeyPressed.Pre event) {
        // While the overlay is shown it receives every key. Otherwise the guide key opens it for
        // the hovered item, except while locked or while a text box has focus, where typing must
        // reach the box.
        if (owns(event.getScreen())) { overlay.key(event.getKeyCode(), event.getScanCode(), event.getModifiers()); event.setCanceled(true); return; }
        if (!RecipeGuideKeys.matches(event.getKeyCode(), event.getScanCode()) || active() && !unlocked() || event.getScreen().getFocused() instanceof EditBox) return;
        if (event.getScreen() instanceof AbstractContainerScreen<?> container) {
            Slot slot = ((RecipeHoverAccess) container).npcplus$hoveredSlot(); if (slot == null || !slot.hasItem()) return;
            // The copy gives the view its own stack, apart from the slot's.
            ItemStack stack = slot.getItem().copy();
            open();
            // open may refuse to create an overlay, and in that case the key event passes through
            // uncancelled.
            if (overlay != null) { overlay.inspect(stack, Screen.hasShiftDown(), !Screen.hasShiftDown()); event.setCanceled(true); }
        }
    }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void keyRelease(ScreenEvent.KeyReleased.Pre event) { if (owns(event.getScreen())) event.setCanceled(true); }
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void character(ScreenEvent.CharacterTyped.Pre event) {
        if (!owns(event.getScreen())) return; overlay.character(event.getCodePoint(), event.getModifiers()); event.setCanceled(true);
    }
    /**
     * Resetting the last-seen flags means the first tick of the next session compares against
     * false.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { close(); wasActive = false; wasUnlocked = false; }

    /**
     * Standalone host for the guide that forwards every input to the view and returns to the
     * screen it replaced when closed.
     */
    private static final class RecipeGuideScreen extends Screen {
        private final Screen previous;
        private RecipeGuideView view;
        RecipeGuideScreen(Screen previous) { super(Component.literal("Recetario de Moro")); this.previous = previous; }
        /**
         * The view is created only once, so re-running init on a window resize keeps its state.
         */
        @Override protected void init() { if (view == null) view = new RecipeGuideView(this::onClose); }
        @Override public void render(GuiGraphics g, int mx, int my, float partial) { view.render(g, width, height, mx, my, partial); }
        @Override public boolean mouseClicked(double x, double y, int b) { view.click(x, y, b); return true; }
        @Override public boolean mouseReleased(double x, double y, int b) { view.release(x, y, b); return true; }
        @Override public boolean mouseDragged(double x, double y, int b, double dx, double dy) { view.drag(x, y, b, dx, dy); return true; }
        @Override public boolean mouseScrolled(double x, double y, double dx, double dy) { view.wheel(x, y, dy); return true; }
        /**
         * The view's result decides whether the key counts as handled.
         */
        @Override public boolean keyPressed(int key, int scan, int mods) { return view.key(key, scan, mods); }
        @Override public boolean charTyped(char c, int mods) { view.character(c, mods); return true; }
        @Override public void onClose() { minecraft.setScreen(previous); }
        /**
         * Not pausing keeps a single-player world running while the guide is open.
         */
        @Override public boolean isPauseScreen() { return false; }
    }
}
