// Stand-in for Minecraft's ClickEvent: what clicking a chat text does, only what npcplus calls.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
