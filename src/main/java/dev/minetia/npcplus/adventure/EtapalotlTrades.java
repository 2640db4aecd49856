/*
 * Keeps one world-wide merchant's offers, trade count, unlocked tier and restock deadline as saved
 * data on the overworld, and serves them through a vanilla merchant screen backed by a single
 * static session. open() turns a second player away while the session's player still has a
 * merchant menu open, restocks uses once the game-time deadline passes, unlocks the offers the
 * trade count has earned and then opens the screen. The Session adapter hands the screen the saved
 * offer list itself, and on each trade it counts the trade, unlocks further tiers and resends the
 * offers. tick() closes the screen when the player leaves the menu, the NPC dies, the two are in
 * different levels or they are more than eight blocks apart. clear() drops the session without
 * closing anything.
 */
package dev.minetia.npcplus.adventure;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.saveddata.SavedData;

import noppes.npcs.entity.EntityCustomNpc;

/** Persists Etapalotl's merchant offers, stock and trust level. Only one player may trade with him at a time;
 *  others are turned away while that player still has the merchant menu open. */
public final class EtapalotlTrades extends SavedData {
    /**
     * Passes no data-fix type, so stored tags are read by load as they are.
     */
    private static final Factory<EtapalotlTrades> FACTORY = new Factory<>(EtapalotlTrades::new, EtapalotlTrades::load, null);
    private MerchantOffers offers = new MerchantOffers();
    private int trades;
    private int tier;
    private long restockAt;
    /**
     * A single process-wide session that is not saved, so only one trading screen is tracked at a
     * time.
     */
    private static Session active;

