/*
 * Draws a layered title backdrop in three passes: 2D gradients, then a 3D pass under a temporary
 * perspective projection, then 2D eye glows and a bottom fade. The 3D pass builds its models on
 * the first call. It then draws terrain and clouds, the hooded figure, the posed player model and
 * the emissive circles and particles into the GuiGraphics buffer source, and flushes them all once
 * at the end. The figure pass projects its two eye points to screen pixels and stores them in a
 * shared static array, which the later glow step reads, so the figure must be drawn before the
 * glows in each call. Render state changed for the 3D pass is put back in a finally block.
 */
package dev.minetia.npcplus.client.ui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

/**
 * Renders the title-screen backdrop: terrain, clouds, the giant sorcerer, the local player
 * and the magic circles.
 */
public final class LegendScene {
    /**
     * White texture, so the vertex colour passed to each part alone decides its colour.
     */
    private static final ResourceLocation WHITE = texture("white_concrete");
    /**
     * Packed light with block and sky light at maximum, so nothing in the scene is darkened by
     * lighting.
     */
    private static final int LIGHT = 0xF000F0;
    private static final int OVERLAY = OverlayTexture.NO_OVERLAY;
    /**
     * Scale and placement of the figure's head and shroud; the arms use their own literal scale.
     */
    private static final float GIANT = 10.0F;
    private static final float HEAD_Y = 5.9F;
    private static final float HEAD_Z = -8.0F;
    private static final float PLAYER_SCALE = 0.53F;

    /**
     * Built together by models(); a null value here means nothing has been built yet.
     */
    private static PlayerModel<LivingEntity> wide;
    private static PlayerModel<LivingEntity> slim;
    private static SceneModelAsset omen;
    private static ModelPart cloud;
    /**
     * Eye centres in screen pixels as x,y pairs: indices 0 and 1 hold the left eye, 2 and 3 the
     * right eye.
     */
    private static final float[] glow = new float[4];

    private static ResourceLocation texture(String name) {
        return ResourceLocation.withDefaultNamespace("textures/block/" + name + ".png");
    }

    /**
     * Wraps the cubes in a one-part mesh on a 32x32 texture layout, bakes it and returns only that
     * named child.
     */
    private static ModelPart bake(String name, CubeListBuilder cubes) {
        MeshDefinition def = new MeshDefinition();
        def.getRoot().addOrReplaceChild(name, cubes, PartPose.ZERO);
        return LayerDefinition.create(def, 32, 32).bakeRoot().getChild(name);
    }

    private static CubeListBuilder cubes() {
        return CubeListBuilder.create().texOffs(0, 0);
    }

    /**
     * Only the wide model is checked, which works because every model is assigned in the same
     * call. It needs the client's entity model set to be loaded already.
     */
    private static void models() {
        if (wide != null) return;
        Minecraft mc = Minecraft.getInstance();
        wide = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        slim = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
        slim.young = wide.young = false;
        omen = SceneModelAsset.load("scenes/omen_meshes.json");
        // The cloud is three overlapping flat slabs of different footprints, giving it an uneven
        // outline.
        cloud = bake("cloud", cubes()
                .addBox(-48, -2, -16, 96, 4, 32)
                .addBox(-32, -4, -24, 56, 4, 48)
                .addBox(-16, 1, -12, 64, 2, 32));
    }

