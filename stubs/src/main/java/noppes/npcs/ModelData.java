// Stand-in for CustomNPCs' ModelData: only what npcplus calls.
package noppes.npcs;

public class ModelData extends ModelDataShared {
}
