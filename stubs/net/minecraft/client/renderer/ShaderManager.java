// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer;

import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        throw new UnsupportedOperationException("stand-in");
    }
}
