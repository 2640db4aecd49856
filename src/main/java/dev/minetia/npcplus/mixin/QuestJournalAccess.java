package dev.minetia.npcplus.mixin;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.client.gui.player.GuiQuestLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the player whose quest log is shown. */
@Mixin(value = GuiQuestLog.class, remap = false)
public interface QuestJournalAccess { @Accessor("player") Player npcplus$player(); }
