/*
 * Turns the CLI auth info and the login flow status into a banner (title, detail, error flag,
 * action buttons) and into a plain action list. A login that is starting, waiting or failed takes
 * priority over the auth state in both methods. Only for any other login state does the auth state
 * decide, and then a null auth gives nothing. For the login cases, actionsFor reuses buildBanner,
 * so the two agree there.
 */
package com.sydetor.tools;

import java.util.List;

public final class ClaudeMenu {
    public static final String SETTINGS_URL = "https://claude.ai/settings";
    public static final String CLAUDE_CODE_URL = "https://claude.com/claude-code";

    public enum Action {
        SIGN_IN,
        CANCEL,
        REOPEN_PAGE,
        HOW_TO_INSTALL,
        MY_ACCOUNT
    }

    /**
     * bad marks the banner as an error or warning. title and detail may be null, while every
     * banner built here gets a non-null actions list from List.of.
     */
    public record Banner(String title, String detail, boolean bad, List<Action> actions) {
        static final Banner EMPTY = new Banner(null, null, false, List.of());

        /**
         * A banner with no title but with actions still counts as content, so a signed-out state
         * shows just a sign-in button. A detail on its own does not count.
         */
        public boolean hasContent() {
            return title != null || !actions.isEmpty();
        }
    }

    private ClaudeMenu() {}

    public static Banner buildBanner(ClaudeAuth.AuthInfo auth, ClaudeLogin.LoginStatus login) {
        return switch (login.state()) {
            case STARTING -> new Banner(AccountMessages.startingMessage(), null, false, List.of(Action.CANCEL));
            // Reopening the page is offered only when the login carries a URL to reopen. Cancel is
            // offered in either case.
            case WAITING -> new Banner(AccountMessages.waitingMessage(), AccountMessages.codePrompt(), false, login.url() != null
                ? List.of(Action.REOPEN_PAGE, Action.CANCEL)
                : List.of(Action.CANCEL));
            // A failure caused by the missing CLI points to install help. Any other failure offers
            // another sign-in attempt.
            case FAILED -> {
                ClaudeLogin.LoginFailure failure = login.failure();
                yield new Banner(
                    AccountMessages.failureMessage(failure),
                    null,
                    true,
                    failure == ClaudeLogin.LoginFailure.NOT_INSTALLED
                        ? List.of(Action.HOW_TO_INSTALL)
                        : List.of(Action.SIGN_IN)
                );
            }
            default -> {
                if (auth == null) {
                    yield Banner.EMPTY;
                }
                yield switch (auth.state()) {
                    case SIGNED_OUT -> new Banner(null, null, false, List.of(Action.SIGN_IN));
                    case NOT_INSTALLED -> new Banner(null, null, false, List.of(Action.HOW_TO_INSTALL));
                    case API_KEY -> new Banner(Messages.translate("claude.say.api"), null, true, List.of());
                    // Only the plan id "free" raises a warning with an account link. Other plans,
                    // and a null plan, show no banner.
                    case SUBSCRIPTION -> "free".equals(auth.plan())
                        ? new Banner(Messages.translate("claude.say.free"), null, true, List.of(Action.MY_ACCOUNT))
                        : Banner.EMPTY;
                    case UNKNOWN -> Banner.EMPTY;
                };
            }
        };
    }

    /**
     * For a subscription this always lists the account action, whatever the plan, whereas
     * buildBanner shows it only for the free plan. API_KEY gets a warning banner there but no
     * actions here.
     */
    public static List<Action> actionsFor(ClaudeAuth.AuthInfo auth, ClaudeLogin.LoginStatus login) {
        ClaudeLogin.LoginState state = login.state();
        if (state == ClaudeLogin.LoginState.STARTING
                || state == ClaudeLogin.LoginState.WAITING
                || state == ClaudeLogin.LoginState.FAILED) {
            return buildBanner(auth, login).actions();
        }
        if (auth == null) {
            return List.of();
        }
        return switch (auth.state()) {
            case SIGNED_OUT -> List.of(Action.SIGN_IN);
            case NOT_INSTALLED -> List.of(Action.HOW_TO_INSTALL);
            case SUBSCRIPTION -> List.of(Action.MY_ACCOUNT);
            case API_KEY, UNKNOWN -> List.of();
        };
    }
}
