// Stand-in for CustomNPCs' IQuestObjective: one objective of a quest and whether a player finished it; only what
// npcplus calls.
package noppes.npcs.api.handler.data;

import net.minecraft.network.chat.Component;

public interface IQuestObjective {
    boolean isCompleted();

    Component getMCText();
}
