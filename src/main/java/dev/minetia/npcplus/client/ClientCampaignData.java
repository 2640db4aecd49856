/*
 * Holds the client's copy of the latest story snapshot and one-shot flags that other client code
 * sets and later consumes. The take methods read and reset a flag in one step, so each request is
 * acted on at most once. The visibility checks read the snapshot's player flags to decide which
 * quests and dialog options show.
 */
package dev.minetia.npcplus.client;

import dev.minetia.npcplus.adventure.RescueStory;
import dev.minetia.npcplus.network.StorySnapshotPayload;
import dev.minetia.npcplus.story.CampaignSequence;

public final class ClientCampaignData {
    private static volatile StorySnapshotPayload snapshot;
    private static volatile int pendingChapter = -1;
    private static volatile boolean pendingRecipeGuide;
    private static volatile boolean pendingStoryIntro;

    private ClientCampaignData() {}

    public static StorySnapshotPayload snapshot() { return snapshot; }

    public static void apply(StorySnapshotPayload next) {
        StorySnapshotPayload previous = snapshot;
        snapshot = next;
        // Queues a chapter only when the story is enabled and either just turned on or changed
        // chapter: previous chapter 2 and next chapter 3 queues 3, an identical resend of 3 queues
        // nothing, and a disabled snapshot never queues.
        if (next.enabled() && (previous == null || !previous.enabled() || previous.chapter() != next.chapter())) {
            pendingChapter = next.chapter();
        }
    }

    public static boolean questVisible(int id) {
        StorySnapshotPayload current = snapshot;
        // A quest is hidden only when the story is enabled, the sequence is ready, the quest is
        // marked as sequenced and it lacks its own visible flag; with no snapshot every quest
        // shows.
        return current == null || !current.enabled() || !current.playerFlags().contains("moro_sequence_ready")
                || !current.playerFlags().contains("moro_sequence_quest:" + id)
                || current.playerFlags().contains("moro_visible_quest:" + id);
    }

    public static boolean dialogOptionVisible(int dialogId) {
        if (dialogId == RescueStory.LEAD) {
            StorySnapshotPayload data = snapshot;
            // Unlike quests, the lead dialog stays hidden until a snapshot has arrived.
            return data != null && (!data.enabled() || data.playerFlags().contains("moro_rescue_offer"));
        }
        int quest = CampaignSequence.questFor(dialogId, -1);
        // Dialogs not tied to a managed quest always show.
        if (quest < 0 || !CampaignSequence.managed(quest)) return true;
        StorySnapshotPayload current = snapshot;
        if (current == null) return false;
        return !current.enabled() || current.playerFlags().contains("moro_sequence_ready")
                && current.playerFlags().contains("moro_offer_quest:" + quest);
    }

    public static int takeChapter() {
        int chapter = pendingChapter;
        pendingChapter = -1;
        return chapter;
    }

    public static void requestRecipeGuide() { pendingRecipeGuide = true; }
    public static boolean takeRecipeGuide() { boolean open = pendingRecipeGuide; pendingRecipeGuide = false; return open; }
    public static void requestStoryIntro() { pendingStoryIntro = true; }
    public static boolean takeStoryIntro() { boolean value = pendingStoryIntro; pendingStoryIntro = false; return value; }
    public static void clear() {
        snapshot = null;
        pendingChapter = -1;
        pendingRecipeGuide = false;
        pendingStoryIntro = false;
    }
}
