/*
 * Tests the deliveries and companion commands of the actor keyed manujake after the rescue. held
 * adds up every stack of one item in the player's main inventory and is shared with other tests.
 * The first test delivers three orders, by button and by command with one short batch, and checks
 * the experience, the bread and that following is refused. The second test restarts the host with
 * a named owner and drives following, waiting, tool checks and a stone expedition.
 */
package dev.minetia.npcplus.adventure;

import static dev.minetia.npcplus.adventure.EtapalotlShopTest.arrivedBeside;
import static dev.minetia.npcplus.adventure.EtapalotlShopTest.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** ManuJake's menu, deliveries, orders and tool expeditions. */
class ManuJakeTest extends HostTest {
    static int held(net.minecraft.world.item.Item item) {
        int n = 0;
        // Only the main inventory list is scanned, so armor and offhand stacks are not counted.
        for (var stack : Host.player().getInventory().items) if (stack.is(item)) n += stack.getCount();
        return n;
    }

    @Test
    void menuAndTheThreeDeliveriesPayExperienceAndBread() {
        Entity manu = arrivedBeside("manujake");
        int xp = Host.player().totalExperience;
        run("use " + manu.getUUID(), "tick 2");
        assertTrue(printed("Encargo 1/3: necesito 16 troncos de roble"));
        // One of these deliveries is short, and the assertion below expects 8 materials still
        // missing. The three completed orders together pay 90 experience and 9 bread.
        run("/give @s oak_log 16", "press Entregar los materiales del encargo", "tick 2", "/give @s cobblestone 32", "/manujake entregar",
                "/manujake entregar", "/give @s coal 8", "/manujake entregar");
        assertTrue(printed("[Dev] ManuJake: Aún faltan 8 materiales del encargo."));
        assertEquals(90, Host.player().totalExperience - xp);
        assertEquals(9, held(Items.BREAD));
        assertTrue(printed("Terminaste mis tres encargos. Mis expediciones las dirige Jugador_Ejemplo."));
        run("/manujake seguir");
        assertTrue(printed("[Dev] ManuJake: Solo Jugador_Ejemplo puede dirigirme después de terminar sus tres encargos."));
    }

    @Test
    void theOwnerSendsHimOnAToolExpedition() throws Exception {
        // The property is set only around Host.start, so the owner name applies to this restart
        // and does not carry into later tests.
        System.setProperty("npcplus.player", "Jugador_Ejemplo");
        try {
            Host.start(world);
        } finally {
            System.clearProperty("npcplus.player");
        }
        Entity manu = arrivedBeside("manujake");
        // The value 3 matches the three finished orders that following requires. After 60 ticks
        // the companion must be within 4 blocks, which is 16 squared.
        run("/cnpcplus story player @s variable manujake_mission 3", "/manujake seguir", "/tp ~6 ~ ~", "tick 60");
        assertTrue(manu.distanceToSqr(Host.player()) < 16);
        run("/manujake esperar", "/manujake herramienta", "/manujake recolectar piedra");
        assertTrue(printed("ManuJake: ¡Te sigo, Jugador_Ejemplo!"));
        assertTrue(printed("ManuJake: Te espero aquí."));
        assertTrue(printed("ManuJake: Pon un hacha, pico o pala con durabilidad en tu mano."));
        assertTrue(printed("ManuJake: Necesito hacha para madera"));
        // Before this the tool command ran with an empty hand and the stone request had no fitting
        // tool. An efficiency 3 iron pickaxe now lets both commands through.
        run("/give @s iron_pickaxe", "/enchant @s minecraft:efficiency 3", "/manujake herramienta", "/manujake recolectar piedra");
        assertTrue(printed("ManuJake: Salgo a buscar piedra. Estimo 2 minutos"));
        run("tick 600", "/manujake estado", "/manujake regresar", "tick 2", "/manujake devolver", "/manujake recoger");
        assertTrue(printed("ManuJake: Expedición: piedra."));
        assertTrue(printed("ManuJake: ¡He regresado!"));
        int stone = held(Items.COBBLESTONE);
        assertTrue(stone > 0);
        // An iron pickaxe has 250 durability, so remaining durability equal to 250 minus the
        // cobblestone count means one point of wear per block gathered. Slot 0 is expected to hold
        // the pickaxe.
        assertEquals(250 - stone, Host.player().getInventory().items[0].getMaxDamage() - Host.player().getInventory().items[0].getDamageValue());
    }
}
