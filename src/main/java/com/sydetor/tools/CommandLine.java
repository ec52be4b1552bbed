/*
 * Builds Windows command lines. quoteArg wraps one argument so that CommandLineToArgvW-style
 * splitting on the receiving side gives it back unchanged. quoteCommand applies that to every
 * argument after the program name, and commandLength counts the characters of the flattened line.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Windows 命令行的引号处理。Windows 上每个进程都只收到一段打平的命令行字符串，参数里的
 * 引号与反斜杠由收端分词器解读，因此参数需按其规则加引号。
 */
public final class CommandLine {

    /** 打平命令行的长度上限（字符数）。 */
    public static final int MAX_COMMAND_LENGTH = 30000;

    private CommandLine() {
    }

    /**
     * 按 CommandLineToArgvW 的分词规则给参数加引号：
     * 反斜杠逐字，只在它后面是引号时才解释。
     * 故引号前的反斜杠要加倍并转义引号、结尾的反斜杠要加倍以免吞掉收尾引号。
     */
    public static String quoteArg(String arg) {
        StringBuilder quoted = new StringBuilder(arg.length() + 2).append('"');
        int i = 0;
        // Each pass consumes one run of backslashes plus the character after it. For example, a,
        // backslash, quote, b becomes "a\\\"b", with three backslashes before the quote.
        while (i < arg.length()) {
            int slashes = 0;
            while (i < arg.length() && arg.charAt(i) == '\\') {
                slashes++;
                i++;
            }
            if (i == arg.length()) {
                quoted.append("\\".repeat(slashes * 2)); // 顶在收尾引号前
            } else if (arg.charAt(i) == '"') {
                quoted.append("\\".repeat(slashes * 2 + 1)).append('"'); // 加倍加字面引号
                i++;
            } else {
                quoted.append("\\".repeat(slashes)).append(arg.charAt(i)); // 无特殊语义原样
                i++;
            }
        }
        return quoted.append('"').toString();
    }

    /**
     * 给命令的参数加引号，程序名保持原样。程序名以 .cmd/.bat 结尾时原样返回副本，参数也不加引号。
     */
    public static List<String> quoteCommand(List<String> cmd) {
        // An empty list comes back as the same instance, not a copy.
        if (cmd.isEmpty()) {
            return cmd;
        }
        String exe = cmd.get(0).toLowerCase(Locale.ROOT);
        // .cmd/.bat 不加引号，原样返回副本。
        if (exe.endsWith(".cmd") || exe.endsWith(".bat")) {
            // Batch files get an unmodifiable copy with no quoting at all, while the other path
            // returns a mutable ArrayList.
            return List.copyOf(cmd);
        }
        List<String> quoted = new ArrayList<>(cmd.size());
        quoted.add(cmd.get(0));
        for (String arg : cmd.subList(1, cmd.size())) {
            quoted.add(quoteArg(arg));
        }
        return quoted;
    }

    /**
     * 打平后命令行的字符数：各参数长度、参数间的分隔空格，以及含空格的程序名两侧的引号。
     */
    public static int commandLength(List<String> cmd) {
        int length = 0;
        for (int i = 0; i < cmd.size(); i++) {
            String arg = cmd.get(i);
            length += arg.length()
                    + (i > 0 ? 1 : 0)                               // 分隔空格
                    + (i == 0 && arg.contains(" ") ? 2 : 0);        // 程序名加引号后的两个引号
        }
        return length;
    }
}
