// The host's network: a payload goes through its StreamCodec (encode then decode) and reaches the handler
// registered for it, whose enqueued work runs on the receiving side's next tick.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
    }

    private record Context(Player player, MinecraftServer server) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            // Work always runs on the server's executor, even for payloads delivered to the
            // client, where NeoForge queues it on the client's main thread.
            server.execute(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        }
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new HashMap<>();

    private Network() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toServer, boolean toClient, boolean optional) {
        // The optional flag is ignored, whereas NeoForge uses it to let the other end lack this
        // payload.
        if (REGISTERED.putIfAbsent(type.id(), new Registration<>(codec, handler, toServer, toClient)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** Whether a payload channel is registered (both ends run this mod). */
    public static boolean hasChannel(ResourceLocation id) {
        // Only this process's registrations are checked; NeoForge checks what the other end of the
        // connection negotiated.
        return REGISTERED.containsKey(id);
    }

    /** Sends a payload from the client (Dev) to the server. */
    public static void toServer(CustomPacketPayload payload) {
        Registration<?> reg = registration(payload, true);
        deliver(reg, payload, new Context(Host.player(), Host.server()), null);
    }

    /** Sends a payload from the server to the client of the given player. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> reg = registration(payload, false);
        deliver(reg, payload, new Context(null, Host.server()), player.getScoreboardName() + " client");
    }

    private static Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        Registration<?> reg = REGISTERED.get(payload.type().id());
        if (reg == null || (toServer ? !reg.toServer : !reg.toClient)) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for that direction");
        }
        return reg;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> reg, CustomPacketPayload payload, Context context,
            String client) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        reg.codec.encode(buffer, (T) payload);
        T copy = reg.codec.decode(buffer);
        if (client != null) Log.message(client, payload.type().id() + " " + copy);
        reg.handler.handle(copy, context);
    }
}
