/*
 * Tests Moro's boss missions. Relics are handed over at his side, kept across a restart, and
 * retrieved by command; treasure maps are issued once their structure has been located.
 * moroWithEggQuest brings Dev to the dragon egg quest by finishing every earlier quest in campaign
 * order. untilMoroHomeAndRouteFound ticks until the house and the egg's route are ready. stack and
 * held read the main inventory.
 */
package dev.minetia.npcplus.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import java.util.UUID;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapDecorations;
import noppes.npcs.controllers.data.PlayerData;

import org.junit.jupiter.api.Test;

/** Moro's boss missions: relics taken and kept, treasure maps. */
class BossCampaignTest extends HostTest {
    private static CampaignState state() {
        return CampaignSavedData.get(Host.server()).state();
    }

    private static boolean active(int quest) {
        return PlayerData.get(Host.player()).questData.activeQuests.containsKey(quest);
    }

    private static int held(String item) {
        // Only the first matching stack is counted, and a missing item gives EMPTY, whose count is
        // 0.
        return stack(item).getCount();
    }

    private static ItemStack stack(String item) {
        for (ItemStack stack : Host.player().getInventory().items)
            if (stack.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)))) return stack;
        return ItemStack.EMPTY;
    }

    /** Ticks until Moro lives in the placed house and the dragon egg's route is found (the village works to a time budget). */
    static void untilMoroHomeAndRouteFound() {
        // The wait is at most 500 × 20 = 10 000 ticks, until Moro's home is assigned and the
        // 710105 map is ready.
        for (int i = 0; i < 500 && !(state().worldFlag("moro_house_stage_1_home_assigned") && state().worldFlag("boss_map_710105_ready")); i++)
            run("tick 20");
    }

    /** Moro beside Dev, every quest before the dragon egg's finished in order, and the egg's quest accepted. */
    private static String moroWithEggQuest() {
        run("tick 1", "/cnpcplus npc spawn moro", "/cnpcplus story player Dev flag tier_hierro true");
        // Every quest in CampaignSequence.order except 710105 is finished in sequence, so the egg
        // quest becomes the next one allowed.
        for (int id : CampaignSequence.order()) if (id != 710105) run("/noppes quest finish Dev " + id);
        run("/noppes quest start Dev 710105");
        return state().actor("moro").uuid().toString();
    }

    @Test
    void relicIsTakenBesideMoroKeptAndGivenBack() throws Exception {
        String moro = moroWithEggQuest();
        run("use " + moro);
        // Talking to Moro with no relic leaves the quest open.
        assertTrue(active(710105));

        // With two eggs held, accepting the dialog hands one in, completes the quest, and sets the
        // relic flag.
        run("/give Dev minecraft:dragon_egg 2", "use " + moro, "tick 1", "key enter", "tick 1");
        assertFalse(active(710105));
        assertTrue(state().worldFlag("moro_relic_710105"));
        assertEquals(1, held("minecraft:dragon_egg"));

        // Starting again on the same folder checks that the relic record comes from saved state.
        Host.start(world);
        run("/cnpcplus reliquias estado", "/cnpcplus reliquias recuperar huevo", "/cnpcplus reliquias recuperar huevo",
                "/cnpcplus reliquias recuperar corona");
        assertEquals(1, count("[Dev] Dragón del End: entregada"));
        assertEquals(1, count("[Dev] Rey Ogro: falta el mod u objeto"));
        assertEquals(1, count("[Dev] Barco: preparación de equipo"));
        assertEquals(1, held("minecraft:dragon_egg"));
        // Two of the three retrieval commands are refused, and Dev still holds one egg.
        assertEquals(2, count("[Dev] Moro no guarda ese objeto: todavía no se entregó o ya fue retirado."));
    }

    @Test
    void bossMapArrivesBesideMoroOnceTheStructureIsFound() {
        Entity moro = Host.server().overworld().getEntity(UUID.fromString(moroWithEggQuest()));
        run("tick 20");
        assertEquals(1, count("[Dev] Moro: Prepararé un mapa de Dragón del End. Si aún no lo tengo, vuelve a mi lado en un momento."));
        // Right after the quest starts, Moro only promises the map, because the route is not found
        // yet.
        assertEquals(0, held("minecraft:filled_map"));

        untilMoroHomeAndRouteFound();
        // Standing where Moro is lets him hand over the map once the route is ready.
        run("/tp " + moro.getX() + " " + moro.getY() + " " + moro.getZ(), "tick 20");
        assertEquals(1, count("[Dev] Moro: Tu mapa de Dragón del End. La cruz roja marca nuestro destino."));
        ItemStack map = stack("minecraft:filled_map");
        assertEquals("Moro · Dragón del End", map.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(3, map.get(DataComponents.LORE).lines().size());
        MapDecorations.Entry cross = map.get(DataComponents.MAP_DECORATIONS).decorations().get("npcplus_boss");
        // The red cross must sit at the x stored in boss_map_710105_x.
        assertEquals(state().worldVariable("boss_map_710105_x"), (long) cross.x());
        run("tick 40");
        // Forty more ticks beside Moro must not give a second map.
        assertEquals(1, held("minecraft:filled_map"));
    }

    @Test
    void mapCommandsReportReissueAndRetryAndMissingRoutesStayMissing() {
        untilMoroHomeAndRouteFound();
        run("/cnpcplus mapas estado", "/cnpcplus mapas corona", "/cnpcplus mapas huevo");
        // Five routes report that their structure is unavailable in this world.
        assertEquals(5, output().stream().filter(l -> l.endsWith(": estructura no disponible en esta generación")).count());
        assertEquals(1, count("[Dev] Moro aún está buscando esa estructura. Consulta /cnpcplus mapas estado."));
        assertEquals(1, held("minecraft:filled_map"));

        run("/cnpcplus mapas reintentar");
        // reintentar clears the missing flag at once, and the search then sets it again within 40
        // ticks.
        assertFalse(state().worldFlag("boss_map_710100_missing"));
        run("tick 40");
        assertTrue(state().worldFlag("boss_map_710100_missing"));
        // The egg's route, found earlier, stays ready through the retry.
        assertTrue(state().worldFlag("boss_map_710105_ready"));

        // Once Dev is not an operator, the map request gets the wait message and reintentar is
        // refused.
        run("console /deop Dev", "/cnpcplus mapas huevo", "/cnpcplus mapas reintentar");
        assertEquals(1, count("[Dev] Moro te dará este mapa cuando llegues a su misión."));
        assertEquals(1, count("[Dev] Incorrect argument for command"));
    }
}
