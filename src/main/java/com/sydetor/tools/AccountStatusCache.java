package com.sydetor.tools;

import java.time.Duration;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * Claude 账号状态的缓存：一次读取服务所有调用方，值在 {@link #STALE_MILLIS} 内视为新鲜。
 *
 * <p>缓存只持有值与加载时刻，读取的时机由调用方决定。时钟由外部注入，便于测试。
 */
public final class AccountStatusCache {

    /** 缓存视为新鲜的时长；毫秒。 */
    static final long STALE_MILLIS = 2000;

    /** 实际的读取工作。 */
    private final Supplier<ClaudeAuth.AuthInfo> loader;
    private final LongSupplier clock;

    private volatile ClaudeAuth.AuthInfo cached;
    /** 加载时刻的时钟读数；Long.MIN_VALUE 表示「从未加载」。 */
    private volatile long cachedAt = Long.MIN_VALUE;
    /** 一次读取进行中。 */
    private volatile boolean loading;

    public AccountStatusCache(Supplier<ClaudeAuth.AuthInfo> loader, LongSupplier clock) {
        this.loader = loader;
        this.clock = clock;
    }

    /** 当前缓存值；从未加载时为 {@code null}。 */
    public ClaudeAuth.AuthInfo getCached() {
        return cached;
    }

    /** 是否有一次读取进行中。 */
    public boolean isLoading() {
        return loading;
    }

    /** 自上次加载起过了多久；从未加载时为 {@link Long#MAX_VALUE}。 */
    public long ageMillis() {
        // Age is MAX_VALUE before the first load, so any window counts as stale.
        return cachedAt == Long.MIN_VALUE ? Long.MAX_VALUE : clock.getAsLong() - cachedAt;
    }

    /**
     * 返回一个新鲜的缓存状态，需要时才读取。
     *
     * <p>缓存新鲜则直接返回；否则同步读取一次。读取抛出或返回 null 时记为 UNKNOWN。
     */
    public ClaudeAuth.AuthInfo refresh() {
        synchronized (this) {
            // Fresh means cached and younger than STALE_MILLIS; the whole check-and-load is under
            // the lock so concurrent callers trigger one load.
            if (cached != null && ageMillis() < STALE_MILLIS) {
                return cached;
            }
            loading = true;
            try {
                ClaudeAuth.AuthInfo read;
                try {
                    read = loader.get();
                } catch (RuntimeException | Error anyFailure) {
                    read = null;
                }
                cached = read == null ? ClaudeAuth.AuthInfo.of(ClaudeAuth.AuthState.UNKNOWN) : read;
                cachedAt = clock.getAsLong();
                return cached;
            } finally {
                loading = false;
            }
        }
    }

    /** 把缓存换成一个刚读到的账号状态，并记下读取时刻；null 记为 UNKNOWN。 */
    public void setCached(ClaudeAuth.AuthInfo info) {
        synchronized (this) {
            cached = info == null ? ClaudeAuth.AuthInfo.of(ClaudeAuth.AuthState.UNKNOWN) : info;
            cachedAt = clock.getAsLong();
        }
    }

    /** 缓存年龄超过 window 时（阻塞）刷新一次；刷新了返回 true。 */
    public boolean refreshIfStale(Duration window) {
        // Reads the age without the lock; refresh re-checks under its own lock against
        // STALE_MILLIS, not against window, so only a new load time tells that it read.
        if (ageMillis() <= window.toMillis()) {
            return false;
        }
        long loadedAt = cachedAt;
        refresh();
        return cachedAt != loadedAt;
    }
}
