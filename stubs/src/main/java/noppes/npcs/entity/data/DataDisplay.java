// Stand-in for CustomNPCs' DataDisplay: an NPC's name and title; only what npcplus calls.
package noppes.npcs.entity.data;

public class DataDisplay {
    private String name = "";
    private String title = "";
    private String skinTexture = "";
    public int skinType;
    private int visible, size = 5, showName;

    public int getVisible() {
        return visible;
    }

    public int getSize() {
        return size;
    }

    public boolean showName() {
        return showName == 0;
    }

    public int getShowName() {
        return showName;
    }

    public void setShowName(int showName) {
        this.showName = showName;
    }

    public void setSkinTexture(String texture) {
        skinTexture = texture;
    }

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
