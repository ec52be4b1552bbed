/*
 * Immutable snapshot of every user setting, with a with-method per component that returns a copy
 * changing just that one. defaults supplies the starting values, and normalized repairs any
 * snapshot into the ranges SettingsStore keeps: a known model, no null enums and a limit from 1 to
 * 100000. SettingsStore builds changes with the with-methods and stores only normalized results.
 */
package com.sydetor.tools;

/**
 * Component order is the constructor argument order repeated by every with-method and by
 * normalized, so adding a setting means updating each of them, along with parse and save.
 */
public record SettingsValues(String model,
        DetailLevel detail,
        LanguageChoice language,
        int limit,
        boolean sounds,
        boolean reduceMotion,
        boolean toolDetails,
        boolean blur,
        boolean animate,
        BuildSpeed buildSpeed,
        VoiceQuality voiceQuality) {
    /**
     * Limit 100000; sounds, tool details, blur and animation on; reduced motion off; each enum at
     * its DEFAULT constant.
     */
    public static SettingsValues defaults() {
        return new SettingsValues("claude-sonnet-5-5", DetailLevel.DEFAULT, LanguageChoice.DEFAULT, 100_000, true,
                false, true, true, true, BuildSpeed.DEFAULT, VoiceQuality.DEFAULT);
    }

    /**
     * with-methods validate nothing; null or out-of-range values survive until normalized runs, as
     * it does in SettingsStore.update.
     */
    public SettingsValues withModel(String value) {
        return new SettingsValues(value, detail, language, limit, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withDetail(DetailLevel value) {
        return new SettingsValues(model, value, language, limit, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withLanguage(LanguageChoice value) {
        return new SettingsValues(model, detail, value, limit, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withLimit(int value) {
        return new SettingsValues(model, detail, language, value, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withSounds(boolean value) {
        return new SettingsValues(model, detail, language, limit, value, reduceMotion, toolDetails, blur, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withReduceMotion(boolean value) {
        return new SettingsValues(model, detail, language, limit, sounds, value, toolDetails, blur, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withToolDetails(boolean value) {
        return new SettingsValues(model, detail, language, limit, sounds, reduceMotion, value, blur, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withBlur(boolean value) {
        return new SettingsValues(model, detail, language, limit, sounds, reduceMotion, toolDetails, value, animate, buildSpeed, voiceQuality);
    }

    public SettingsValues withAnimate(boolean value) {
        return new SettingsValues(model, detail, language, limit, sounds, reduceMotion, toolDetails, blur, value, buildSpeed, voiceQuality);
    }

    public SettingsValues withBuildSpeed(BuildSpeed value) {
        return new SettingsValues(model, detail, language, limit, sounds, reduceMotion, toolDetails, blur, animate, value, voiceQuality);
    }

    public SettingsValues withVoiceQuality(VoiceQuality value) {
        return new SettingsValues(model, detail, language, limit, sounds, reduceMotion, toolDetails, blur, animate, buildSpeed, value);
    }

    /**
     * Limit is clamped to 1..100000, so 0 or -7 become 1 and 250000 becomes 100000, unlike
     * SettingsStore.parse, which maps a limit below 1 to 100000. A null or unrecognised model and
     * any null enum take the default, while booleans pass through.
     */
    SettingsValues normalized() {
        SettingsValues defaults = defaults();
        return new SettingsValues(
                model == null || !Lookup.isKnownModel(model) ? defaults.model : model,
                detail == null ? defaults.detail : detail,
                language == null ? defaults.language : language,
                Math.max(1, Math.min(100_000, limit)),
                sounds,
                reduceMotion,
                toolDetails,
                blur,
                animate,
                buildSpeed == null ? defaults.buildSpeed : buildSpeed,
                voiceQuality == null ? defaults.voiceQuality : voiceQuality
        );
    }

    /**
     * Bean-style getters return the same values as the record accessors; SettingsStore reads
     * through these.
     */
    public String getModel() {
        return model;
    }

    public DetailLevel getDetail() {
        return detail;
    }

    public LanguageChoice getLanguage() {
        return language;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isSounds() {
        return sounds;
    }

    public boolean isReduceMotion() {
        return reduceMotion;
    }

    public boolean isToolDetails() {
        return toolDetails;
    }

    public boolean isBlur() {
        return blur;
    }

    public boolean isAnimate() {
        return animate;
    }

    public BuildSpeed getBuildSpeed() {
        return buildSpeed;
    }

    public VoiceQuality getVoiceQuality() {
        return voiceQuality;
    }
}
