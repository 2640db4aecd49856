// Stand-in for Minecraft's DamageSource: a kind and the entities behind it, only what npcplus calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(String msgId, Entity direct, Entity causing) {
        this.msgId = msgId;
        this.direct = direct;
        this.causing = causing;
    }

    public String getMsgId() {
        return msgId;
    }

    public Entity getEntity() {
        return causing;
    }

    public Entity getDirectEntity() {
        return direct;
    }
}
