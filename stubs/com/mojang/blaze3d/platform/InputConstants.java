// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final class Key {
    }
}
