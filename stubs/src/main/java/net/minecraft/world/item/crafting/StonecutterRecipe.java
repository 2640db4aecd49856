// Stand-in for Minecraft's StonecutterRecipe: the stonecutter's recipes (the host builds none).
package net.minecraft.world.item.crafting;

public abstract class StonecutterRecipe implements Recipe<Object> {
}
