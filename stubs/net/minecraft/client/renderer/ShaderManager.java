// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
    /** The stand-in loads no post effects. */
    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        return null;
    }
}