    /**
     * When not animated, time stays 0, which freezes the arm sway and the particles at their
     * phase-zero layout.
     */
    public static void draw(GuiGraphics g, int width, int height, boolean animated) {
        double time = animated ? Util.getMillis() / 1000.0 : 0;
        g.setColor(1, 1, 1, 1);
        g.fillGradient(0, 0, width, height, 0xFF0C0C1D, 0xFFC45A3D);
        // The second gradient starts transparent at one third of the height and warms the lower
        // part of the sky.
        g.fillGradient(0, height / 3, width, height, 0x00110D20, 0xFFE28752);
        // Draws the gradients before the projection and depth state are changed for the 3D pass.
        g.flush();

        models();
        Minecraft mc = Minecraft.getInstance();
        PlayerSkin skin = mc.getSkinManager().getInsecureSkin(mc.getGameProfile());
        PlayerModel<LivingEntity> avatar = skin.model() == PlayerSkin.Model.SLIM ? slim : wide;

        // Copied because setProjectionMatrix replaces the current matrix; the copy is restored in
        // the finally block.
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousSorting = RenderSystem.getVertexSorting();
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        // 54-degree vertical field of view with the aspect ratio of the screen, clipping between
        // 0.1 and 180 units.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(54), (float) width / height, .1F, 180);
        PoseStack p = new PoseStack();
        // Camera at (0, 2.5, 11) looking toward (1, 4, -11) with +Y up. It is baked into the pose
        // stack, so every part drawn with p is seen through it.
        p.mulPose(new Matrix4f().lookAt(0, 2.5F, 11, 1, 4, -11, 0, 1, 0));
        try {
            // Identity model-view, so only the camera in the pose stack transforms the scene.
            mv.identity(); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
            // Clears depth left by earlier GUI drawing so it cannot hide the scene.
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
            RenderSystem.enableDepthTest();
            Lighting.setupForEntityInInventory();
            landscape(g, p);
            sorcerer(g, p, projection, width, height, time);
            avatar(g, p, avatar, skin.texture());
            magic(g, p, time);
            // Must run while the perspective projection is still set; anything still buffered
            // after the finally block would draw with the GUI projection.
            g.bufferSource().endBatch();
        } finally {
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
            mv.popMatrix(); RenderSystem.applyModelViewMatrix();
            Lighting.setupFor3DItems();
            // Clears the scene's depth again so later GUI widgets are not hidden behind it.
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
            RenderSystem.disableDepthTest();
        }
        // The glow radius is 0.8% of the height and at least 3 pixels; a height of 1080 gives
        // 8.64.
        float radius = Math.max(3, height * .008F);
        for (int i = 0; i < 2; i++) eyeGlow(g, glow[i * 2], glow[i * 2 + 1], radius);
        // Darkens the bottom 6% of the screen with a fade.
        g.fillGradient(0, (int) (height * .94F), width, height, 0x00080712, 0xB0080712);
    }

    private static void landscape(GuiGraphics g, PoseStack p) {
        MenuTerrain.render(g, p);
        for (int i = 0; i < 9; i++) {
            p.pushPose();
            // Lays out a 3x3 grid of clouds. Column i%3 sets x to -18, 0 or 18 and raises y by 1.7
            // per column; row i/3 moves z back 13 per row. For example, i=5 lands at (18, 14.4,
            // -41).
            p.translate((i % 3 - 1) * 18, 11 + (i % 3) * 1.7, -28 - (i / 3) * 13);
            p.scale(2.5F, 2.5F, 2.5F);
            cloud.render(p, g.bufferSource().getBuffer(RenderType.entityCutoutNoCull(WHITE)), LIGHT, OVERLAY, 0xFF51404B);
            p.popPose();
        }
        MenuTerrain.grass(g, p);
    }

    /**
     * Emissive groups use a translucent emissive render type; all others are opaque cutout. The
     * colour tints the white texture.
     */
    private static void group(GuiGraphics g, PoseStack p, String name, int color, boolean emissive) {
        omen.part(name).render(p, g.bufferSource().getBuffer(emissive
                ? RenderType.entityTranslucentEmissive(WHITE, false)
                : RenderType.entityCutoutNoCull(WHITE)), LIGHT, OVERLAY, color);
    }

    private static void sorcerer(GuiGraphics g, PoseStack p, Matrix4f projection, int width, int height, double time) {
        p.pushPose();
        p.translate(5, HEAD_Y, HEAD_Z);
        // The negative Y scale flips model space, where Y points down as it does in entity models,
        // so the figure stands upright.
        p.scale(GIANT, -GIANT, GIANT);
        // The shroud is drawn before the head tilt, so only the hood and the parts after it lean
        // by -21 degrees on X and -8 on Y.
        group(g, p, "shroud", 0xFF1D1927, false);
        p.mulPose(Axis.XP.rotationDegrees(-21));
        p.mulPose(Axis.YP.rotationDegrees(-8));
        group(g, p, "hood", 0xFF343041, false);
        group(g, p, "face", 0xFF07060C, false);
        group(g, p, "rim", 0xFF786875, false);
        group(g, p, "folds", 0xFF4B3A51, false);
        group(g, p, "brows", 0xFF17101B, false);
        group(g, p, "red_eyes", 0xFFFF0B07, true);
        group(g, p, "hot_eyes", 0xFFFFB6A0, true);

        // Project both eye positions to screen space for the 2D glow overlay.
        for (int side = -1; side <= 1; side += 2) {
            // The eye point, 2.4/16 either side of centre, goes through the pose (camera included)
            // and then the projection to clip space. Dividing by w gives coordinates from -1 to 1,
            // which are mapped to pixels with Y flipped, so an x of 0 becomes width/2.
            Vector4f v = new Vector4f(side * 2.4F / 16F, -.33125F, .33125F, 1).mul(p.last().pose()).mul(projection);
            int i = side < 0 ? 0 : 2;
            glow[i] = (v.x / v.w * .5F + .5F) * width;
            glow[i + 1] = (.5F - v.y / v.w * .5F) * height;
        }
        p.popPose();

        // Shoulders sit at x -1.2 and 11.2, either side of the figure.
        for (int side = -1; side <= 1; side += 2) {
            float shoulderX = 5 + side * 6.2F, shoulderZ = -3.2F, shoulderY = 4.7F;
            // Yaw turns each arm toward x 2, z 1.5 on the ground plane, where avatar() places the
            // player.
            float yaw = (float) Math.toDegrees(Math.atan2(2 - shoulderX, 1.5 - shoulderZ));
            // Sways by up to 0.65 degrees. The phase is offset by side, so the two arms move out
            // of step.
            float gesture = (float) Math.sin(time * .6 + side) * .65F;
            p.pushPose();
            p.translate(shoulderX, shoulderY, shoulderZ);
            p.mulPose(Axis.YP.rotationDegrees(yaw));
            // Scaling X by side mirrors the left arm from the same mesh groups.
            p.scale(side * 4.4F, -4.4F, 4.4F);
            p.mulPose(Axis.XP.rotationDegrees(43));
            p.mulPose(Axis.ZP.rotationDegrees(gesture));
            group(g, p, "sleeve", 0xFF262031, false);
            group(g, p, "sleeve_rim", 0xFF83666C, false);
            group(g, p, "hand", 0xFF4C3C53, false);
            group(g, p, "hand_rim", 0xFF9A7472, false);
            p.popPose();
        }
    }

