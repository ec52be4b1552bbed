// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.nbt;

/** Opaque SNBT: the stand-in keeps a compound as its text. */
public final class CompoundTag {
    private final String snbt;

    /** A compound given as SNBT text, kept exactly as written. */
    public CompoundTag(String snbt) {
        this.snbt = snbt;
    }

    /** The SNBT text. */
    @Override
    public String toString() {
        return snbt;
    }
}
