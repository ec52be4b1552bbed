// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core.particles;

public final class DustParticleOptions implements ParticleOptions {
    /** Particles are not shown (stand-in), so the colour and scale are not kept. */
    public DustParticleOptions(int color, float scale) {
    }
}
