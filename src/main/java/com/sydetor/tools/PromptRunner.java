package com.sydetor.tools;

import java.util.function.Consumer;

/**
 * 运行一次提示请求的入口：给请求与事件回调，拿回运行句柄。
 */
public interface PromptRunner {

    /**
     * 启动一次运行，事件经 onEvent 回调；结果经返回句柄交付，调用方不应在此阻塞。
     */
    RunHandle run(RunRequest request, Consumer<AgentEvent> onEvent);
}
