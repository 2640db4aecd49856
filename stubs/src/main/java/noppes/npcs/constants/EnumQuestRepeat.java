// Stand-in for CustomNPCs' EnumQuestRepeat: only what npcplus calls and a repeatable quest.
package noppes.npcs.constants;

public enum EnumQuestRepeat {
    NONE,
    REPEATABLE
}
