/*
 * Decides which chunks carry this queue's region tickets and reports whether a requested chunk is
 * loaded. ready is the entry point: it refreshes tickets, holds the asked chunk, and drops tickets
 * on every other held chunk unless it is pinned. A chunk that is still missing becomes the pending
 * one, and its ticket is renewed after a timeout. pinHouse and pinArea add chunks to the pinned
 * set. unpinHouse empties that set, but the tickets stay until the next ready call releases them,
 * while releaseAll drops everything.
 */
package dev.minetia.npcplus.world;

import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.story.CampaignState;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Requests the chunks that construction needs, keeps their region tickets alive
 * while the server loads them, and reports when the terrain is ready.
 */
public final class VillageChunkQueue {
    /**
     * Measured in game ticks, which is one minute at the normal 20 ticks per second.
     */
    private static final long RETRY_TICKS = 1200L;
    /**
     * The third argument is the ticket lifetime in ticks, so refresh re-adding every 20 ticks
     * keeps held tickets from expiring.
     */
    private static final TicketType<ChunkPos> TYPE = TicketType.create(
            "npcplus_village", Comparator.comparingLong(ChunkPos::toLong), 100);
    private static final TicketType<ChunkPos> DETAILS = TicketType.create(
            "npcplus_adventure", Comparator.comparingLong(ChunkPos::toLong), 100);
    private static final TicketType<ChunkPos> GROVE = TicketType.create(
            "npcplus_grove", Comparator.comparingLong(ChunkPos::toLong), 100);
    private static final TicketType<ChunkPos> DISTRICT = TicketType.create(
            "npcplus_rescue_district", Comparator.comparingLong(ChunkPos::toLong), 100);
    private static final TicketType<ChunkPos> RESCUE_SETTLEMENT = TicketType.create(
            "npcplus_rescue_settlement", Comparator.comparingLong(ChunkPos::toLong), 100);
    private final TicketType<ChunkPos> ticketType;
    private final ServerLevel level;
    /**
     * Chunks that currently carry a ticket of this type; pinned is the subset that releaseOther
     * must not drop.
     */
    private final Set<ChunkPos> held = new HashSet<>();
    private final Set<ChunkPos> pinned = new HashSet<>();
    /**
     * The missing chunk being waited on, with requested holding the game time its wait began.
     */
    private ChunkPos pending;
    private long lastRefresh = Long.MIN_VALUE;
    private long requested;
    /**
     * Same-tick cache: repeated ready calls for one loaded chunk within a tick return true without
     * touching the cache or tickets.
     */
    private long lastReadyTick = -1;
    private ChunkPos lastReady;

    public VillageChunkQueue(ServerLevel level) { this(level, false); }
    public VillageChunkQueue(ServerLevel level, boolean details) {
        this(level, details ? DETAILS : TYPE);
    }

    private VillageChunkQueue(ServerLevel level, TicketType<ChunkPos> type) {
        this.level = level;
        this.ticketType = type;
    }

    public static VillageChunkQueue rescueSettlement(ServerLevel level) {
        return new VillageChunkQueue(level, RESCUE_SETTLEMENT);
    }

    public static VillageChunkQueue district(ServerLevel level) {
        return new VillageChunkQueue(level, DISTRICT);
    }

    public static VillageChunkQueue grove(ServerLevel level) { return new VillageChunkQueue(level, GROVE); }

