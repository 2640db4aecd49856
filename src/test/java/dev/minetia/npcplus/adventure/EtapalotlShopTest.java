/*
 * Tests the merchant shop that opens from an actor's dialog once the rescue is over. Other
 * adventure tests reuse the static helpers here. arrivedBeside replays the whole rescue and
 * returns the named actor, printed searches the captured output anywhere in a line, and openShop
 * uses the actor and presses the shop button. One test trades until the offer runs out and then
 * checks the saved trade data after Host.start. The other walks away during a session and checks
 * that the offer is back at 0/6 after 12000 ticks.
 */
package dev.minetia.npcplus.adventure;

import static dev.minetia.npcplus.adventure.RescueTest.actor;
import static dev.minetia.npcplus.adventure.RescueTest.clearGuards;
import static dev.minetia.npcplus.adventure.RescueTest.prisonBuilt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MerchantMenu;

import org.junit.jupiter.api.Test;

/** Etapalotl's merchant dialog and shop. */
class EtapalotlShopTest extends HostTest {
    /** The prisoners are released and have arrived at Moro's refuge; Dev stands next to the one named. */
    static Entity arrivedBeside(String actor) {
        prisonBuilt();
        clearGuards();
        // The repair takes 2 iron ingots and 1 lever, and the prisoner keyed manujake must be used
        // before the release command. The 400 ticks cover the prisoners' walk to the refuge.
        run("/give @s iron_ingot 2", "/give @s lever 1", "use " + actor("manujake").getUUID(), "tick 2", "/etapalotl liberar", "tick 400");
        Entity npc = actor(actor);
        // The player ends up 2 blocks along Z from the actor, close enough for the later dialog
        // and shop actions.
        run("/tp " + npc.getX() + " " + npc.getY() + " " + (npc.getZ() + 2), "tick 1");
        return npc;
    }

    static boolean printed(String part) {
        return output().stream().anyMatch(l -> l.contains(part));
    }

    static void openShop(Entity etapalotl) {
        run("use " + etapalotl.getUUID(), "tick 2", "press Ver mercancías", "tick 2");
    }

    @Test
    void shopOffersByTrustCountsTradesAndKeepsTheStock() throws Exception {
        Entity etapalotl = arrivedBeside("etapalotl");
        openShop(etapalotl);
        assertTrue(printed("[Dev offers] 3 offers, level 1 | 0: 32 minecraft:stick -> 1 minecraft:leather (0/6)"));
        assertTrue(printed("[Dev] Etapalotl: Confianza 0 intercambios · Nivel 1/5."));
        run("/give Dev stick 64", "/give Dev stick 64", "/give Dev stick 64");
        // Each trade costs 32 sticks, so the 192 sticks given cover exactly six trades, which is
        // the offer's limit of 6 uses.
        for (int i = 0; i < 5; i++) run("trade 0");
        // Five trades reach level 2, whose offers all come from an absent mod.
        assertTrue(printed("[Dev offers] 3 offers, level 2 | 0: 32 minecraft:stick -> 1 minecraft:leather (5/6)"));
        // The sixth trade spends the last use and the seventh is refused, so the saved data
        // afterwards shows 6 trades, tier 2 and 6 uses.
        run("trade 0", "trade 0");
        assertTrue(printed("! Trade 0 is not possible"));
        Host.start(world);
        run("saved npcplus_etapalotl_trades");
        assertTrue(printed("Trades:6,Tier:2"));
        assertTrue(printed("uses:6"));
    }

    @Test
    void sessionEndsWhenDevWalksAwayAndTheStockIsBackTenMinutesLater() {
        Entity etapalotl = arrivedBeside("etapalotl");
        openShop(etapalotl);
        // After one trade the player moves 20 blocks away, and within 20 ticks the merchant menu
        // must close. The 12000-tick wait before reopening is what refills the offer to 0/6, while
        // trust stays at 1. That is why the 0/6 offer line appears twice.
        run("/give @s stick 32", "trade 0", "/tp ~ ~ ~20", "tick 20");
        assertFalse(Host.player().containerMenu instanceof MerchantMenu);
        run("tick 12000", "/tp ~ ~ ~-20");
        openShop(etapalotl);
        assertTrue(printed("[Dev] Etapalotl: Confianza 1 intercambios · Nivel 1/5."));
        assertEquals(2, output().stream().filter(l -> l.startsWith("[Dev offers] 3 offers, level 1 | 0: 32 minecraft:stick -> 1 minecraft:leather (0/6)")).count());
    }
}
