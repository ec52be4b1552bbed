// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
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

/**
 * The client object. The launcher (or a test) constructs it once, which makes it the instance; it
 * then runs {@link #runTasks()} on its client thread every tick.
 */
public class Minecraft implements Executor {
    /**
     * Always queues, even when called on the client thread; the game's client runs such a task at
     * once when called from its own thread outside a task.
     */
    private static volatile Minecraft instance;

    public Font font = new Font();
    public GameRenderer gameRenderer = new GameRenderer();
    public Gui gui = new Gui(this);
    public KeyboardHandler keyboardHandler = new KeyboardHandler();
    /** Null outside a world. */
    public ClientLevel level;
    public Options options = new Options();
    /** Null outside a world. */
    public LocalPlayer player;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ShaderManager shaderManager = new ShaderManager();
    private final TextInputManager textInputManager = new TextInputManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile ClientPacketListener connection;
    private volatile IntegratedServer singleplayerServer;

    /** Stand-in: creates the client (no level, player, screen or connection) and makes it the instance. */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues the task for the client thread, which runs it in {@link #runTasks()}. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in: runs the queued tasks, in order; the launcher calls it on the client thread each tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Null when not connected. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Stand-in: set on join, cleared (null) on leave. */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    /** Null when no single-player server runs. */
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Stand-in: set when the single-player server starts, cleared (null) when it stops. */
    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    /** True: the stand-in's window always has the focus. */
    public boolean isWindowActive() {
        return true;
    }

    public TextInputManager textInputManager() {
        return textInputManager;
    }
}
