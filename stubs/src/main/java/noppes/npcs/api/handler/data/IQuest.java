// Stand-in for CustomNPCs' IQuest: a quest as its scripting API shows it; only what npcplus calls.
package noppes.npcs.api.handler.data;

public interface IQuest {
    int getId();

    String getName();

    String getCompleteText();
}