    public static EtapalotlTrades get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "npcplus_etapalotl_trades");
    }

    private static EtapalotlTrades load(CompoundTag tag, HolderLookup.Provider lookups) {
        // A save written with a higher schema is refused rather than misread; a missing Schema
        // reads as 0 and is accepted.
        if (tag.getInt("Schema") > 1) throw new IllegalStateException("Comercio de una versión más reciente");
        EtapalotlTrades data = new EtapalotlTrades();
        // A negative stored count is clamped to 0, so level() never goes below its lowest band.
        data.trades = Math.max(0, tag.getInt("Trades"));
        data.tier = tag.getInt("Tier");
        data.restockAt = tag.getLong("RestockAt");
        // Offers are decoded with registry access, and getOrThrow aborts loading on malformed
        // data; without the key the list stays empty.
        if (tag.contains("Offers")) data.offers = MerchantOffers.CODEC.parse(lookups.createSerializationContext(NbtOps.INSTANCE), tag.get("Offers")).getOrThrow();
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookups) {
        // Must stay in step with the schema check in load.
        tag.putInt("Schema", 1);
        tag.putInt("Trades", trades);
        tag.putInt("Tier", tier);
        tag.putLong("RestockAt", restockAt);
        tag.put("Offers", MerchantOffers.CODEC.encodeStart(lookups.createSerializationContext(NbtOps.INSTANCE), offers).getOrThrow());
        return tag;
    }

    private int level() {
        // Thresholds 5, 15, 30 and 50 trades; for example 14 trades gives level 2 and 15 gives
        // level 3.
        return trades >= 50 ? 5 : trades >= 30 ? 4 : trades >= 15 ? 3 : trades >= 5 ? 2 : 1;
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        // An id whose item is not registered maps to air, which add() treats as "skip this offer".
        return BuiltInRegistries.ITEM.containsKey(location) ? BuiltInRegistries.ITEM.get(location) : Items.AIR;
    }

    /**
     * Air as secondCost makes a single-cost offer; each offer gives 1 xp and has a price
     * multiplier of 0.
     */
    private void add(Item firstCost, int firstCount, Item secondCost, int secondCount, String result, int amount, int uses) {
        // A missing result item drops only this offer, so a tier can add fewer offers than it
        // lists.
        Item output = item(result); if (output == Items.AIR) return;
        offers.add(new MerchantOffer(new ItemCost(firstCost, firstCount),
            secondCost == Items.AIR ? Optional.empty() : Optional.of(new ItemCost(secondCost, secondCount)),
            new ItemStack(output, amount), uses, 1, 0.0f));
    }

    private void unlock() {
        // Tier rises one step at a time so every skipped tier still adds its offers; for example
        // tier 1 with 16 trades adds tiers 2 and 3. Offers are only appended, never removed.
        while (tier < level()) switch (++tier) {
            case 1 -> { add(Items.STICK, 32, Items.AIR, 0, "minecraft:leather", 1, 6); add(Items.COBBLESTONE, 16, Items.AIR, 0, "minecraft:bread", 4, 8); add(Items.EMERALD, 3, Items.AIR, 0, "minecraft:cooked_beef", 4, 6); }
            case 2 -> { add(Items.LEATHER, 8, Items.COPPER_INGOT, 6, "toughasnails:empty_leather_canteen", 1, 3); add(Items.EMERALD, 2, Items.AIR, 0, "toughasnails:purified_water_bottle", 1, 8); add(Items.IRON_INGOT, 8, Items.EMERALD, 4, "toughasnails:empty_iron_canteen", 1, 2); }
            case 3 -> { add(Items.EMERALD, 2, Items.AIR, 0, "kingsandmonsters:bog_oak_log", 8, 6); add(Items.COAL, 16, Items.AIR, 0, "minecraft:emerald", 1, 4); add(Items.EMERALD, 4, Items.CARROT, 8, "minecraft:golden_carrot", 3, 4); }
            case 4 -> { add(Items.EMERALD, 5, Items.AIR, 0, "minecraft:experience_bottle", 2, 3); add(Items.IRON_INGOT, 12, Items.AIR, 0, "minecraft:lead", 2, 3); add(Items.EMERALD, 4, Items.AIR, 0, "minecraft:blue_ice", 2, 4); }
            case 5 -> { add(Items.DIAMOND, 48, Items.EMERALD, 8, "minecraft:netherite_scrap", 1, 1); add(Items.EMERALD, 8, Items.AIR, 0, "minecraft:diamond", 1, 2); }
        }
        // Marks the data dirty even when no tier was unlocked.
        setDirty();
    }

    public static void open(ServerPlayer player, EntityCustomNpc npc) {
        // Refuses only while a different player is tracked and that player's open container is any
        // merchant menu.
        if (active != null && active.player != player && active.player != null && active.player.containerMenu instanceof MerchantMenu) {
            player.sendSystemMessage(Component.literal("Etapalotl: Un momento, estoy atendiendo a otro viajero."));
            return;
        }
        EtapalotlTrades data = get(player.getServer());
        long gameTime = player.getServer().overworld().getGameTime();
        // The first open only starts the 12000-tick timer, without a restock.
        if (data.restockAt == 0) data.restockAt = gameTime + 12000;
        // Resets uses on every offer and counts the next deadline from now, not from the old
        // deadline.
        if (gameTime >= data.restockAt) { for (MerchantOffer offer : data.offers) offer.resetUses(); data.restockAt = gameTime + 12000; data.setDirty(); }
        data.unlock();
        active = new Session(player, npc, data);
        // The trust level is sent as the villager level shown on the screen.
        active.openTradingScreen(player, Component.literal("Etapalotl · El Mercante"), data.level());
        // Remaining ticks are rounded up to whole minutes (1200 ticks each) with a floor of 1;
        // right after a restock, (12000 + 1199) / 1200 gives 10.
        player.sendSystemMessage(Component.literal("Etapalotl: Confianza " + data.trades + " intercambios · Nivel " + data.level() + "/5. " +
            "Más ofertas a los 5, 15, 30 y 50. Repongo cada 10 minutos de juego; quedan " + Math.max(1, (data.restockAt - gameTime + 1199) / 1200) + " min."));
    }

    public static void tick() {
        // 64 is the squared distance, so the limit is eight blocks.
        if (active != null && active.player != null && (!(active.player.containerMenu instanceof MerchantMenu) || !active.npc.isAlive() ||
                active.player.level() != active.npc.level() || active.player.distanceToSqr(active.npc) > 64)) {
            // The container is closed before the session is dropped.
            active.player.closeContainer();
            active = null;
        }
    }

    public static void clear() { active = null; }

    /** Borrowed shopkeeper state for exactly one open vendor interface. */
    private static final class Session implements Merchant {
        private ServerPlayer player;
        private final EntityCustomNpc npc;
        private final EtapalotlTrades data;

        Session(ServerPlayer player, EntityCustomNpc npc, EtapalotlTrades data) { this.player = player; this.npc = npc; this.data = data; }
        /**
         * A player that is not a ServerPlayer becomes null, which notifyTrade and tick treat as no
         * trader.
         */
        @Override public void setTradingPlayer(Player traded) { player = traded instanceof ServerPlayer serverPlayer ? serverPlayer : null; }
        @Override public Player getTradingPlayer() { return player; }
        /**
         * Returns the saved list itself, so use counts changed during trading are the ones that
         * get saved.
         */
        @Override public MerchantOffers getOffers() { return data.offers; }
        /**
         * Replacement offers are ignored, so the saved list stays the only offer source.
         */
        @Override public void overrideOffers(MerchantOffers offers) {}
        @Override public void notifyTrade(MerchantOffer offer) {
            // Unlocking runs after the count rises, so the trade that reaches a threshold adds the
            // new tier at once.
            offer.increaseUses(); data.trades++; data.unlock(); data.setDirty();
            if (player != null) {
                // Resends the offers to the open menu so use counts and newly unlocked offers
                // appear, with the trade count as xp and no progress bar.
                player.sendMerchantOffers(player.containerMenu.containerId, data.offers, data.level(), data.trades, false, true);
                npc.playSound(SoundEvents.VILLAGER_YES, 1, 0.8f);
            }
        }
        @Override public void notifyTradeUpdated(ItemStack stack) {}
        @Override public int getVillagerXp() { return data.trades; }
        @Override public void overrideXp(int experience) {}
        @Override public boolean showProgressBar() { return false; }
        @Override public boolean canRestock() { return true; }
        @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.VILLAGER_YES; }
        @Override public boolean isClientSide() { return false; }
    }
}
