// Stand-in for Minecraft's DataFixTypes: saved data here is never upgraded, so no type is needed.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
