// Stand-in for Minecraft's MerchantMenu: the open trading screen's menu over a merchant.
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.trading.Merchant;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    public final Component title;

    public MerchantMenu(Merchant trader, Component title) {
        this.trader = trader;
        this.title = title;
    }

    // Host: the player picks an offer and takes its result (the client's click on the result slot): unless the offer
    // is out of stock or the inventory lacks its costs, the costs leave the inventory, the result enters it (dropped
    // if it does not fit) and the merchant is told of the trade.
    public boolean trade(net.minecraft.world.entity.player.Player player, int index) {
        if (index < 0 || index >= trader.getOffers().size() || trader.getOffers().get(index).isOutOfStock()) return false;
        net.minecraft.world.item.trading.MerchantOffer offer = trader.getOffers().get(index);
        var costs = new java.util.ArrayList<net.minecraft.world.item.trading.ItemCost>(java.util.List.of(offer.getItemCostA()));
        offer.getItemCostB().ifPresent(costs::add);
        var inventory = player.getInventory();
        for (var cost : costs) {
            int have = 0;
            for (int i = 0; i < inventory.getContainerSize(); i++) if (inventory.getItem(i).is(cost.item())) have += inventory.getItem(i).getCount();
            if (have < cost.count()) return false;
        }
        for (var cost : costs) {
            int left = cost.count();
            for (int i = 0; i < inventory.getContainerSize() && left > 0; i++) {
                net.minecraft.world.item.ItemStack stack = inventory.getItem(i);
                if (!stack.is(cost.item())) continue;
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
        }
        net.minecraft.world.item.ItemStack result = offer.getResult().copy();
        if (!inventory.add(result)) player.drop(result, false);
        trader.notifyTrade(offer);
        return true;
    }

    @Override
    public void removed(net.minecraft.world.entity.player.Player player) {
        trader.setTradingPlayer(null);
    }
}
