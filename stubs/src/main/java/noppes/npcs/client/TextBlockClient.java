// Stand-in for CustomNPCs' TextBlockClient: a named block of dialog text split into lines; only what npcplus
// calls.
package noppes.npcs.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class TextBlockClient {
    private final String name;
    public final List<Component> lines = new ArrayList<>();

    public TextBlockClient(String name, String text) {
        this.name = name;
        for (String line : text.split("\n", -1)) lines.add(Component.literal(line));
    }

    public String getName() {
        return name;
    }
}
