/*
 * Moves a file, replacing any existing target, with bounded retries. moveFile passes the real
 * Files.move and Thread.sleep into moveWithRetry. That loop first tries an atomic move, switches
 * once to a plain move if atomic moves are unsupported, and sleeps before retrying on
 * access-denied or "another process" lock errors. Because the mover and sleeper are parameters,
 * the loop can be driven by substitutes.
 */
package com.sydetor.tools;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.function.LongConsumer;

/**
 * 带重试的文件移动。先尝试原子移动并替换目标；文件系统不支持原子移动时改用普通移动；
 * 访问被拒绝或文件被另一个进程占用时等待后重试。
 */
public final class FileMover {
    private static final int MAX_ATTEMPTS = 8;
    private static final long INITIAL_DELAY_MILLIS = 15;

    private FileMover() {
    }

    public static void moveFile(Path source, Path target) throws IOException {
        moveWithRetry(source, target, FileMover::moveOnce, FileMover::sleepMillis);
    }

    /**
     * 移动与等待的实现由参数传入。不支持原子移动时回退到普通移动；访问被拒绝或文件被占用时
     * 等待后重试，等待时间从 15 毫秒起翻倍、最多 150 毫秒，总尝试次数最多 {@value #MAX_ATTEMPTS} 次。
     */
    static void moveWithRetry(
            Path source,
            Path target,
            Mover mover,
            LongConsumer sleeper) throws IOException {
        // Once the atomic move has been refused, this flag stays false for all later attempts.
        boolean atomic = true;
        long delay = INITIAL_DELAY_MILLIS;
        int attempt = 1;
        while (true) {
            try {
                // AtomicMoveNotSupportedException and AccessDeniedException are subclasses of
                // FileSystemException, so they have to be caught before it. Otherwise the generic
                // lock check would handle them.
                mover.move(source, target, atomic);
                return;
            } catch (AtomicMoveNotSupportedException ex) {
                if (!atomic) { // 普通移动也不支持——没有更弱的手段了
                    throw ex;
                }
                atomic = false;
            } catch (AccessDeniedException ex) {
                // AccessDenied 也可能是持久的失败（如只读文件），同样只在次数上限内重试
                if (attempt >= MAX_ATTEMPTS) {
                    throw ex;
                }
                sleeper.accept(delay);
                // Starting from 15 ms, delays run 15, 30, 60, 120 and then stay at 150 ms. This
                // sequence is shared by both retrying catches, so eight attempts allow at most
                // seven sleeps.
                delay = Math.min(delay * 2, 150);
            } catch (FileSystemException ex) {
                // 仅当原因表明文件被另一个进程占用时才视为暂时性失败，其余直接抛出
                if (attempt >= MAX_ATTEMPTS || !isLockedByOtherProcess(ex)) {
                    throw ex;
                }
                sleeper.accept(delay);
                delay = Math.min(delay * 2, 150);
            }
            // Every failed attempt, including the switch away from atomic moves, counts toward the
            // eight-attempt limit.
            attempt++;
        }
    }

    private static boolean isLockedByOtherProcess(FileSystemException ex) {
        String reason = ex.getReason();
        // reason 由操作系统给出；按 Locale.ROOT 转小写后匹配英文子串
        return reason != null && reason.toLowerCase(Locale.ROOT).contains("another process");
    }

    private static void moveOnce(Path source, Path target, boolean atomic) throws IOException {
        if (atomic) {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void sleepMillis(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag instead of stopping the loop. Later Thread.sleep calls
            // then return at once, because the flag is still set.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * One move step. The atomic flag chooses between ATOMIC_MOVE plus REPLACE_EXISTING and
     * REPLACE_EXISTING alone.
     */
    @FunctionalInterface
    interface Mover {
        void move(Path source, Path target, boolean atomic) throws IOException;
    }
}
