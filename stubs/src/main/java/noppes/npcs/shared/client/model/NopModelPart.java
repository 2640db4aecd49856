// Stand-in for CustomNPCs' NopModelPart: a model part's offset and rotation; only what npcplus calls.
package noppes.npcs.shared.client.model;

public class NopModelPart {
    public float y;
    public float xRot;
    public float yRot;

    public NopModelPart(float y) {
        this.y = y;
    }
}
