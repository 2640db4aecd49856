package dev.minetia.npcplus.map;

import dev.minetia.npcplus.network.MapTeleportPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

/** Server side of the map's "Teletransportar": operators (level 2) only, onto the ground at the marker. */
public final class MarkerTeleport {
    private MarkerTeleport() {
    }

    public static void request(ServerPlayer player, MapTeleportPayload payload) {
        // The client hides the button below level 2; the server checks again.
        if (!player.hasPermissions(2)) return;
        ServerLevel level = player.getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(payload.dimension())));
        if (level == null) return;
        // The first free block above the column's highest motion-blocking block.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, payload.x(), payload.z());
        player.teleportTo(level, payload.x() + 0.5, y, payload.z() + 0.5, player.getYRot(), player.getXRot());
    }
}
