// Stand-in for CustomNPCs' DataDisplay: an NPC's name and title; only what npcplus calls.
package noppes.npcs.entity.data;

public class DataDisplay {
    private String name = "";
    private String title = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
