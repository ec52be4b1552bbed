package com.sydetor.tools;

import java.net.URI;
import java.nio.file.Path;

/**
 * 一次提示运行的入参。纯数据，便于替换与断言。
 *
 * @param prompt        玩家的提示，经标准输入交给 CLI
 * @param model         模型名
 * @param sessionId     会话标识
 * @param resume        是否续接已有会话
 * @param endpoint      工具服务端地址
 * @param token         工具服务端的 Bearer 令牌
 * @param systemPrompt  注入的系统提示
 * @param workDir       工作目录
 * @param effort        CLI 的 effort 值；null 表示不传
 */
public record RunRequest(String prompt,
                         String model,
                         String sessionId,
                         boolean resume,
                         URI endpoint,
                         String token,
                         String systemPrompt,
                         Path workDir,
                         String effort) {

    /** 不带 effort。 */
    public RunRequest(String prompt, String model, String sessionId, boolean resume,
                      URI endpoint, String token, String systemPrompt, Path workDir) {
        // Passes null for effort, the documented value for none.
        this(prompt, model, sessionId, resume, endpoint, token, systemPrompt, workDir, null);
    }
}
