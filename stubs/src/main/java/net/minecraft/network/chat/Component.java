// Stand-in for Minecraft's Component: plain text only, only what npcplus calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    default MutableComponent copy() {
        return literal(getString());
    }
}