    public boolean ready(int x, int z) {
        refresh();
        ChunkPos pos = new ChunkPos(x >> 4, z >> 4);
        ServerChunkCache cache = level.getChunkSource();
        if (pos.equals(lastReady) && lastReadyTick == level.getGameTime()) return true;
        if (cache.getChunkNow(pos.x, pos.z) != null) {
            if (pos.equals(pending)) pending = null;
            hold(pos);
            // Only one unpinned chunk is ticketed at a time, so alternating between two chunks
            // releases and re-adds tickets on each call.
            releaseOther(pos);
            lastReady = pos;
            lastReadyTick = level.getGameTime();
            return true;
        }
        // The wait clock restarts only when a different chunk becomes pending, so repeated calls
        // for the same chunk do not delay the retry.
        if (pending == null || !pending.equals(pos)) {
            pending = pos;
            requested = level.getGameTime();
        }
        hold(pos);
        releaseOther(pos);

        // If the chunk is still missing after a while, renew the ticket and keep waiting.
        if (level.getGameTime() - requested >= RETRY_TICKS) {
            cache.removeRegionTicket(ticketType, pos, 0, pos);
            cache.addRegionTicket(ticketType, pos, 0, pos);
            requested = level.getGameTime();
            LogUtils.getLogger().warn(
                    "[npcplus] El terreno del chunk {}, {} sigue pendiente; se renueva la solicitud sin reiniciar la misión",
                    pos.x, pos.z);
        }
        return false;
    }

    /**
     * Pins every chunk covered by the site plus a one-block margin, so they stay
     * loaded; returns true once all of them are ready.
     */
    public boolean pinHouse(CampaignState.Site site) {
        // Covers x-1 through x+width; for x=30 and width=4 that is cx from 29>>4=1 to 34>>4=2.
        for (int cx = (site.x() - 1) >> 4; cx <= (site.x() + site.width()) >> 4; cx++)
            for (int cz = (site.z() - 1) >> 4; cz <= (site.z() + site.depth()) >> 4; cz++) {
                ChunkPos pos = new ChunkPos(cx, cz);
                pinned.add(pos);
                hold(pos);
                // Stops at the first chunk that is not loaded; the chunks already added to pinned
                // keep their tickets when ready releases the others.
                if (!ready(cx * 16, cz * 16)) return false;
            }
        return true;
    }

    /**
     * Unlike pinHouse there is no margin: the range runs from x to x+width-1.
     */
    public boolean pinArea(int x, int z, int width, int depth) {
        for (int cx = x >> 4; cx <= (x + width - 1) >> 4; cx++)
            for (int cz = z >> 4; cz <= (z + depth - 1) >> 4; cz++) {
                ChunkPos pos = new ChunkPos(cx, cz);
                pinned.add(pos);
                hold(pos);
                if (!ready(cx * 16, cz * 16)) return false;
            }
        return true;
    }

    /**
     * Re-adds the region tickets of all held chunks so they don't expire,
     * at most once every 20 ticks.
     */
    public void refresh() {
        long now = level.getGameTime();
        // Long.MIN_VALUE marks that refresh has never run, so the first call always re-adds the
        // tickets.
        if (lastRefresh != Long.MIN_VALUE && now - lastRefresh < 20) return;
        lastRefresh = now;
        for (ChunkPos pos : held) level.getChunkSource().addRegionTicket(ticketType, pos, 0, pos);
    }

    private void hold(ChunkPos pos) {
        // Set.add returns false for a chunk already held, so its ticket is added here only once.
        if (held.add(pos)) level.getChunkSource().addRegionTicket(ticketType, pos, 0, pos);
    }

    public void unpinHouse() {
        pinned.clear();
    }

    /** Releases every held chunk except the one to keep and the pinned ones. */
    private void releaseOther(ChunkPos keep) {
        // Iterates over a copy because entries are removed from held inside the loop.
        for (ChunkPos pos : List.copyOf(held)) {
            if (pos.equals(keep) || pinned.contains(pos)) continue;
            level.getChunkSource().removeRegionTicket(ticketType, pos, 0, pos);
            held.remove(pos);
        }
    }

    /**
     * Resets every field to its initial value, so a reused queue starts as if new.
     */
    public void releaseAll() {
        for (ChunkPos pos : held) level.getChunkSource().removeRegionTicket(ticketType, pos, 0, pos);
        held.clear();
        pinned.clear();
        pending = null;
        lastReady = null;
        lastReadyTick = -1;
        lastRefresh = Long.MIN_VALUE;
    }
}
