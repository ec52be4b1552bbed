// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The side the game runs as: the launcher is the game's client. */
public final class FMLEnvironment {
    /**
     * Always CLIENT here, unlike Forge, where a dedicated server sets DEDICATED_SERVER.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
