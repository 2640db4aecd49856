// Stand-in for Minecraft's Merchant: a trader; opening its screen gives the player a merchant menu.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    boolean isClientSide();

    default boolean canRestock() {
        return false;
    }

    /**
     * Unlike the game's method, this also sets the trading player and sends the offers even when
     * the list is empty.
     */
    default void openTradingScreen(Player player, Component title, int level) {
        setTradingPlayer(player);
        OptionalInt id = player.openMenu(new MerchantMenu(this, title));
        if (id.isPresent() && player instanceof net.minecraft.server.level.ServerPlayer server) {
            server.sendMerchantOffers(id.getAsInt(), getOffers(), level, getVillagerXp(), showProgressBar(), canRestock());
        }
    }
}
