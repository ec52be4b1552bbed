// Stand-in for blaze3d's interface of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.resource;

public interface ResourceHandle<T> {
}
