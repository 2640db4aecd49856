// Stand-in for Minecraft's EntityRenderDispatcher: only the shadow switch npcplus sets.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    private boolean renderShadow = true;

    public void setRenderShadow(boolean renderShadow) {
        this.renderShadow = renderShadow;
    }
}
