// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/**
 * A server with one level, ticking 20 times a second on its own thread once {@link #start()}ed. Each tick: the
 * tasks queued by {@link #execute}, the players' incoming commands, the level (chunks, day time), the tick count,
 * then the tick listeners ({@link #addTickListener}).
 */
public abstract class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Consumer<MinecraftServer>> tickListeners = new CopyOnWriteArrayList<>();
    private volatile Thread thread;
    private volatile boolean running;
    private volatile int tickCount;

    protected MinecraftServer() {
    }

    /** Stand-in only: starts the server thread. */
    public synchronized void start() {
        if (thread != null) {
            throw new IllegalStateException("The server has already been started");
        }
        running = true;
        thread = new Thread(this::run, "Server thread");
        thread.start();
    }

    /** Stand-in only: stops ticking and, unless called on the server thread, waits for the thread to end. */
    public void halt() {
        running = false;
        Thread serverThread = thread;
        if (serverThread != null && serverThread != Thread.currentThread()) {
            try {
                serverThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stand-in only: runs {@code listener} on the server thread at the end of every tick (the loaders' end-of-tick
     * events are fired from here).
     */
    public void addTickListener(Consumer<MinecraftServer> listener) {
        tickListeners.add(listener);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task at once on the server thread; from any other thread, queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** True between {@link #start()} and {@link #halt()}. */
    public boolean isRunning() {
        return running;
    }

    /** False here; the integrated server says true. */
    public boolean isSingleplayer() {
        return false;
    }

    private void run() {
        long nextTick = System.nanoTime();
        while (running) {
            tickServer();
            nextTick += TICK_NANOS;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                nextTick = System.nanoTime(); // behind: no burst of ticks to catch up
            }
        }
    }

    private void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            runLogged(task, "a task");
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.connection != null) {
                runLogged(player.connection::tick, "a player's commands");
            }
        }
        overworld.tick();
        tickCount++;
        for (Consumer<MinecraftServer> listener : tickListeners) {
            runLogged(() -> listener.accept(this), "a tick listener");
        }
    }

    private static void runLogged(Runnable action, String what) {
        try {
            action.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error running {} on the server thread", what, e);
        }
    }
}
