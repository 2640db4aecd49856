// Stand-in for CustomNPCs' EnumQuestCompletion: only what npcplus calls.
package noppes.npcs.constants;

public enum EnumQuestCompletion {
    Npc
}
