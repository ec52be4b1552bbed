/*
 * Collects the user's preferred interface languages as de-duplicated bare language codes.
 * detectLanguages supplies the real system properties, environment, default Locale and an OS query
 * chosen from os.name. collectLanguages then feeds each source, in priority order, into an
 * insertion-ordered set, so the first source to mention a code fixes its position. The two parse
 * methods turn command output into raw tags, and addLanguage normalizes each tag and drops
 * anything that is not two or three ASCII letters.
 */
package com.sydetor.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 探测用户的首选界面语言，返回按优先顺序排列、去重后的 2～3 位小写语言码。
 *
 * <p>来源依次为：
 *
 * <ul>
 *   <li>操作系统查询——Windows 读注册表 {@code Control Panel\Desktop\PreferredUILanguages}，
 *       再读 {@code Control Panel\International\LocaleName}；macOS 读
 *       {@code defaults read -g AppleLanguages}。
 *   <li>环境变量 {@code LANGUAGE}（按 {@code :} 拆开）、{@code LC_ALL}、{@code LC_MESSAGES}、{@code LANG}。
 *   <li>系统属性 {@code user.language.display}、{@code user.language}。
 *   <li>最后是调用方给的 Locale。
 * </ul>
 *
 * 子进程最多等待 1500 毫秒，超时即销毁。
 */
public final class LocaleDetector {
    /**
     * Matches one tag per line, optionally quoted and followed by a comma; a line reading "en-US",
     * yields en-US. MULTILINE lets ^ and $ match at each line.
     */
    private static final Pattern LANGUAGE_TAG_PATTERN =
        Pattern.compile("^\\s*\"?([A-Za-z]{2,3}(?:[-_][A-Za-z0-9]+)*)\"?,?\\s*$", Pattern.MULTILINE);
    /**
     * Captures the value after the registry type, so a line such as LocaleName REG_SZ zh-CN yields
     * zh-CN. The lazy group before the trailing \s* leaves trailing spaces out.
     */
    private static final Pattern REG_SZ_PATTERN =
        Pattern.compile("REG_(?:MULTI_)?SZ\\s+(\\S.*?)\\s*$", Pattern.MULTILINE);
    /**
     * Used with matches(), so the whole code must be two or three lowercase ASCII letters.
     */
    private static final Pattern LANGUAGE_CODE_PATTERN = Pattern.compile("[a-z]{2,3}");

    private LocaleDetector() {
    }

    /**
     * 按优先顺序列出首选界面语言码，如 {@code ["zh", "en"]}（展开 LANGUAGE 列表、砍掉地区后缀）；
     * 什么都探测不到时返回空列表。
     *
     * @return 去重后的语言码列表，靠前的是用户更想要的语言
     */
    public static List<String> detectLanguages() {
        // The empty default keeps both startsWith tests false when os.name is absent. Any OS other
        // than macOS or Windows gets an empty query result.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // The OS query is a Supplier, so the subprocess runs only when collectLanguages calls it,
        // inside that method's RuntimeException guard.
        return collectLanguages(
            System.getProperties(),
            System.getenv(),
            () -> os.startsWith("mac")
                ? queryMacLanguages()
                : os.startsWith("windows")
                    ? queryWindowsLanguages()
                    : List.of(),
            Locale.getDefault());
    }

    /**
     * 按优先级汇总各个探测来源，去重加清洗，结果只含 ASCII 小写字母。
     *
     * @param properties JVM 系统属性，可为 null
     * @param environment 环境变量，可为 null
     * @param osQuery 操作系统界面语言查询，可为 null
     * @param fallbackLocale 最后一级的回退 Locale，可为 null
     * @return 去重后的语言码列表
     */
    public static List<String> collectLanguages(
        Properties properties,
        Map<String, String> environment,
        Supplier<List<String>> osQuery,
        Locale fallbackLocale) {
        // The LinkedHashSet keeps first-insertion order and ignores repeats. With LANGUAGE=fr:en
        // and LANG=en_US.UTF-8 the result is [fr, en], and LANG adds nothing new.
        Set<String> languages = new LinkedHashSet<>();
        if (osQuery != null) {
            try {
                // Tags added before a failure stay in the set. A null list from the supplier makes
                // the loop throw NullPointerException, which the catch below absorbs.
                for (String tag : osQuery.get()) {
                    addLanguage(languages, tag);
                }
            } catch (RuntimeException ignored) {
                // 查询失败不影响其余来源
            }
        }
        if (environment != null) {
            String languageOverride = environment.get("LANGUAGE");
            if (languageOverride != null) {
                // LANGUAGE holds a colon-separated priority list; for example, de:fr_FR:en gives
                // de, fr and en in that order.
                for (String entry : languageOverride.split(":")) {
                    addLanguage(languages, entry);
                }
            }
            // LC_ALL is tried before LC_MESSAGES and LANG, so its code ranks highest among these
            // three.
            for (String variable : new String[] {"LC_ALL", "LC_MESSAGES", "LANG"}) {
                addLanguage(languages, environment.get(variable));
            }
        }
        if (properties != null) {
            addLanguage(languages, properties.getProperty("user.language.display"));
            addLanguage(languages, properties.getProperty("user.language"));
        }
        if (fallbackLocale != null) {
            addLanguage(languages, fallbackLocale.getLanguage());
        }
        // Returns an unmodifiable copy in set order.
        return List.copyOf(languages);
    }

