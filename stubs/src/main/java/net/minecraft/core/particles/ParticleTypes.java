// Stand-in for Minecraft's ParticleTypes: the particles npcplus sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");

    private ParticleTypes() {
    }
}
