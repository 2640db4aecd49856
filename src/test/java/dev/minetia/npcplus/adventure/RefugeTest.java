/*
 * Starts the campaign and checks two things around the settlement. Zombies cannot appear within a
 * guarded range of the square's center but can at 20 blocks along X. Oak logs stand at Y 70
 * somewhere in the village plan's square.
 */
package dev.minetia.npcplus.adventure;

import static dev.minetia.npcplus.adventure.EtapalotlShopTest.printed;
import static dev.minetia.npcplus.adventure.RescueTest.state;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.VillagePlan;
import dev.minetia.npcplus.world.VillageSavedData;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** No hostile spawns in the square at the settlement; trees around the finished village. */
class RefugeTest extends HostTest {
    @Test
    void noHostileSpawnsInTheSquareAndTreesGrowAroundTheVillage() {
        run("console /cnpcplus story start", "tick 2300");
        CampaignState.Site site = state().settlement();
        int cx = site.x() + site.width() / 2, cz = site.z() + site.depth() / 2;
        // The spawn at 19 blocks on X and the summon at 20 blocks on Z must both fail, and no
        // zombie may be within 30 blocks of the center. Combined with the success at 20 on X, this
        // places the edge between 19 and 20 blocks.
        run("spawn minecraft:zombie " + (cx + 19) + " 65 " + cz, "/summon minecraft:zombie " + cx + " 65 " + (cz - 20));
        assertFalse(printed("Spawned minecraft:zombie"));
        assertTrue(Host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
                new net.minecraft.world.phys.AABB(new BlockPos(cx, 65, cz)).inflate(30)).isEmpty());
        run("spawn minecraft:zombie " + (cx + 20) + " 65 " + cz);
        assertTrue(printed("Spawned minecraft:zombie"));
        VillagePlan plan = VillageSavedData.get(Host.server()).plan;
        int trees = 0;
        for (int x = plan.centerX - plan.radius; x <= plan.centerX + plan.radius; x++)
            for (int z = plan.centerZ - plan.radius; z <= plan.centerZ + plan.radius; z++)
                if (Host.server().overworld().getBlockState(new BlockPos(x, 70, z)).is(Blocks.OAK_LOG)) trees++;
        assertTrue(trees > 0);
    }
}
