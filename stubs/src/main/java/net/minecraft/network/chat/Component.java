// Stand-in for Minecraft's Component: plain text only, only what npcplus calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    // No language is loaded, so a key shows as itself, as the game shows a key it has no translation for.
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    default MutableComponent copy() {
        return literal(getString());
    }
}
