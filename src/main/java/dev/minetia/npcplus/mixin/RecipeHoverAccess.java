package dev.minetia.npcplus.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the screen's hovered slot. */
@Mixin(value = AbstractContainerScreen.class, remap = false)
public interface RecipeHoverAccess { @Accessor("hoveredSlot") Slot npcplus$hoveredSlot(); }
