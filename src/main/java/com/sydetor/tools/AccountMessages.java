/*
 * Turns a Claude account status into player-facing text through Messages.translate: a short status
 * line, the settings-card sentence, a hint when the account can't be used, and the fixed sentences
 * of the sign-in flow. The text depends on the AuthInfo state and plan. A null account means the
 * status is still being checked. The plan "free" is compared literally and gets its own keys
 * instead of a plan name. signInHint and hintFor both rely on isPaidPlan, so changing what counts
 * as paid changes which hints appear.
 */
package com.sydetor.tools;

import java.util.Locale;

/**
 * Claude Code 账号状态面向玩家的文案：状态行、设置页账户卡的句子、不能使用时的提示，
 * 以及登录流各阶段的句子。全部经 {@link Messages}。
 */
public final class AccountMessages {

    private AccountMessages() {
    }

    /** 是否为付费订阅：已以订阅登录且计划不是 free。 */
    public static boolean isPaidPlan(ClaudeAuth.AuthInfo account) {
        // Null-safe: a null account or any state other than SUBSCRIPTION is not paid. A
        // SUBSCRIPTION with a null plan does count as paid, because only the exact string "free"
        // is excluded.
        return account != null
                && account.state() == ClaudeAuth.AuthState.SUBSCRIPTION
                && !"free".equals(account.plan());
    }

    /** 简短状态行；account 为 null 时表示仍在检查。 */
    public static String statusLine(ClaudeAuth.AuthInfo account) {
        if (account == null) {
            return Messages.translate("claude.line.checking");
        }
        // The switch names every AuthState constant and has no default, so adding a state to the
        // enum stops this compiling until a line is chosen for it.
        return switch (account.state()) {
            case SUBSCRIPTION -> planLine(account.plan());
            case API_KEY -> Messages.translate("claude.line.api");
            case SIGNED_OUT -> Messages.translate("claude.line.out");
            case NOT_INSTALLED -> Messages.translate("claude.line.missing");
            case UNKNOWN -> Messages.translate("claude.line.unknown");
        };
    }

    /** 设置页账户卡的句子：订阅时带上计划名，其余同 {@link #statusLine}。 */
    public static String accountLine(ClaudeAuth.AuthInfo account) {
        // Only SUBSCRIPTION gets settings-specific keys; every other state, and a null account,
        // falls through to the shorter status line.
        if (account != null && account.state() == ClaudeAuth.AuthState.SUBSCRIPTION) {
            if (account.plan() == null) {
                return Messages.translate("settings.account.okPlain");
            }
            // The null-plan check above must stay first, because planName needs a non-null plan.
            return "free".equals(account.plan())
                    ? Messages.translate("settings.account.free")
                    : Messages.translate("settings.account.ok", planName(account.plan()));
        }
        return statusLine(account);
    }

    private static String planLine(String plan) {
        if (plan == null) {
            return Messages.translate("claude.line.okPlain");
        }
        // 免费计划有单独的句子，不套用计划名。
        return "free".equals(plan)
                ? Messages.translate("claude.line.free")
                : Messages.translate("claude.line.ok", planName(plan));
    }

    /** 计划名：已知档位走本地化，其余原样首字母大写。 */
    private static String planName(String plan) {
        // Known tiers map to localized names; any other plan keeps its text with the first letter
        // upper-cased, e.g. "scale" becomes "Scale". Callers must pass a non-empty plan, and both
        // callers rule out null first.
        return switch (plan) {
            case "pro" -> Messages.translate("claude.plan.pro");
            case "max" -> Messages.translate("claude.plan.max");
            case "team" -> Messages.translate("claude.plan.team");
            case "enterprise" -> Messages.translate("claude.plan.enterprise");
            default -> plan.substring(0, 1).toUpperCase(Locale.ROOT) + plan.substring(1);
        };
    }

    /** 不能使用时的提示；account 为 null、付费订阅或状态未知时返回 null。 */
    public static String signInHint(ClaudeAuth.AuthInfo account) {
        // UNKNOWN is filtered out here so that no hint shows while the state can't be told. Any
        // SUBSCRIPTION that reaches the switch is therefore a free plan, which is why it maps to
        // the free-plan sentence.
        if (account == null || isPaidPlan(account) || account.state() == ClaudeAuth.AuthState.UNKNOWN) {
            return null;
        }
        return switch (account.state()) {
            case SIGNED_OUT -> Messages.translate("msg.signIn");
            case SUBSCRIPTION -> Messages.translate("claude.say.free");
            case API_KEY -> Messages.translate("claude.say.api");
            case NOT_INSTALLED -> Messages.translate("msg.cliMissing");
            // Reached only by UNKNOWN, which the guard has already returned for; it keeps the
            // switch total.
            default -> null;
        };
    }

    /** current 为付费订阅时返回 other 的 {@link #signInHint}，否则 null。 */
    public static String hintFor(ClaudeAuth.AuthInfo current, ClaudeAuth.AuthInfo other) {
        // Shows another account's problem only while the current one is paid. For example, a
        // current "pro" subscription with a SIGNED_OUT other gives the sign-in sentence, but a
        // free or null current gives null whatever other is.
        return isPaidPlan(current) ? signInHint(other) : null;
    }

    public static String signedInMessage(ClaudeAuth.AuthInfo account) {
        // The sentence is built with accountLine, so a finished sign-in reads the same as the
        // settings card.
        return Messages.translate("claude.signin.done", accountLine(account));
    }

    public static String codeSentMessage() {
        return Messages.translate("claude.signin.codeSent");
    }

    public static String startingMessage() {
        return Messages.translate("claude.signin.starting");
    }

    public static String waitingMessage() {
        return Messages.translate("claude.signin.waiting");
    }

    public static String codePrompt() {
        return Messages.translate("claude.signin.code");
    }

    /** 登录失败的原因到面向玩家的句子。 */
    public static String failureMessage(ClaudeLogin.LoginFailure failure) {
        // Exhaustive over LoginFailure; NOT_INSTALLED reuses the same CLI-missing sentence that
        // signInHint gives.
        return switch (failure) {
            case NOT_INSTALLED -> Messages.translate("msg.cliMissing");
            case NOT_STARTED -> Messages.translate("claude.signin.fail.notStarted");
            case REFUSED -> Messages.translate("claude.signin.fail.refused");
            case TIMED_OUT -> Messages.translate("claude.signin.fail.timeout");
            case NOT_SIGNED_IN -> Messages.translate("claude.signin.fail.notSignedIn");
        };
    }
}
