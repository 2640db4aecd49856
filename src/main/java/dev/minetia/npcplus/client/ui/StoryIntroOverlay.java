/*
 * Plays a timed full-screen story intro on the client and tells the server once the player has
 * seen it. The tick handler starts the timer when ClientCampaignData hands over an intro. It
 * advances the timer each client tick while no screen is open, and at StoryIntroStyle.DURATION it
 * sends StoryIntroAckPayload only if render drew at least one visible frame. The render handler
 * fades the backdrop and lettering with StoryIntroStyle.opacity, and quietChat hides chat and the
 * overlay message while StoryIntroStyle.quiet allows it. The static tick and rendered fields are
 * the only state the three handlers share.
 */
package dev.minetia.npcplus.client.ui;

import dev.minetia.npcplus.client.ClientCampaignData;
import dev.minetia.npcplus.network.StoryIntroAckPayload;
import dev.minetia.npcplus.scene.StoryIntroStyle;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public final class StoryIntroOverlay {
    /**
     * Intro progress in client ticks: -1 means no intro is running, otherwise it counts up toward
     * DURATION.
     */
    private static int tick = -1;
    /**
     * Set by render once a frame is drawn above the visibility cutoff, and reset whenever an intro
     * starts, ends or the world is left.
     */
    private static boolean rendered;
    private static final Component PREFIX =
            Component.literal("La leyenda del Legendario").withStyle(ChatFormatting.BOLD);
    private static final Component TITLE =
            Component.literal("El Hechicero Oscuro").withStyle(ChatFormatting.BOLD);

    private StoryIntroOverlay() {
    }

    @SubscribeEvent
    public static void quietChat(RenderGuiLayerEvent.Pre event) {
        // Only the chat and overlay-message layers are cancelled; every other GUI layer still
        // renders.
        if (StoryIntroStyle.quiet(tick, Minecraft.getInstance().screen != null)
                && (event.getName().equals(VanillaGuiLayers.CHAT)
                        || event.getName().equals(VanillaGuiLayers.OVERLAY_MESSAGE))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Leaving the world drops a running intro without acknowledging it.
        if (mc.level == null || mc.player == null) {
            tick = -1;
            rendered = false;
            return;
        }
        // An open screen freezes the timer, so time spent in menus does not count toward DURATION.
        if (mc.screen != null) {
            return;
        }
        // A new intro only starts from the idle state, so a running intro is never restarted.
        if (ClientCampaignData.takeStoryIntro() && tick < 0) {
            tick = 0;
            rendered = false;
        }
        // Because of the pre-increment the first counted tick is 1, so with a DURATION of 100 the
        // intro ends on the hundredth unpaused tick.
        if (tick >= 0 && ++tick >= StoryIntroStyle.DURATION) {
            // Only acknowledge an intro the player actually saw.
            if (rendered) {
                PacketDistributor.sendToServer(StoryIntroAckPayload.INSTANCE);
            }
            tick = -1;
            rendered = false;
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Uses the same conditions as the tick handler, so nothing is drawn while idle, outside a
        // world or with a screen open.
        if (tick < 0 || mc.level == null || mc.screen != null) {
            return;
        }
        float alpha = StoryIntroStyle.opacity(tick);
        // Frames below 4% opacity are skipped and do not mark the intro as seen.
        if (alpha < 0.04F) {
            return;
        }
        rendered = true;
        var g = event.getGuiGraphics();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        float scale = StoryIntroStyle.scale(width, height, Math.max(
                mc.font.width(TITLE), mc.font.width(PREFIX)));
        // These colours carry only an alpha byte over black: at alpha 1 the gradient runs from
        // 165<<24 to 135<<24, and at alpha 0.5 from 82<<24 to 67<<24.
        g.fillGradient(0, 0, width, height,
                (int) (alpha * 165F) << 24, (int) (alpha * 135F) << 24);
        // The letterbox bars take 5.5% of the height but are never thinner than 7 px, for example
        // 13 px at a scaled height of 240.
        int bar = Math.max(7, (int) (height * .055F));
        g.fill(0, 0, width, bar, (int) (alpha * 160F) << 24);
        g.fill(0, height - bar, width, height, (int) (alpha * 160F) << 24);
        // The stack is laid out in units of scale: the prefix sits at top, the title 17 below it,
        // a gold rule 48 wide and 1 px tall 32 below, and the subtitle 7 px under the rule.
        float top = height * .43F - 15F * scale;
        letters(g, PREFIX, width / 2F, top, scale * .76F, alpha);
        letters(g, TITLE, width / 2F, top + 17F * scale, scale, alpha);
        int y = Math.round(top + 32F * scale);
        g.fill(width / 2 - Math.round(24F * scale), y,
                width / 2 + Math.round(24F * scale), y + 1,
                StoryIntroStyle.color(0xB28B40, alpha));
        var sub = Component.literal(
                "Busca a Moro cerca del inicio. Tu aventura comienza con \u00e9l.");
        // The subtitle shrinks to fit the width minus 24 px and never grows past 1.30, so a 420 px
        // line on a 400 px screen gets 376/420, about 0.9. Math.max(1, ...) avoids dividing by
        // zero when the text width is 0.
        float subScale = Math.min(1.30F, (width - 24F)
                / Math.max(1, mc.font.width(sub)));
        g.pose().pushPose();
        g.pose().translate(width / 2F, y + 7, 0);
        g.pose().scale(subScale, subScale, 1F);
        g.drawString(mc.font, sub, -mc.font.width(sub) / 2, 0,
                StoryIntroStyle.color(0xF1DFBB, alpha), true);
        g.pose().popPose();
    }

    /**
     * Draws the text centred on x with its top at y. The offset of minus half the width is applied
     * after the scale, so the centring holds at any scale.
     */
    private static void letters(
            GuiGraphics g, Component text, float x, float y, float scale, float alpha
    ) {
        var font = Minecraft.getInstance().font;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1F);
        int left = -font.width(text) / 2;
        g.drawString(font, text, left, 0, StoryIntroStyle.color(0xFFEDCF, alpha), true);
        g.pose().popPose();
    }
}
