// Stand-in for NeoForge's ItemEntityPickupEvent: fired before a player picks up an item entity.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public static class Pre extends ItemEntityPickupEvent {
        public Pre(Player player, ItemEntity item) {
            super(player, item);
        }
    }
}
