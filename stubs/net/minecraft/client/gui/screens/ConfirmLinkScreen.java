// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private ConfirmLinkScreen(Component title) {
        super(title);
    }

    /** Prints {@code [link] <uri>}; the current screen stays. */
    public static void confirmLinkNow(Screen parent, URI uri) {
        System.out.println("[link] " + uri);
    }
}
