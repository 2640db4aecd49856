// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters while focused; only what
// npcplus calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private java.util.function.Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        changed();
    }

    // The responder hears every change of the text.
    public void setResponder(java.util.function.Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    // The hint shows only in an empty field; the stand-in draws no text of its own.
    public void setHint(Component hint) {
    }

    public void setHighlightPos(int position) {
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || c < ' ' || value.length() >= maxLength) return false;
        value += c;
        changed();
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!isFocused() || key != 259 || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        changed();
        return true;
    }
}
