/*
 * Builds a fixed voxel landscape once and draws it with block textures. The height method gives a
 * floored hill height that stays flat near the centre. Init uses it to fill static lists of ground
 * tiles, short-grass spots, log boxes and leaf boxes. Render and grass both call init first, so
 * the lists are filled on first use and reused on later frames. Render fetches one buffer per
 * texture and sends every quad of that texture into it through LegendScene.quad.
 */
package dev.minetia.npcplus.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** Small voxel terrain drawn behind the menu. */
public final class MenuTerrain {
    /**
     * One ground cell holding its own height plus the heights of the cells to the east (x+1) and
     * south (z+1), so its side walls can be drawn without looking neighbours up again.
     */
    private record Tile(int x, int y, int z, int east, int south) {}
    /**
     * Axis-aligned box given by origin, width, height and depth, with one ARGB color used on every
     * face.
     */
    private record Box(float x, float y, float z, float w, float h, float d, int color) {}

    private static final List<Tile> tiles = new ArrayList<>();
    private static final List<float[]> grasses = new ArrayList<>();
    private static final List<Box> logs = new ArrayList<>();
    private static final List<Box> leaves = new ArrayList<>();

    private static ResourceLocation texture(String name) {
        return ResourceLocation.withDefaultNamespace("textures/block/" + name + ".png");
    }

    /**
     * Distance from (2, 1.5) ramps a clearing factor from 0 at 3.5 blocks to 1 at 9.5 blocks, and
     * the rectangle z > -4, |x-1| < 10 is forced to 0. The wave sum is multiplied by that factor
     * and floored. For example, at distance 6.5 the factor is 0.5, so a wave sum of 3.2 gives
     * height 1, while every point inside the flat rectangle gives 0.
     */
    public static float height(float x, float z) {
        double corridor = Math.hypot(x - 2.0F, z - 1.5);
        double clearing = Math.min(1.0, Math.max(0.0, (corridor - 3.5) / 6.0));
        if (z > -4.0F && Math.abs(x - 1.0F) < 10.0F) clearing = 0.0;
        double hills = 1.8 * Math.sin(x * 0.14 + z * 0.07) + 1.4 * Math.cos(z * 0.15)
                - 0.9 * Math.sin(x * 0.29 - z * 0.17)
                + 0.7 * Math.sin(x * 0.06) * Math.cos(z * 0.11);
        return (float) Math.floor(hills * clearing);
    }

    /**
     * Runs once, because a non-empty tiles list marks it done. Tiles cover x -54..53 and z
     * -76..17, a grid of 108 by 94 cells.
     */
    static void init() {
        if (!tiles.isEmpty()) return;
        for (int x = -54; x < 54; x++) {
            for (int z = -76; z < 18; z++) {
                tiles.add(new Tile(x, (int) height(x, z), z, (int) height(x + 1, z), (int) height(x, z + 1)));
            }
        }

        // The fixed seed keeps the layout identical each run. Grass draws from this generator
        // before the trees do, so changing the grass loop also moves every tree.
        Random rng = new Random(914722L);
        for (int i = 0; i < 48; i++) {
            // Grass candidates span x -20..21 and z -20..9, so at most 48 plants are kept.
            float x = rng.nextInt(42) - 20;
            float z = rng.nextInt(30) - 20;
            // Leave a small clear patch near the center without short grass.
            if (Math.hypot(x - 2.0F, z - 1.5) > 2.5) grasses.add(new float[]{x, height(x, z), z});
        }

        for (int i = 0; i < 26; i++) {
            // Tree candidates span x -37..37 and z -58..3. Rejected spots are skipped, not
            // retried, so at most 26 trees appear.
            int x = rng.nextInt(75) - 37;
            int z = rng.nextInt(62) - 58;
            if (x > -5 && x < 14 && z > -15) continue; // leave the central area free of trees
            if (Math.abs(x) < 6 && z > -28) continue;
            int y = (int) height(x, z);
            // The trunk is 5 to 7 blocks tall and starts at the ground height.
            int trunk = 5 + rng.nextInt(3);
            logs.add(new Box(x, y, z, 1.0F, trunk, 1.0F, 0xFFD4C5B7));
            for (int lx = -2; lx <= 2; lx++) {
                for (int lz = -2; lz <= 2; lz++) {
                    // Leaves fill the layers from two below the trunk top to one above it. The top
                    // layer uses radius 1 and the lower layers radius 2, and cells outside the
                    // square or beyond radius+1 in Manhattan distance are cut.
                    for (int ly = trunk - 2; ly <= trunk + 1; ly++) {
                        int radius = ly > trunk ? 1 : 2;
                        if (Math.abs(lx) > radius || Math.abs(lz) > radius || Math.abs(lx) + Math.abs(lz) > radius + 1) continue;
                        // The trunk column stays empty below the trunk top, where the log already
                        // stands.
                        if (lx == 0 && lz == 0 && ly < trunk) continue;
                        // Outer-ring cells are kept at random. nextBoolean is drawn only for those
                        // cells, so the generator sequence depends on the order of these tests.
                        if (Math.abs(lx) + Math.abs(lz) == radius + 1 && rng.nextBoolean()) continue;
                        leaves.add(new Box(x + lx, y + ly, z + lz, 1.0F, 1.0F, 1.0F, 0xFF779654));
                    }
                }
            }
        }
    }

