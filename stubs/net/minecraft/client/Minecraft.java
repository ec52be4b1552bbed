// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft implements Executor {
    public Font font;
    public GameRenderer gameRenderer;
    public Gui gui;
    public KeyboardHandler keyboardHandler;
    /** Null outside a world. */
    public ClientLevel level;
    public Options options;
    /** Null outside a world. */
    public LocalPlayer player;

    public static Minecraft getInstance() {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public void execute(Runnable task) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** Null when not connected. */
    public ClientPacketListener getConnection() {
        throw new UnsupportedOperationException("stand-in");
    }

    public ShaderManager getShaderManager() {
        throw new UnsupportedOperationException("stand-in");
    }

    public IntegratedServer getSingleplayerServer() {
        throw new UnsupportedOperationException("stand-in");
    }

    public SoundManager getSoundManager() {
        throw new UnsupportedOperationException("stand-in");
    }

    public Window getWindow() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isWindowActive() {
        throw new UnsupportedOperationException("stand-in");
    }

    public TextInputManager textInputManager() {
        throw new UnsupportedOperationException("stand-in");
    }
}
