// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

public class Options {
    public String languageCode = "en_us";
    /** The key mappings the game lists in its controls; the loaders' key registration adds to it. */
    public KeyMapping[] keyMappings = {};

    /** Stand-in: nothing is written. */
    public void save() {
    }
}