    public static void render(GuiGraphics g, PoseStack pose) {
        init();
        VertexConsumer c = g.bufferSource().getBuffer(RenderType.entityCutoutNoCull(texture("grass_block_top")));
        for (Tile t : tiles) {
            // Tiles with z below -32 get a second tint.
            int color = t.z < -32 ? 0xFF72754E : 0xFF819853;
            LegendScene.quad(c, pose, t.x, t.y, t.z, t.x + 1, t.y, t.z, t.x + 1, t.y, t.z + 1, t.x, t.y, t.z + 1, 1.0F, color);
        }

        c = g.bufferSource().getBuffer(RenderType.entityCutoutNoCull(texture("dirt")));
        // Only east and south walls are emitted, because a step to the west or north is the
        // neighbouring tile's east or south wall. Each height change therefore gets one dirt face
        // spanning both heights.
        for (Tile t : tiles) {
            if (t.y != t.east) LegendScene.quad(c, pose, t.x + 1, t.y, t.z, t.x + 1, t.east, t.z, t.x + 1, t.east, t.z + 1, t.x + 1, t.y, t.z + 1, 1.0F, 0xFFAD917D);
            if (t.y != t.south) LegendScene.quad(c, pose, t.x, t.y, t.z + 1, t.x + 1, t.y, t.z + 1, t.x + 1, t.south, t.z + 1, t.x, t.south, t.z + 1, 1.0F, 0xFFAD917D);
        }

        c = g.bufferSource().getBuffer(RenderType.entityCutoutNoCull(texture("oak_log")));
        for (Box b : logs) box(c, pose, b);
        c = g.bufferSource().getBuffer(RenderType.entityCutoutNoCull(texture("oak_leaves")));
        for (Box b : leaves) box(c, pose, b);
    }

    /**
     * Places a vanilla short-grass block model at each stored spot at full brightness. The pose is
     * pushed and popped per plant so the translations don't add up.
     */
    public static void grass(GuiGraphics g, PoseStack pose) {
        init();
        for (float[] pos : grasses) {
            pose.pushPose();
            pose.translate(pos[0], pos[1], pos[2]);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                    Blocks.SHORT_GRASS.defaultBlockState(), pose, g.bufferSource(),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY
            );
            pose.popPose();
        }
    }

    /**
     * Emits the four sides and the top; no bottom face is drawn.
     */
    private static void box(VertexConsumer c, PoseStack pose, Box b) {
        float x = b.x, y = b.y, z = b.z, x2 = x + b.w, y2 = y + b.h, z2 = z + b.d;
        int color = b.color;
        LegendScene.quad(c, pose, x, y, z, x2, y, z, x2, y2, z, x, y2, z, 1.0F, color); // north
        LegendScene.quad(c, pose, x2, y, z2, x, y, z2, x, y2, z2, x2, y2, z2, 1.0F, color); // south
        LegendScene.quad(c, pose, x, y, z2, x, y, z, x, y2, z, x, y2, z2, 1.0F, color); // west
        LegendScene.quad(c, pose, x2, y, z, x2, y, z2, x2, y2, z2, x2, y2, z, 1.0F, color); // east
        LegendScene.quad(c, pose, x, y2, z, x2, y2, z, x2, y2, z2, x, y2, z2, 1.0F, color); // top
    }
}
