// The host: loads the mod, starts an integrated server on a world folder with the player Dev (op 4), and
// takes the console's lines; the run command and the tests drive it the same way.
package host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class Host {
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static File clientDirectory;

    private Host() {
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    /** Loads the mod (once per process) and starts a server on the world folder, with Dev logged in. */
    public static void start(Path world) throws Exception {
        if (server != null) stop();
        Loader.load();
        server = new MinecraftServer(world);
        server.start();
        player = new ServerPlayer(server, server.overworld(), "Dev", UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()));
        server.getPlayerList().op(player.getUUID(), 4);
        server.placeNewPlayer(player, new Vec3(0.5, 65, 0.5));
        Minecraft.getInstance().join(player, clientDirectory());
    }

    public static void stop() {
        if (server == null) return;
        Minecraft.getInstance().leave();
        server.stop();
        server = null;
        player = null;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    /** Runs one console line: a command as Dev or as the console, ticks, or Dev hurting or using an entity. */
    public static void line(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].strip() : "";
        try {
            switch (words[0]) {
                case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
                case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                case "hurt" -> {
                    String[] args = rest.split(" ");
                    float amount = args.length > 1 ? Float.parseFloat(args[1]) : 1.0F;
                    target(args[0]).hurt(new DamageSource(player), amount);
                }
                case "use" -> {
                    Entity target = target(rest);
                    var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
                    if (!event.isCanceled()) target.interact(player, InteractionHand.MAIN_HAND);
                }
                default -> {
                    if (Client.line(words[0], rest)) return;
                    if (!line.startsWith("/")) throw new IllegalArgumentException("Unknown line: " + line);
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                }
            }
        } catch (CommandSyntaxException | IllegalArgumentException e) {
            Log.info("! " + e.getMessage());
        }
    }

    // The client's game directory: -Dnpcplus.gameDir, else one fresh folder per process, as a game keeps one.
    private static File clientDirectory() throws IOException {
        if (clientDirectory == null) {
            String set = System.getProperty("npcplus.gameDir");
            clientDirectory = set != null ? new File(set) : Files.createTempDirectory("npcplus-client").toFile();
        }
        return clientDirectory;
    }

    private static Entity target(String text) throws CommandSyntaxException {
        List<? extends Entity> found = EntityArgument.entity().parse(new StringReader(text)).find(player.createCommandSourceStack());
        return found.get(0);
    }
}
