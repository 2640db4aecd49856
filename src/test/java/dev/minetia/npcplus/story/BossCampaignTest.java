package dev.minetia.npcplus.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import host.Host;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import noppes.npcs.controllers.data.PlayerData;

import org.junit.jupiter.api.Test;

/** Moro's boss missions: relics taken and kept (C6), treasure maps (E7). */
class BossCampaignTest extends HostTest {
    private static CampaignState state() {
        return CampaignSavedData.get(Host.server()).state();
    }

    private static boolean active(int quest) {
        return PlayerData.get(Host.player()).questData.activeQuests.containsKey(quest);
    }

    private static int held(String item) {
        int n = 0;
        for (int i = 0; i < Host.player().getInventory().getContainerSize(); i++) {
            ItemStack stack = Host.player().getInventory().getItem(i);
            if (stack.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)))) n += stack.getCount();
        }
        return n;
    }

    /** Moro beside Dev, every quest before the dragon egg's finished in order, and the egg's quest accepted. */
    private static String moroWithEggQuest() {
        run("tick 1", "/cnpcplus npc spawn moro", "/cnpcplus story player Dev flag tier_hierro true");
        for (int id : CampaignSequence.order()) if (id != 710105) run("/noppes quest finish Dev " + id);
        run("/noppes quest start Dev 710105");
        return state().actor("moro").uuid().toString();
    }

    @Test
    void relicIsTakenBesideMoroKeptAndGivenBack() throws Exception {
        String moro = moroWithEggQuest();
        run("use " + moro);
        assertTrue(active(710105));

        run("/give Dev minecraft:dragon_egg 2", "use " + moro);
        assertFalse(active(710105));
        assertTrue(state().worldFlag("moro_relic_710105"));
        assertEquals(1, held("minecraft:dragon_egg"));

        Host.start(world);
        run("/cnpcplus reliquias estado", "/cnpcplus reliquias recuperar huevo", "/cnpcplus reliquias recuperar huevo",
                "/cnpcplus reliquias recuperar corona");
        assertEquals(1, count("[Dev] Dragón del End: entregada"));
        assertEquals(1, count("[Dev] Rey Ogro: falta el mod u objeto"));
        assertEquals(1, count("[Dev] Barco: preparación de equipo"));
        assertEquals(1, held("minecraft:dragon_egg"));
        assertEquals(2, count("[Dev] Moro no guarda ese objeto: todavía no se entregó o ya fue retirado."));
    }
}
