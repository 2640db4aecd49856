// Stand-in for Minecraft's client: in one process with the integrated server, its LocalPlayer mirrors the
// server's player and its ClientLevel the player's level; it keeps a screen, ticks with the server and draws
// each frame into a recording GuiGraphics. Only what npcplus calls.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final Gui gui = new Gui();
    private final GameNarrator narrator = new GameNarrator(this);
    public File gameDirectory = new File(".");
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    private final Window window = new Window(427, 240);
    private final TextureManager textures = new TextureManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ResourceManager resources = new ResourceManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final SkinManager skinManager = new SkinManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private volatile boolean running = true;
    private ClientPacketListener connection;
    private GuiGraphics hud = new GuiGraphics();
    private java.util.List<String> levelFrame = new java.util.ArrayList<>();
    private final net.minecraft.client.gui.components.toasts.ToastComponent toasts = new net.minecraft.client.gui.components.toasts.ToastComponent();
    public double mouseX;
    public double mouseY;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textures;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ResourceManager getResourceManager() {
        return resources;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    // The profile of the player the client was started as.
    public GameProfile getGameProfile() {
        // Taken from the joined player here, so a player must be present. Minecraft keeps the
        // signed-in user's profile whether or not a world is loaded.
        return player.getGameProfile();
    }

    public void stop() {
        running = false;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public net.minecraft.client.gui.components.toasts.ToastComponent getToasts() {
        return toasts;
    }

    public void setScreen(Screen next) {
        if (next != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next));
            if (opening.isCanceled()) return;
            next = opening.getNewScreen();
        }
        // A null screen simply closes the current one. Minecraft would put up the title screen
        // instead when no level is loaded.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // The host's part: joining the integrated server's world as its player, leaving it, and the client tick.
    public void join(ServerPlayer source, File gameDirectory) throws IOException {
        this.gameDirectory = gameDirectory;
        running = true;
        options.load(gameDirectory);
        narrator.checkStatus(options.narrator().get() != NarratorStatus.OFF);
        connection = new ClientPacketListener(source.getServer().getRecipeManager());
        level = new ClientLevel(source.serverLevel());
        player = new LocalPlayer(level, source);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player, connection));
    }

    public void leave() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player, connection));
        setScreen(null);
        player = null;
        level = null;
        connection = null;
    }

    // False once stop() was called (the title screen's quit); the console then stops reading.
    public boolean isRunning() {
        return running;
    }

    /**
     * Each tick here also draws one frame of the level and the HUD. Minecraft renders frames on
     * their own schedule, apart from its ticks.
     */
    public void tick() {
        if (player == null) return;
        if (player.source().level() != level.source()) level = new ClientLevel(player.source().serverLevel());
        player.mirror(level);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        while (options.keyInventory.consumeClick()) if (screen == null) setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(player));
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        levelRenderer.renderLevel();
        renderEntities();
        gui.tick();
        hud = new GuiGraphics();
        gui.render(hud, font, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        toasts.render(hud);
    }

    // One frame of the level: every entity but the player's own goes through its renderer, which records it.
    private void renderEntities() {
        levelFrame = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity entity : level.entitiesForRendering()) {
            if (entity != player.source()) entityRenderDispatcher.render(entity, entity.getYRot(), 0, new com.mojang.blaze3d.vertex.PoseStack(),
                    new net.minecraft.client.renderer.MultiBufferSource.BufferSource(), 0xF000F0);
        }
    }

    // The last HUD frame and a fresh frame of the open screen, for the console and the tests.
    public GuiGraphics hud() {
        return hud;
    }

    public java.util.List<String> levelFrame() {
        return levelFrame;
    }

    public GuiGraphics renderScreen() {
        GuiGraphics g = new GuiGraphics();
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, (int) mouseX, (int) mouseY, 0)).isCanceled())
            screen.render(g, (int) mouseX, (int) mouseY, 0);
        return g;
    }
}
