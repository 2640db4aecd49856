/*
 * Carries one model or ability edit from a client to the server and applies it through
 * NpcPlus.model or NpcPlus.ability on the main thread. The codec writes and reads fields in the
 * same fixed order. handle acts only for a player with permission level 2 who is near an NPC in
 * their own level.
 */
package dev.minetia.npcplus;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.entity.EntityCustomNpc;

/**
 * The operation decides what the other fields mean. Operation 0 uses value as the entity id,
 * formOrCooldown as the form, and gait. Operation 1 uses value as the trigger, formOrCooldown as the
 * cooldown and command as the command.
 */
public record SettingsPacket(UUID npc, int operation, String value, int formOrCooldown, int gait, String command)
        implements CustomPacketPayload {
    public static final Type<SettingsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(NpcPlus.ID, "settings"));
    /**
     * Field order in decode must mirror encode exactly; strings are limited to 256 and 1024
     * characters, and longer ones fail to encode or decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SettingsPacket> CODEC = new StreamCodec<>() {
        @Override
        public SettingsPacket decode(RegistryFriendlyByteBuf b) {
            return new SettingsPacket(b.readUUID(), b.readVarInt(), b.readUtf(256),
                    b.readVarInt(), b.readVarInt(), b.readUtf(1024));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, SettingsPacket p) {
            b.writeUUID(p.npc);
            b.writeVarInt(p.operation);
            b.writeUtf(p.value, 256);
            b.writeVarInt(p.formOrCooldown);
            b.writeVarInt(p.gait);
            b.writeUtf(p.command, 1024);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SettingsPacket p, IPayloadContext c) {
        // The lookup and edits are queued onto the main server thread, where entity state may be
        // changed.
        c.enqueueWork(() -> {
            if (!(c.player() instanceof ServerPlayer player) || !player.hasPermissions(2)) return;
            Entity e = player.serverLevel().getEntity(p.npc);
            // 4096 is a squared distance, so the NPC must be within 64 blocks of the sender;
            // otherwise the packet is dropped silently.
            if (!(e instanceof EntityCustomNpc npc) || npc.distanceToSqr(player) > 4096) return;
            try {
                // Operation 0 sends formOrCooldown as the form; operation 1 sends it as the
                // cooldown, which ability clamps.
                if (p.operation == 0) NpcPlus.model(npc, p.value, p.formOrCooldown, p.gait);
                else if (p.operation == 1) NpcPlus.ability(npc, p.value, p.formOrCooldown, p.command);
                else return;
                // Success is shown on the action bar (true), while errors go to chat (false).
                player.displayClientMessage(Component.literal("CustomNPCs Plus: cambios guardados"), true);
            } catch (IllegalArgumentException ex) {
                player.displayClientMessage(Component.literal(ex.getMessage()), false);
            }
        });
    }
}
