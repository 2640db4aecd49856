// Stand-in for Minecraft's Component: plain text only, only what npcplus calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    // Literal text has no contents object here.
    default ComponentContents getContents() {
        return null;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    // No language is loaded here, so the key is the shown text, as the game shows a key it cannot translate.
    static MutableComponent translatable(String key) {
        return new MutableComponent(key, new net.minecraft.network.chat.contents.TranslatableContents(key));
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
