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

    // Translated when made, with %s and %1$s filled from the arguments' text.
    static MutableComponent translatable(String key, Object... args) {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        return new MutableComponent(String.format(net.minecraft.locale.Language.getInstance().getOrDefault(key), shown),
                new net.minecraft.network.chat.contents.TranslatableContents(key));
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    default MutableComponent copy() {
        return literal(getString());
    }
}
