// Stand-in for renderpearl's enum of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    LINEAR
}
