/*
 * Keeps a 256x256 dynamic texture of map colours for a rectangular view and draws it scaled into
 * that view. render creates and registers the texture on first use, then resamples every pixel
 * from the archive only when the archive, its revision or the view has changed, and at most once
 * per 200 ms. Cells with no stored colour get a dark checkerboard. close releases the texture, and
 * the next render call builds it again.
 */
package dev.minetia.npcplus.client.map;

import com.mojang.blaze3d.platform.NativeImage;

import dev.minetia.npcplus.map.MapArchive;
import dev.minetia.npcplus.map.MapProjection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class MapAtlasTexture {
    private static final int RES = 256;
    private final ResourceLocation id;
    private NativeImage image;
    private DynamicTexture texture;
    /**
     * Earliest time in milliseconds at which the next resample may run; zero lets the next changed
     * frame resample at once.
     */
    private long next;
    /**
     * Long.MIN_VALUE as the starting value keeps the first comparison from matching any real
     * revision.
     */
    private long sampledRevision = Long.MIN_VALUE;
    private MapArchive sampledArchive;
    private MapProjection sampledView;
    private boolean invalid = true;

    public MapAtlasTexture(String name) {
        this.id = ResourceLocation.fromNamespaceAndPath("npcplus", name);
    }
    public void invalidate() { next = 0; invalid = true; }

    public void render(GuiGraphics g, MapProjection view, MapArchive archive) {
        if (texture == null) {
            image = new NativeImage(RES, RES, false);
            texture = new DynamicTexture(image);
            Minecraft.getInstance().getTextureManager().register(id, texture);
        }
        long now = System.currentTimeMillis();
        long revision = archive == null ? 0 : archive.revision();
        // The view is compared with equals, so a new but equal projection each frame does not
        // count as a change.
        boolean changed = invalid || archive != sampledArchive || revision != sampledRevision || !view.equals(sampledView);
        // While changes keep coming, redraws run at most every 200 ms and the old image is shown
        // in between.
        if (changed && now >= next) {
            for (int y = 0; y < RES; y++) {
                for (int x = 0; x < RES; x++) {
                    // Each texel samples the world at its centre: screen position plus half a
                    // texel, scaled by view width over 256, then mapped to world X by the
                    // projection.
                    int wx = (int)Math.floor(view.worldX(view.x() + (x + 0.5) * view.width() / RES));
                    int wz = (int)Math.floor(view.worldZ(view.y() + (y + 0.5) * view.height() / RES));
                    int c = archive == null ? 0 : archive.get(wx, wz);
                    if (c == 0) {
                        // Unmapped cells form a checkerboard of 16-block squares; for example wx
                        // -1 and wz 0 give floorDiv sum -1, odd, so the second shade.
                        c = ((Math.floorDiv(wx, 16) + Math.floorDiv(wz, 16)) & 1) == 0 ? 0xff111a26 : 0xff162231;
                    }
                    // Swaps the red and blue bytes while keeping alpha and green, turning
                    // 0xff112233 into 0xff332211, the byte order NativeImage expects.
                    image.setPixelRGBA(x, y, (c & 0xff00ff00) | ((c & 255) << 16) | ((c >> 16) & 255));
                }
            }
            texture.upload(); next = now + 200; sampledArchive = archive; sampledView = view; sampledRevision = revision; invalid = false;
        }
        g.pose().pushPose();
        g.pose().translate(view.x(), view.y(), 0);
        // Scales the 256-texel blit so it exactly covers view width by height.
        g.pose().scale((float)view.width() / RES, (float)view.height() / RES, 1);
        g.blit(id, 0, 0, 0, 0, RES, RES); g.pose().popPose();
    }
    public void close() {
        if (texture != null) { Minecraft.getInstance().getTextureManager().release(id); texture = null; image = null; sampledArchive = null; sampledView = null; invalid = true; next = 0; }
    }
}
