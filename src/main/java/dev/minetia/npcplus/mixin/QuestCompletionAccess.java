package dev.minetia.npcplus.mixin;

import noppes.npcs.api.handler.data.IQuest;
import noppes.npcs.client.gui.player.GuiQuestCompletion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the quest shown by the completion GUI. */
@Mixin(value = GuiQuestCompletion.class, remap = false)
public interface QuestCompletionAccess { @Accessor("quest") IQuest npcplus$quest(); }
