package com.sydetor.tools;

import java.util.concurrent.CompletableFuture;

/**
 * 一次提示运行的句柄。
 *
 * <p>它只暴露取消指令与最终完成句柄，中间事件通过事件回调给出。
 */
public interface RunHandle {

    /**
     * 中断运行。
     */
    void cancel();

    /**
     * 运行的最终结果。
     */
    CompletableFuture<RunResult> result();
}
