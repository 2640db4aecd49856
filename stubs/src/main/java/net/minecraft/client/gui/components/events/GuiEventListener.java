// Stand-in for Minecraft's GuiEventListener: input a screen hands to its children, ignored unless overridden;
// only what npcplus calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double x, double y, int button) {
        return false;
    }

    default boolean mouseReleased(double x, double y, int button) {
        return false;
    }

    default boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        return false;
    }

    default boolean mouseScrolled(double x, double y, double dx, double dy) {
        return false;
    }

    default boolean keyPressed(int key, int scan, int modifiers) {
        return false;
    }

    default boolean charTyped(char c, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double x, double y) {
        return false;
    }

    /**
     * Minecraft leaves setFocused and isFocused abstract; these defaults ignore focus and report
     * false.
     */
    default void setFocused(boolean focused) {
    }

    default boolean isFocused() {
        return false;
    }
}
