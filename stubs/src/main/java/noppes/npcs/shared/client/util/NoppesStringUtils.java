// Stand-in for CustomNPCs' NoppesStringUtils: a text's @p and @npc replaced by the player's and the NPC's names;
// only what npcplus calls.
package noppes.npcs.shared.client.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class NoppesStringUtils {
    private NoppesStringUtils() {
    }

    public static String formatText(String text, Object... objects) {
        if (text == null) return "";
        for (Object object : objects) {
            if (object instanceof Player player) text = text.replace("@p", player.getScoreboardName());
            else if (object instanceof Entity entity) text = text.replace("@npc", entity.getName().getString());
        }
        return text;
    }
}
