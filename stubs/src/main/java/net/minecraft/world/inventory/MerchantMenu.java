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

    @Override
    public void removed(net.minecraft.world.entity.player.Player player) {
        trader.setTradingPlayer(null);
    }
}
