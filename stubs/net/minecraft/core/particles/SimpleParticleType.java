// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
    SimpleParticleType() {
    }
}
