/*
 * Checks how the village is laid out, built and protected on the test host: where a new world
 * spawns by biome, the levelling of plots, the house and later plots, the dirt trail, and the
 * guarding of the house and of named zones. Most tests start the story with /cnpcplus story start,
 * then until ticks the server in rounds of 100 until a condition on CampaignState or on the
 * VillagePlan from VillageSavedData holds. Assertions read overworld blocks by registry path, and
 * flags, variables and structure names from the campaign state. startIn restarts the host in its
 * own directory with a biome setting; the other tests use the world HostTest provides.
 */
package dev.minetia.npcplus.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class VillageTest extends HostTest {
    /**
     * Looks the saved data up on every call, so the lambdas handed to until see the latest state.
     */
    static CampaignState state() {
        return CampaignSavedData.get(Host.server()).state();
    }

    /**
     * Gives the registry path without its namespace, for example "oak_planks" for
     * minecraft:oak_planks.
     */
    static String block(int x, int y, int z) {
        return BuiltInRegistries.BLOCK.getKey(Host.server().overworld().getBlockState(new BlockPos(x, y, z)).getBlock()).getPath();
    }

    /** Starts a new world whose biomes the host reads from host.biomes. */
    void startIn(String biomes) throws Exception {
        System.setProperty("host.biomes", biomes);
        try {
            // Each biome spec gets its own world directory, with every non-word character turned
            // into an underscore, so "minecraft:taiga" becomes "minecraft_taiga".
            Host.start(world.resolve(biomes.replaceAll("\\W", "_")));
        } finally {
            // Cleared in finally so that later starts do not inherit this setting, even when start
            // throws.
            System.clearProperty("host.biomes");
        }
    }

    /** Ticks (at most 30000) until the condition holds; the village works to a time budget per tick. */
    static void until(BooleanSupplier done) {
        // The condition is checked before each round of 100 ticks, so a condition that already
        // holds ticks nothing. After 300 rounds the loop just stops, which is why callers assert
        // again afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) run("tick 100");
    }

    /**
     * Returns once stage 1 of the house is recorded and the plan is terminal. The tests treat the
     * returned site's x, y, z as the origin of the house and width and depth as its extent.
     */
    static CampaignState.Site settle() {
        run("/cnpcplus story start");
        until(() -> state().structures().contains("moro_house_stage_1") && VillageSavedData.get(Host.server()).plan.terminal());
        return state().settlement();
    }

    @Test
    void aNewWorldInADesertSpawnsOnThePlainsBeyondIt() throws Exception {
        // The desert covers the given box, and the test expects the spawn to be moved onto plains
        // outside it.
        startIn("minecraft:desert@-200,-200,200,200");
        BlockPos spawn = Host.server().overworld().getSharedSpawnPos();
        assertEquals("minecraft:plains", CampaignBiomeSites.id(Host.server().overworld().getBiome(spawn)));
        // Without plains in reach the vanilla spawn stays.
        startIn("minecraft:desert");
        // Only X is checked here; 0 is the value the test expects from an unmoved spawn.
        assertEquals(0, Host.server().overworld().getSharedSpawnPos().getX());
    }

    @Test
    void theVillageSiteIsFlattenedButKeepsDevsBlock() {
        run("/cnpcplus story start", "tick 1");
        VillagePlan plan = VillageSavedData.get(Host.server()).plan;
        // The plot farthest from the spawn (the plan levels plots flat; the trail comes from the spawn's side).
        int x = plan.anchorX, z = plan.anchorZ;
        // Candidate plots lie 32 blocks east or west or 36 north or south of the anchor, and the
        // loop keeps whichever lies farthest from the spawn, starting from the anchor itself. With
        // the spawn at (0,0) and the anchor at (100,0), east gives 132, which beats 100, west
        // gives 68 and north or south give about 106, so x ends at 132 and z at 0.
        for (int[] o : new int[][]{{32, 0}, {-32, 0}, {0, 36}, {0, -36}})
            if (Math.hypot(plan.anchorX + o[0] - plan.spawnX, plan.anchorZ + o[1] - plan.spawnZ) > Math.hypot(x - plan.spawnX, z - plan.spawnZ)) {
                x = plan.anchorX + o[0];
                z = plan.anchorZ + o[1];
            }
        // The first block is placed through the player command, while the one 8 blocks east is set
        // directly by the server. After levelling, only the player's block is expected to remain.
        run("place " + x + " 65 " + z + " minecraft:dirt");
        // Flag 3 is the usual neighbour update plus client update.
        Host.server().overworld().setBlock(new BlockPos(x + 8, 65, z), Blocks.DIRT.defaultBlockState(), 3);
        until(() -> plan.terminal());
        assertEquals(VillagePlan.Stage.COMPLETE, plan.stage);
        assertTrue(state().worldFlag("pueblo_aplanado"));
        assertEquals("dirt", block(x, 65, z));
        assertEquals("air", block(x + 8, 65, z));
    }

    @Test
    void moroHouseStandsAtTheSiteInTheBiomesWood() throws Exception {
        startIn("minecraft:taiga");
        CampaignState.Site site = settle();
        assertTrue(state().structures().contains("moro_house_stage_1"));
        // In taiga the house is expected in spruce, with planks at the site origin and the door at
        // mid-width, one block up, on the z face.
        assertEquals("spruce_planks", block(site.x(), site.y(), site.z()));
        assertEquals("spruce_door", block(site.x() + site.width() / 2, site.y() + 1, site.z()));
    }

    @Test
    void aChangedHouseFileIsCheckedAndPlacedAsWritten() throws Exception {
        startIn("minecraft:taiga");
        // Reads the house from the test classpath, alters one palette entry and writes it to the
        // world's campaign structure directory, where the story is expected to read it.
        CompoundTag house = NbtIo.readCompressed(VillageTest.class.getResourceAsStream(
                "/assets/npcplus/campaign/structures/moro_house_stage_1.nbt"), NbtAccounter.unlimitedHeap());
        Path file = CampaignStructures.directory(Host.server()).resolve("moro_house_stage_1.nbt");
        Files.createDirectories(file.getParent());
        ListTag palette = house.getList("palette", Tag.TAG_COMPOUND);
        // othermod:marble is not a registered block, so the story is expected to reject the file
        // and set estructura_error. Palette entry 1 is where the door's block comes from, as the
        // cobblestone check below shows.
        palette.getCompound(1).putString("Name", "othermod:marble");
        NbtIo.writeCompressed(house, file);
        run("/cnpcplus story start");
        until(() -> state().worldFlag("estructura_error"));
        assertTrue(state().worldFlag("estructura_error"));
        // A door of cobblestone: known blocks, but no longer the bundled house, so its oak stays.
        palette.getCompound(1).putString("Name", "minecraft:cobblestone");
        NbtIo.writeCompressed(house, file);
        // settle starts the story again on the same world, this time with a file whose blocks all
        // exist.
        CampaignState.Site site = settle();
        assertEquals("oak_planks", block(site.x(), site.y(), site.z()));
        assertEquals("cobblestone", block(site.x() + site.width() / 2, site.y() + 1, site.z()));
    }

    @Test
    void placementSkipsBlocksAlreadyInPlace() {
        settle();
        // The counts below are those the test expects from placing the house through this
        // processor.
        assertTrue(BuiltInRegistries.STRUCTURE_PROCESSOR.containsKey(ResourceLocation.parse("npcplus:skip_unchanged")));
        // The 7x3x7 air inside the 9x5x9 house was air already.
        assertEquals(147, state().worldVariable("settlement_last_blocks_skipped"));
        assertEquals(405 - 147, state().worldVariable("settlement_last_blocks_written"));
    }

    @Test
    void aPlotIsBuiltOnceItsFlagIsSet() {
        CampaignState.Site site = settle();
        run("/cnpcplus story set flag herrero_rescatado true");
        until(() -> state().structures().contains("blacksmith_house"));
        assertTrue(state().structures().contains("blacksmith_house"));
        // The blacksmith's house is expected around a point 32 blocks east of the house centre,
        // less 3 on each axis. With x 100 and width 9 that is 100 + 4 + 32 - 3 = 133.
        assertEquals("oak_planks", block(site.x() + site.width() / 2 + 32 - 3, 64, site.z() + site.depth() / 2 - 3));
        // Only the house and the blacksmith's; the alchemist's plot waits for its own flag.
        assertEquals(2, state().structures().size());
        // The alchemist's plot lies on the spawn's side, where the trail comes in.
        until(() -> state().worldFlag("sendero_moro_listo"));
        run("/cnpcplus story set flag alquimista_rescatado true");
        until(() -> state().structures().contains("alchemist_house"));
        assertEquals("oak_planks", block(site.x() + site.width() / 2 - 32 - 3, 64, site.z() + site.depth() / 2 - 3));
    }

    @Test
    void aDirtPathLeadsFromTheSpawnTowardTheHouse() {
        CampaignState.Site site = settle();
        until(() -> state().worldFlag("sendero_moro_listo"));
        assertTrue(state().worldFlag("sendero_moro_listo"));
        // Scans a box from the origin column to the house centre, with a 6-block margin, at y 64
        // only.
        int paths = 0, cx = site.x() + site.width() / 2, cz = site.z() + site.depth() / 2;
        for (int x = Math.min(0, cx) - 6; x <= Math.max(0, cx) + 6; x++)
            for (int z = Math.min(0, cz) - 6; z <= Math.max(0, cz) + 6; z++) if (block(x, 64, z).equals("dirt_path")) paths++;
        // Three wide over the 48 steps from 76 to 28 blocks before the house (fewer cells on a diagonal).
        assertTrue(paths >= 30, "path blocks: " + paths);
    }

    @Test
    void theHouseWithstandsBreakingPlacingUsePistonsAndExplosions() {
        CampaignState.Site site = settle();
        int x = site.x(), y = site.y(), z = site.z();
        // In turn: break a wall block, place cobblestone inside, use dirt on the wall's north
        // face, push cobblestone at the wall with a piston from the west, and place a door 3 below
        // the origin.
        run("break " + x + " " + (y + 1) + " " + z, "place " + (x + 4) + " " + (y + 2) + " " + (z + 4) + " minecraft:cobblestone",
                "/give Dev minecraft:dirt", "use " + x + " " + (y + 1) + " " + z + " north",
                "place " + (x - 1) + " " + (y + 1) + " " + (z + 4) + " minecraft:cobblestone", "piston " + (x - 2) + " " + (y + 1) + " " + (z + 4) + " east",
                "place " + (x + 4) + " " + (y - 3) + " " + (z + 4) + " minecraft:oak_door");
        // The wall holds, nothing appears inside or in front of the north face, the pushed block
        // stays outside at x-1, and the door under the house is refused, leaving dirt.
        assertEquals("oak_planks", block(x, y + 1, z));
        assertEquals("air", block(x + 4, y + 2, z + 4));
        assertEquals("air", block(x, y + 1, z - 1));
        assertEquals("cobblestone", block(x - 1, y + 1, z + 4));
        assertEquals("dirt", block(x + 4, y - 3, z + 4));
        // A power-3 blast just west of the wall must clear the outside block while leaving the
        // floor planks at x.
        run("explode " + (x - 2) + " " + y + " " + (z + 4) + " 3");
        assertEquals("oak_planks", block(x, y, z + 4));
        assertEquals("air", block(x - 2, y, z + 4));
    }

    @Test
    void aZoneIsProtectedUnlessItsEditorIsEditing() throws Exception {
        // Each zone corner comes from the player's position after the preceding /tp, so the zone
        // spans 10..14 on x and z and 60..70 on y, and the break at its centre is refused.
        run("/tp 10 60 10", "/cnpcplus zona pos1", "/tp 14 70 14", "/cnpcplus zona pos2", "/cnpcplus zona guardar taller", "break 12 64 12");
        assertEquals("grass_block", block(12, 64, 12));
        // While editing, the editor can break blocks and pour lava inside the zone; the lava lands
        // one block up, at y 65.
        run("/cnpcplus zona editar", "break 12 64 12", "/give Dev minecraft:lava_bucket", "use 14 64 12");
        assertEquals("air", block(12, 64, 12));
        // Water poured beside the zone cannot harden its lava.
        run("/cnpcplus zona cerrar", "break 13 64 13", "/item replace entity Dev weapon.mainhand with minecraft:water_bucket", "use 15 64 12",
                "/item replace entity Dev weapon.mainhand with minecraft:wooden_hoe", "use 11 64 11");
        // After cerrar the zone is guarded again, so the break at 13 64 13 and the hoe on 11 64 11
        // are both refused.
        assertEquals("lava", block(14, 65, 12));
        assertEquals("grass_block", block(11, 64, 11));
        run("/cnpcplus zona listar", "/cnpcplus zona eliminar taller", "break 14 64 14");
        // The listing names the house's automatic protection first and then the map of extra
        // zones, which has to include taller.
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev] Casa de Moro: protección automática. Zonas adicionales: {taller=")).count());
        assertEquals(1, count("[Dev] Zona adicional eliminada."));
        assertEquals("grass_block", block(13, 64, 13));
        // With the zone deleted, the break at its corner succeeds.
        assertEquals("air", block(14, 64, 14));
    }

    @Test
    void zoneRulesHoldForBadNamesRestartsAndExplosionsWhileEditing() throws Exception {
        run("/cnpcplus zona guardar taller", "/tp 10 60 10", "/cnpcplus zona pos1", "/cnpcplus zona pos2", "/cnpcplus zona guardar moro");
        // Saving taller before any corners are set and saving under the reserved name moro are
        // both refused.
        assertEquals(2, count("[Dev] Usa pos1 y pos2 en la misma dimensión y un nombre como sotano_moro (moro está reservado)."));
        run("/tp 14 70 14", "/cnpcplus zona pos2", "/cnpcplus zona guardar taller");
        // The zone has to be loaded again after the restart for editar to find it.
        Host.start(world);
        run("/cnpcplus zona editar", "break 12 64 12", "explode 12 64 12 1");
        assertEquals("air", block(12, 64, 12));
        // While editing, the editor's own break goes through but the power-1 blast beside it is
        // still blocked by the zone.
        assertEquals("grass_block", block(13, 64, 12));
    }
}
