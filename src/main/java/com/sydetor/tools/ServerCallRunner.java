package com.sydetor.tools;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.server.MinecraftServer;

/**
 * Runs a tool call on the server thread and waits for it: the build state of {@link BuildExecutor} is only
 * ever touched there.
 */
final class ServerCallRunner {

    private final MinecraftServer server;

    ServerCallRunner(MinecraftServer server) {
        this.server = server;
    }

    <T> T call(Callable<T> task) throws Exception {
        // On the server thread the task runs directly, because queueing it and then blocking would
        // stop the thread that has to run it.
        if (server.isSameThread()) {
            return task.call();
        }
        if (!server.isRunning()) {
            throw new BuildException("The world is not running any more.");
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        server.execute(() -> {
            try {
                // Catching Throwable makes sure that errors, too, complete the future, so the
                // waiting loop always ends.
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        while (true) {
            try {
                return result.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException stillRunning) {
                // Polled, so a world that closes during the wait ends it instead of hanging the caller.
                if (!server.isRunning()) {
                    throw new BuildException("The world closed before the call finished.");
                }
            } catch (ExecutionException e) {
                // Exceptions are unwrapped so the caller sees the task's own exception; an Error
                // stays wrapped in the ExecutionException.
                if (e.getCause() instanceof Exception cause) {
                    throw cause;
                }
                throw e;
            }
        }
    }
}
