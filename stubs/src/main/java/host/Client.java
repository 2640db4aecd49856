// The host's client lines: keys, the open screen's texts and widgets, clicks, typing and the HUD, driven
// through the stand-in client as a user at the keyboard and mouse would.
package host;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Client {
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259,
            "right", 262, "left", 263, "down", 264, "up", 265, "pageup", 266, "pagedown", 267);

    private Client() {
    }

    /** Runs a client line; false if the word is not one. */
    public static boolean line(String word, String rest) {
        Minecraft mc = Minecraft.getInstance();
        if (word.equals("key")) {
            key(mc, rest);
            return true;
        }
        if (word.equals("title")) {
            mc.setScreen(new TitleScreen());
            return true;
        }
        if (word.equals("hud")) {
            print("hud", mc.hud());
            return true;
        }
        if (word.equals("render")) {
            for (String drawn : mc.levelFrame()) Log.info("[render] " + drawn);
            return true;
        }
        if (!Set.of("screen", "press", "type", "click", "move", "drag", "scroll", "close").contains(word)) return false;
        Screen screen = mc.screen;
        if (screen == null) {
            Log.info("! No screen is open");
            return true;
        }
        String[] args = rest.split(" ");
        int needed = switch (word) {
            case "click", "move" -> 2;
            case "scroll" -> 3;
            case "drag" -> 4;
            default -> 0;
        };
        if (args.length < needed) throw new IllegalArgumentException(word + " needs " + needed + " numbers");
        switch (word) {
            case "screen" -> screen(mc, screen);
            case "press" -> press(mc, screen, rest);
            case "type" -> type(screen, rest);
            case "click" -> {
                int button = args.length > 2 && args[2].equals("right") ? 1 : 0;
                move(mc, args[0], args[1]);
                click(screen, mc.mouseX, mc.mouseY, button);
            }
            case "move" -> move(mc, args[0], args[1]);
            case "drag" -> {
                move(mc, args[0], args[1]);
                double dx = Double.parseDouble(args[2]), dy = Double.parseDouble(args[3]);
                if (!cancelled(new ScreenEvent.MouseButtonPressed.Pre(screen, mc.mouseX, mc.mouseY, 0))) screen.mouseClicked(mc.mouseX, mc.mouseY, 0);
                mc.mouseX += dx;
                mc.mouseY += dy;
                if (!cancelled(new ScreenEvent.MouseDragged.Pre(screen, mc.mouseX, mc.mouseY, 0, dx, dy))) screen.mouseDragged(mc.mouseX, mc.mouseY, 0, dx, dy);
                if (!cancelled(new ScreenEvent.MouseButtonReleased.Pre(screen, mc.mouseX, mc.mouseY, 0))) screen.mouseReleased(mc.mouseX, mc.mouseY, 0);
            }
            case "scroll" -> {
                move(mc, args[0], args[1]);
                double amount = Double.parseDouble(args[2]);
                if (!cancelled(new ScreenEvent.MouseScrolled.Pre(screen, mc.mouseX, mc.mouseY, 0, amount))) screen.mouseScrolled(mc.mouseX, mc.mouseY, 0, amount);
            }
            default -> screen.onClose();
        }
        return true;
    }

    // A key goes to the open screen, or else counts as a click of the key mappings bound to it.
    private static void key(Minecraft mc, String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int code = KEYS.containsKey(lower) ? KEYS.get(lower) : name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : -1;
        if (code < 0) throw new IllegalArgumentException("Unknown key: " + name);
        if (mc.screen != null) key(mc.screen, code);
        else KeyMapping.click(code);
    }

    // Input reaches the screen unless a listener of its NeoForge screen event cancels it, as in the game.
    private static boolean cancelled(ScreenEvent event) {
        return ((ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled();
    }

    private static void key(Screen screen, int code) {
        if (!cancelled(new ScreenEvent.KeyPressed.Pre(screen, code, 0, 0))) screen.keyPressed(code, 0, 0);
    }

    private static void character(Screen screen, char c) {
        if (!cancelled(new ScreenEvent.CharacterTyped.Pre(screen, c, 0))) screen.charTyped(c, 0);
    }

    private static void click(Screen screen, double x, double y, int button) {
        if (!cancelled(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) screen.mouseClicked(x, y, button);
        if (!cancelled(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) screen.mouseReleased(x, y, button);
    }

    // The game draws a frame between moving the mouse and the next input: what is under the mouse is then known.
    private static void move(Minecraft mc, String x, String y) {
        mc.mouseX = Double.parseDouble(x);
        mc.mouseY = Double.parseDouble(y);
        mc.renderScreen();
    }

    private static void screen(Minecraft mc, Screen screen) {
        Log.info("[screen] " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        GuiGraphics frame = mc.renderScreen();
        print("text", frame);
        for (GuiGraphics.Shape s : frame.shapes)
            if (s.kind().startsWith("entity") || s.kind().equals("scissor"))
                Log.info("[" + s.kind() + "] " + s.x1() + "," + s.y1() + " to " + s.x2() + "," + s.y2());
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget w) || !w.visible) continue;
            String kind = w instanceof EditBox ? "field" : "button";
            String label = w instanceof EditBox box ? box.getValue() : w.getMessage().getString();
            Log.info("[" + kind + " " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight()
                    + (w.active ? "" : " off") + "] " + label);
        }
    }

    private static void print(String kind, GuiGraphics g) {
        for (GuiGraphics.Text text : g.texts) if (!text.text().isEmpty()) Log.info("[" + kind + "] " + text.text());
    }

    // Clicks the centre of the widget labelled with the text; a label that starts with it, or was cut short
    // ("Marcador…") of it, does too; else the drawn text with that label.
    private static void press(Minecraft mc, Screen screen, String label) {
        AbstractWidget found = null;
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget w) || !w.visible) continue;
            String shown = w.getMessage().getString();
            if (shown.equals(label)) {
                found = w;
                break;
            }
            if (found == null && (shown.startsWith(label)
                    || shown.endsWith("…") && label.startsWith(shown.substring(0, shown.length() - 1)))) found = w;
        }
        if (found != null) {
            mc.mouseX = found.getX() + found.getWidth() / 2.0;
            mc.mouseY = found.getY() + found.getHeight() / 2.0;
            click(screen, mc.mouseX, mc.mouseY, 0);
            return;
        }
        // A screen that draws its own buttons: the middle of the text drawn with that label.
        for (GuiGraphics.Text text : mc.renderScreen().texts) {
            if (!text.text().equals(label)) continue;
            mc.mouseX = text.x() + mc.font.width(label) / 2.0;
            mc.mouseY = text.y() + 4;
            click(screen, mc.mouseX, mc.mouseY, 0);
            return;
        }
        Log.info("! No widget labelled " + label);
    }

    // Replaces the focused field's text (or the first field's) key by key; a screen without fields gets the keys
    // as they are typed.
    private static void type(Screen screen, String text) {
        if (!(screen.getFocused() instanceof EditBox)) {
            for (GuiEventListener child : screen.children()) {
                if (child instanceof EditBox box) {
                    screen.setFocused(box);
                    break;
                }
            }
        }
        if (screen.getFocused() instanceof EditBox box) while (!box.getValue().isEmpty()) key(screen, 259);
        for (char c : text.toCharArray()) character(screen, c);
    }
}
