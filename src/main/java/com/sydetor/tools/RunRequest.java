package com.sydetor.tools;

import java.net.URI;
import java.nio.file.Path;

/**
 * 一次提示运行的入参。纯数据，便于替换与断言。
 *
 * @param model         模型名
 * @param systemPrompt  注入的系统提示
 * @param sessionId     会话标识
 * @param resume        是否续接已有会话
 * @param endpoint      服务端地址
 * @param projectName   存档名
 * @param userName      用户名
 * @param workDir       工作目录
 * @param extraArgs     CLI 额外参数；null 表示无
 */
public record RunRequest(String model,
                         String systemPrompt,
                         String sessionId,
                         boolean resume,
                         URI endpoint,
                         String projectName,
                         String userName,
                         Path workDir,
                         String extraArgs) {

    /** 不带额外参数。 */
    public RunRequest(String model, String systemPrompt, String sessionId, boolean resume,
                      URI endpoint, String projectName, String userName, Path workDir) {
        // Passes null for extraArgs, the documented value for no extra arguments.
        this(model, systemPrompt, sessionId, resume, endpoint, projectName, userName, workDir, null);
    }
}
