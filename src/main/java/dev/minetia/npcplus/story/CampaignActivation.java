/*
 * Decides whether the campaign runs, is started automatically or stays paused, and records the
 * start and pause outcomes as world flags. A world with no campaign data starts. A world that was
 * initialized, paused by hand or already holds campaign data stays paused until enabled.
 */
package dev.minetia.npcplus.story;

public final class CampaignActivation {
    public static final String INITIALIZED = "campaign_initialized";
    public static final String PAUSED = "campaign_manually_paused";
    public static final String ERROR = "campaign_auto_start_error";

    public enum Decision { ACTIVE, START, KEEP_PAUSED }

    private CampaignActivation() {}

    public static Decision decision(CampaignState state) {
        if (state.enabled()) return Decision.ACTIVE;
        if (state.worldFlag(INITIALIZED) || state.worldFlag(PAUSED) || legacyProgress(state)) return Decision.KEEP_PAUSED;
        return Decision.START;
    }

    private static boolean legacyProgress(CampaignState state) {
        if (state.chapter() != 0 || state.settlement() != null
                || !state.actors().isEmpty() || !state.structures().isEmpty()) return true;
        // Any stored data other than the ERROR flag counts as earlier progress, so a failed auto
        // start, which sets only ERROR, does not block later attempts.
        if (state.worldFlags().stream().anyMatch(key -> !key.equals(ERROR))) return true;
        if (state.worldVariables().values().stream().anyMatch(value -> value != 0L)) return true;
        return state.players().values().stream().anyMatch(p -> !p.flags().isEmpty()
                || !p.quests().isEmpty() || !p.advancements().isEmpty() || !p.dimensions().isEmpty()
                || !p.variables().isEmpty() || !p.obtainedItems().isEmpty());
    }

    public static void started(CampaignState state) {
        state.worldFlag(INITIALIZED, true);
        state.worldFlag(PAUSED, false);
        state.worldFlag(ERROR, false);
        state.enabled(true);
    }

    public static void paused(CampaignState state) {
        state.worldFlag(INITIALIZED, true);
        state.worldFlag(PAUSED, true);
        state.enabled(false);
    }
}
