// Stand-in for Minecraft's GameNarrator: reads text out (printed as [narrator]) while the narrator option is
// on; the client checks the option as it starts. Only what npcplus calls.
package net.minecraft.client;

import host.Log;
import net.minecraft.network.chat.Component;

public class GameNarrator {
    private final Minecraft minecraft;

    public GameNarrator(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public NarratorStatus getStatus() {
        return minecraft.options.narrator().get();
    }

    public boolean isActive() {
        return getStatus() != NarratorStatus.OFF;
    }

    public void sayNow(Component text) {
        if (isActive()) Log.message("narrator", text.getString());
    }

    public void updateNarratorStatus(NarratorStatus status) {
        minecraft.options.narrator().set(status);
    }

    public void checkStatus(boolean required) {
        if (required && !isActive()) updateNarratorStatus(NarratorStatus.ALL);
    }
}
