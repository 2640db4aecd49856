// Stand-in for CustomNPCs' NopModelPart: a model part's offset and rotation; only what npcplus calls.
package noppes.npcs.shared.client.model;

public class NopModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;

    public NopModelPart(float y) {
        this.y = y;
    }
}