    private static void avatar(GuiGraphics g, PoseStack p, PlayerModel<LivingEntity> model, ResourceLocation skin) {
        // The same static model is reused every frame, so every angle is set again here to
        // override anything left from before.
        model.young = model.riding = false;
        model.attackTime = 0;
        model.head.xRot = -.83F; model.head.yRot = -.19F; model.head.zRot = 0;
        model.body.xRot = .06F; model.body.yRot = model.body.zRot = 0;
        model.rightArm.xRot = -.22F; model.leftArm.xRot = -.27F;
        model.rightArm.yRot = model.leftArm.yRot = 0;
        model.rightArm.zRot = .16F; model.leftArm.zRot = -.17F;
        model.rightLeg.xRot = -.03F; model.leftLeg.xRot = .03F;
        model.rightLeg.zRot = .035F; model.leftLeg.zRot = -.035F;
        // Keeps the outer skin layers aligned with the posed base parts.
        model.hat.copyFrom(model.head); model.jacket.copyFrom(model.body);
        model.rightSleeve.copyFrom(model.rightArm); model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg); model.leftPants.copyFrom(model.leftLeg);

        p.pushPose();
        // Stands the player on the terrain height at (2, 1.5) plus a fixed foot offset.
        p.translate(2, MenuTerrain.height(2, 1.5F) + .79499996F, 1.5);
        p.scale(PLAYER_SCALE, -PLAYER_SCALE, PLAYER_SCALE);
        // A colour of -1 is opaque white, so the skin is drawn untinted.
        model.renderToBuffer(p, g.bufferSource().getBuffer(RenderType.entityCutoutNoCull(skin)), LIGHT, OVERLAY, -1);
        p.popPose();
    }

    private static void magic(GuiGraphics g, PoseStack p, double time) {
        VertexConsumer v = g.bufferSource().getBuffer(RenderType.entityTranslucentEmissive(WHITE, false));
        for (int side = -1; side <= 1; side += 2) {
            // Two circles at x 0.7 and 9.3, turned ±15 degrees toward the middle.
            p.pushPose(); p.translate(5 + side * 4.3, 3.6, -1.7); p.mulPose(Axis.YP.rotationDegrees(-side * 15));
            ring(v, p, 1.02F, .025F, 0xAAFF9057); ring(v, p, .85F, .018F, 0x9ED7A0EF);
            // Twelve tick marks at 30-degree steps, each spanning radius 0.91 to 1.09 across the
            // outer rings.
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6; float cx = (float) Math.cos(a), cy = (float) Math.sin(a);
                line(v, p, cx * .91F, cy * .91F, cx * 1.09F, cy * 1.09F, .025F, 0xD0FFD09E);
            }
            p.popPose();
        }
        for (int i = 0; i < 84; i++) {
            // Golden-ratio offsets spread the 84 phases evenly over the cycle. The phase advances
            // 0.085 per second, so one cycle takes about 11.8 seconds. Even i starts at the left
            // circle and odd i at the right circle.
            double phase = (time * .085 + i * .61803398875) % 1, side = i % 2 == 0 ? -1 : 1;
            // The particle moves linearly from its circle's centre toward x 2 with a sideways
            // wobble, dips 2.6 in y with an arc of up to 1.1, and moves z from -3.2 to 1.3, toward
            // the player.
            float x = (float) ((5.0 + side * 4.3) * (1 - phase) + 2.0 * phase + Math.sin(phase * 6 + i) * .22);
            float y = (float) (3.6 - phase * 2.6 + Math.sin(phase * Math.PI) * 1.1);
            float z = (float) (-3.2 + phase * 4.5);
            float size = i % 3 == 0 ? .025F : .016F;
            // Alpha follows sin(phase·π), so each particle fades in from 0 and back out.
            int alpha = (int) (Math.sin(phase * Math.PI) * 240);
            // Every fourth particle is orange and the rest violet; every third particle is also
            // larger.
            int color = alpha << 24 | (i % 4 == 0 ? 0xFFB476 : 0xC58CF0);
            p.pushPose(); p.translate(x, y, z);
            plane(v, p, -size, -size, size, size, 0, color); p.popPose();
        }
    }

    private static void ring(VertexConsumer v, PoseStack p, float r, float thick, int color) {
        for (int i = 0; i < 64; i++) {
            // Skips the segments where i%16 is 13, 14 or 15, leaving four arcs of 13 segments,
            // each π/32 wide, with gaps between them.
            if (i % 16 > 12) continue;
            double a = i * Math.PI / 32, b = (i + 1) * Math.PI / 32;
            line(v, p, (float) Math.cos(a) * r, (float) Math.sin(a) * r,
                    (float) Math.cos(b) * r, (float) Math.sin(b) * r, thick, color);
        }
    }

    /**
     * Builds a quad of half-width thick around the segment by offsetting both ends along its
     * perpendicular. Segments with near-zero length are skipped, so the division by len never gets
     * zero.
     */
    private static void line(VertexConsumer v, PoseStack p, float x1, float y1, float x2, float y2, float thick, int color) {
        float dx = x2 - x1, dy = y2 - y1, len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 1E-4F) return;
        float nx = -dy / len * thick, ny = dx / len * thick;
        quad(v, p, x1 + nx, y1 + ny, 0, x2 + nx, y2 + ny, 0, x2 - nx, y2 - ny, 0, x1 - nx, y1 - ny, 0, 1, color);
    }

    private static void plane(VertexConsumer v, PoseStack p, float x1, float y1, float x2, float y2, float z, int color) {
        quad(v, p, x1, y1, z, x2, y1, z, x2, y2, z, x1, y2, z, 1, color);
    }

    /**
     * Emits four vertices in order with UV corners running from 0 to u; the normal is fixed at +Y.
     */
    static void quad(VertexConsumer v, PoseStack p, float x1, float y1, float z1,
                     float x2, float y2, float z2, float x3, float y3, float z3,
                     float x4, float y4, float z4, float u, int color) {
        vertex(v, p, x1, y1, z1, 0, 0, color); vertex(v, p, x2, y2, z2, u, 0, color);
        vertex(v, p, x3, y3, z3, u, u, color); vertex(v, p, x4, y4, z4, 0, u, color);
    }

    private static void vertex(VertexConsumer v, PoseStack p, float x, float y, float z, float u, float tv, int color) {
        v.addVertex(p.last().pose(), x, y, z).setColor(color).setUv(u, tv)
                .setOverlay(OVERLAY).setLight(LIGHT).setNormal(p.last(), 0, 1, 0);
    }

    /**
     * Draws four nested ellipses, largest first, at radius·0.6·layer, so a radius of 3 gives 1.8,
     * 3.6, 5.4 and 7.2. The three outer layers use alpha 20 and stack up faintly, while the
     * innermost uses 150. Rows are squashed by 0.42 so the ellipses are wide and flat, and a
     * bright bar 1.5 radii wide marks the centre.
     */
    private static void eyeGlow(GuiGraphics g, float cx, float cy, float radius) {
        for (int layer = 4; layer >= 1; layer--) {
            float rx = radius * layer * .6F;
            int alpha = layer == 1 ? 150 : 20;
            for (int y = -(int) rx; y <= (int) rx; y++) {
                float span = (float) Math.sqrt(Math.max(0, rx * rx - y * y));
                g.fill((int) (cx - span), (int) (cy + y * .42F), (int) (cx + span + 1), (int) (cy + y * .42F + 1), alpha << 24 | 0xFF291B);
            }
        }
        g.fill((int) (cx - radius * .75), (int) cy, (int) (cx + radius * .75) + 1, (int) cy + 1, 0xFFFFC3A1);
    }
}
