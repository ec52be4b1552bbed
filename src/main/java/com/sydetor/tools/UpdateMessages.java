/*
 * Turns an update status into a translated sentence by choosing a message key for its state or
 * problem and filling it with versions, progress or the problem detail.
 */
package com.sydetor.tools;

/**
 * Texts shown to the user about the state of the updates.
 */
public final class UpdateMessages {

    private UpdateMessages() {}

    /** Describes the given state in the current language. */
    public static String describe(UpdateManager.Status status, Version installed) {
        String language = Messages.getLanguage().getCode();
        // A problem without a known manifest is shown alone, whatever the state; when there is a
        // manifest, the state text is used, and AVAILABLE adds the problem after the headline.
        if (status.getProblem() != null && status.getManifest() == null) {
            return describeProblem(status);
        }
        return switch (status.getState()) {
            // IDLE reads 'not checked' before any check has completed and 'up to date' after one.
            case IDLE -> status.isChecked()
                    ? Messages.translate("update.upToDate", installed)
                    : Messages.translate("update.notChecked");
            case AVAILABLE -> {
                UpdateManifest manifest = status.getManifest();
                String headline = Messages.translate(
                        status.isRequired() ? "update.availableRequired" : "update.available",
                        manifest.getVersion(), installed, manifest.localize(language));
                yield status.getProblem() != null
                        ? headline + " " + describeProblem(status)
                        : headline;
            }
            case DOWNLOADING -> Messages.translate("update.downloading",
                    status.getManifest().getVersion(), status.getProgress());
            case READY -> Messages.translate("update.ready", status.getManifest().getVersion());
        };
    }

    public static String describeProblem(UpdateManager.Status status) {
        return switch (status.getProblem()) {
            case UNREACHABLE -> Messages.translate("update.problem.unreachable");
            case SIGNATURE -> Messages.translate("update.problem.signature");
            case MANIFEST -> Messages.translate("update.problem.manifest");
            case INSTALL -> Messages.translate("update.problem.install",
                    status.getProblemDetail() == null ? "?" : status.getProblemDetail());
        };
    }

    public static String unavailableText() {
        return Messages.translate("update.unavailable");
    }

    /** The notice in the current language. */
    public static String localizeNotice(UpdateManifest.NoticeInfo notice) {
        return notice.localize(Messages.getLanguage().getCode());
    }
}