    /**
     * 解析 {@code defaults read -g AppleLanguages} 的输出：逐行取形如 {@code "en-US",} 的语言标签，
     * 按出现顺序返回。
     *
     * @param defaultsOutput {@code defaults} 进程的输出，可为 null
     * @return 按出现顺序的语言标签列表
     */
    public static List<String> parseMacLanguages(String defaultsOutput) {
        List<String> languages = new ArrayList<>();
        if (defaultsOutput != null) {
            Matcher matcher = LANGUAGE_TAG_PATTERN.matcher(defaultsOutput);
            // Each find continues after the previous match, so tags come back in output order.
            while (matcher.find()) {
                languages.add(matcher.group(1));
            }
        }
        return languages;
    }

    /**
     * 解析 {@code reg query} 的输出：取第一个 {@code REG_SZ} 或 {@code REG_MULTI_SZ} 值；
     * {@code REG_MULTI_SZ} 的各项在输出中以字面的 {@code \0} 分隔，这里拆开并去掉空项。
     *
     * @param regQueryOutput reg 的输出，可为 null
     * @return 按出现顺序的候选值列表（未经清洗，由 {@link #addLanguage} 处理）
     */
    public static List<String> parseWindowsRegOutput(String regQueryOutput) {
        List<String> values = new ArrayList<>();
        if (regQueryOutput == null) {
            return values;
        }
        Matcher matcher = REG_SZ_PATTERN.matcher(regQueryOutput);
        if (matcher.find()) {
            // The regex \\0 matches a literal backslash followed by 0. For example,
            // en-US\0zh-CN\0\0 splits into en-US and zh-CN, and empty pieces are dropped.
            for (String part : matcher.group(1).strip().split("\\\\0")) {
                if (!part.isBlank()) {
                    values.add(part.strip());
                }
            }
        }
        return values;
    }

    /**
     * 把原始语言串清洗为裸语言码：转小写，砍掉第一个 {@code _}/{@code -}/{@code .}/{@code @} 起的后缀，
     * 只保留 2～3 位 ASCII 小写字母的结果，否则丢弃。
     */
    private static void addLanguage(Set<String> languages, String raw) {
        if (raw == null) {
            return;
        }
        // Example: " zh_CN.UTF-8" becomes "zh_cn.utf-8" and is cut at index 2 to "zh". "C.UTF-8"
        // becomes "c" and "POSIX" becomes "posix"; both are then rejected.
        String source = raw.strip().toLowerCase(Locale.ROOT);
        int cut = source.length();
        // The earliest separator wins, whichever character it is, so "en-us_x" is cut at the '-'.
        for (char separator : new char[] {'_', '-', '.', '@'}) {
            int index = source.indexOf(separator);
            if (index >= 0 && index < cut) {
                cut = index;
            }
        }
        String tag = source.substring(0, cut);
        if (LANGUAGE_CODE_PATTERN.matcher(tag).matches()) {
            languages.add(tag);
        }
    }

    /**
     * 依次查询 {@code HKCU\Control Panel\Desktop\PreferredUILanguages} 与
     * {@code HKCU\Control Panel\International\LocaleName}；某个键查询失败时继续查下一个，
     * 被中断时返回已取得的结果。
     */
    private static List<String> queryWindowsLanguages() {
        String[][] sources = {
            {"HKCU\\Control Panel\\Desktop", "PreferredUILanguages"},
            {"HKCU\\Control Panel\\International", "LocaleName"},
        };
        List<String> languages = new ArrayList<>();
        for (String[] source : sources) {
            try {
                Process process = new ProcessBuilder("reg", "query", source[0], "/v", source[1])
                    .redirectErrorStream(true)
                    .start();
                // 子进程不需要输入，关闭其 stdin
                process.getOutputStream().close();
                // Waits up to 1.5 s. On timeout the process is killed and the next key is tried;
                // output is read only after a normal exit.
                if (!process.waitFor(1500, TimeUnit.MILLISECONDS)) {
                    process.destroyForcibly();
                    continue;
                }
                try (InputStream stdout = process.getInputStream()) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    stdout.transferTo(buffer);
                    // Values from both keys are concatenated, PreferredUILanguages first, so they
                    // rank above LocaleName after cleaning.
                    languages.addAll(parseWindowsRegOutput(buffer.toString(StandardCharsets.UTF_8)));
                }
            } catch (IOException ignored) {
                // reg 缺失或启动失败：继续试下一个键
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
                // After restoring the interrupt flag, the remaining keys are skipped and whatever
                // was already collected is returned.
                break;
            }
        }
        return languages;
    }

    /**
     * 用绝对路径调用 {@code /usr/bin/defaults} 读取 AppleLanguages；超时、启动失败或被中断时返回空列表。
     */
    private static List<String> queryMacLanguages() {
        try {
            Process process = new ProcessBuilder("/usr/bin/defaults", "read", "-g", "AppleLanguages")
                .redirectErrorStream(true)
                .start();
            // Same 1.5 s limit as the Windows query; on timeout the process is killed and no
            // languages are returned.
            if (!process.waitFor(1500, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                return List.of();
            }
            try (InputStream stdout = process.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                stdout.transferTo(buffer);
                return parseMacLanguages(buffer.toString(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            return List.of();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
            return List.of();
        }
    }
}
