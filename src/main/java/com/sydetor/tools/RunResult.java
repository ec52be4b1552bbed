package com.sydetor.tools;

/**
 * 一次提示运行的收束结果。
 *
 * @param succeeded 是否成功
 * @param message   面向玩家的收束说明
 * @param sessionId 会话标识，调用方据此续接上下文；可能为 null
 */
public record RunResult(boolean succeeded, String message, String sessionId) {
}
