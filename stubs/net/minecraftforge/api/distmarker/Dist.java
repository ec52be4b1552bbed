// Stand-in for Forge's enum of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.api.distmarker;

/** The side the game runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
