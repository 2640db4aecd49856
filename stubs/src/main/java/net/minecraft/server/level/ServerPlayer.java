// Stand-in for Minecraft's ServerPlayer: the player's messages reach the host's output, only what npcplus
// calls.
package net.minecraft.server.level;

import java.util.UUID;

import host.Log;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final net.minecraft.stats.ServerStatsCounter stats = new net.minecraft.stats.ServerStatsCounter();
    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    private int menuId;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID id) {
        super(level, name);
        this.server = server;
        this.uuid = id;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public net.minecraft.stats.ServerStatsCounter getStats() {
        return stats;
    }

    @Override
    public void tick() {
        super.tick();
        stats.increment(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.PLAY_TIME, 1);
    }

    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.inventory.AbstractContainerMenu menu) {
        if (containerMenu != inventoryMenu) closeContainer();
        // Ids count up without bound here, while the real player wraps its counter within 1 to
        // 100.
        menu.containerId = ++menuId;
        containerMenu = menu;
        Log.message(getScoreboardName() + " screen", menu.getClass().getSimpleName());
        return java.util.OptionalInt.of(menu.containerId);
    }

    public void sendMerchantOffers(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level, int xp,
            boolean showProgress, boolean canRestock) {
        StringBuilder list = new StringBuilder(offers.size() + " offers, level " + level);
        for (int i = 0; i < offers.size(); i++) {
            var offer = offers.get(i);
            list.append(" | ").append(i).append(": ").append(offer.getItemCostA().itemStack())
                    .append(offer.getItemCostB().map(b -> " + " + b.itemStack()).orElse("")).append(" -> ").append(offer.getResult())
                    .append(" (").append(offer.getUses()).append("/").append(offer.getMaxUses()).append(")");
        }
        Log.message(getScoreboardName() + " offers", list.toString());
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player, into another level if it is not the current one. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != serverLevel()) {
            serverLevel().removeEntity(this);
            level.addFreshEntity(this);
        }
        teleportTo(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    @Override
    protected int getPermissionLevel() {
        return server.getPlayerList().opLevel(getUUID());
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        Log.message(getScoreboardName(), message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Log.message(actionBar ? getScoreboardName() + " action bar" : getScoreboardName(), message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }
}
