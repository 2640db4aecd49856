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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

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
        String name = System.getProperty("npcplus.player", "Dev");
        player = new ServerPlayer(server, server.overworld(), name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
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
                    if (rest.isEmpty()) {
                        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled())
                            player.getMainHandItem().getItem().use(level(), player, InteractionHand.MAIN_HAND);
                        return;
                    }
                    if (rest.matches("-?\\d+ -?\\d+ -?\\d+.*")) {
                        useBlock(rest);
                        return;
                    }
                    Entity target = target(rest);
                    var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
                    if (!event.isCanceled()) target.interact(player, InteractionHand.MAIN_HAND);
                }
                case "trade" -> {
                    if (!(player.containerMenu instanceof MerchantMenu menu)) throw new IllegalArgumentException("No merchant screen is open");
                    if (!menu.trade(player, Integer.parseInt(rest))) Log.info("! Trade " + rest + " is not possible");
                }
                case "spawn" -> {
                    // A natural spawn: the mob's position check first, then the mob joins unless the check failed.
                    String[] args = rest.split(" ");
                    var type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(args[0]));
                    if (type == null || !(type.create(level()) instanceof Mob mob)) throw new IllegalArgumentException("Not a mob: " + args[0]);
                    BlockPos pos = at(rest, 1);
                    mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    var check = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level(), mob.getX(), mob.getY(), mob.getZ()));
                    // A DEFAULT result admits the mob here, while NeoForge in the game then falls
                    // back to the mob's own spawn rules and obstruction check, which this line
                    // skips.
                    if (check.getResult() != MobSpawnEvent.PositionCheck.Result.FAIL && level().addFreshEntity(mob)) Log.info("Spawned " + args[0] + " " + mob.getUUID());
                }
                case "block" -> Log.info(at(rest, 0) + " " + level().getBlockState(at(rest, 0)));
                case "entities" -> {
                    for (Entity e : level().getAllEntities())
                        if (!(e instanceof ServerPlayer)) Log.info(e.getType() + " " + e.getName().getString() + " " + e.getUUID() + " " + e.blockPosition());
                }
                case "saved" -> {
                    server.saveAll();
                    Log.info(rest + " " + NbtIo.readCompressed(server.getWorldPath(LevelResource.ROOT).resolve("data/" + rest + ".dat"), NbtAccounter.unlimitedHeap()));
                }
                case "break" -> {
                    BlockPos pos = at(rest, 0);
                    if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, player)).isCanceled())
                        level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
                case "place" -> {
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(rest.split(" ")[3]));
                    if (block == null) throw new IllegalArgumentException("Unknown block: " + rest.split(" ")[3]);
                    place(at(rest, 0), block);
                }
                case "explode" -> {
                    String[] args = rest.split(" ");
                    BlockPos center = at(rest, 0);
                    int radius = args.length > 3 ? Integer.parseInt(args[3]) : 3;
                    List<BlockPos> affected = new java.util.ArrayList<>();
                    for (int dx = -radius; dx <= radius; dx++) for (int dy = -radius; dy <= radius; dy++) for (int dz = -radius; dz <= radius; dz++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        BlockState state = level().getBlockState(pos);
                        // Unlike an explosion in the game, whose rays are weakened by distance and
                        // blast resistance, this takes every block inside the sphere of the radius
                        // that is not air and lacks FIXED.
                        if (dx * dx + dy * dy + dz * dz <= radius * radius && !state.isAir() && !state.getBlock().has(Block.FIXED)) affected.add(pos);
                    }
                    NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level(), affected));
                    for (BlockPos pos : affected) level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
                case "piston" -> {
                    BlockPos pos = at(rest, 0);
                    Direction facing = Direction.valueOf(rest.split(" ")[3].toUpperCase());
                    if (NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level(), pos, facing, PistonEvent.PistonMoveType.EXTEND)).isCanceled()) return;
                    PistonStructureResolver resolver = new PistonStructureResolver(level(), pos, facing, true);
                    if (!resolver.resolve()) return;
                    for (BlockPos gone : resolver.getToDestroy()) level().setBlock(gone, Blocks.AIR.defaultBlockState(), 3);
                    // Unlike a piston in the game, the pushed blocks land at once with no
                    // moving-block stage, and no piston head fills the cell in front of the
                    // piston.
                    for (BlockPos moved : resolver.getToPush().reversed()) {
                        level().setBlock(moved.relative(facing), level().getBlockState(moved), 3);
                        level().setBlock(moved, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
                default -> {
                    if (Client.line(words[0], rest)) return;
                    if (!line.startsWith("/")) throw new IllegalArgumentException("Unknown line: " + line);
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
                }
            }
        } catch (CommandSyntaxException | IllegalArgumentException | IndexOutOfBoundsException | java.io.IOException e) {
            Log.info("! " + e.getMessage());
        }
    }

    private static ServerLevel level() {
        return player.serverLevel();
    }

    // The block position given by the three words starting at the index.
    private static BlockPos at(String text, int index) {
        String[] words = text.split(" ");
        if (words.length < index + 3) throw new IllegalArgumentException("Expected x y z: " + text);
        return new BlockPos(Integer.parseInt(words[index]), Integer.parseInt(words[index + 1]), Integer.parseInt(words[index + 2]));
    }

    // Dev right-clicks the block at the position (on the face given, or its top) with the item in the main hand: a
    // block item places its block, a water or lava bucket pours, in the free cell next to it, a hoe tills, unless a
    // listener denied the item's use.
    private static void useBlock(String rest) {
        String[] args = rest.split(" ");
        BlockPos pos = at(rest, 0);
        Direction face = args.length > 3 ? Direction.valueOf(args[3].toUpperCase()) : Direction.UP;
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, face));
        Item held = event.getItemStack().getItem();
        if (event.isCanceled() || event.getUseItem() == TriState.FALSE) return;
        // A hoe tills grass or dirt with air above, through NeoForge's tool modification event.
        if (held == Items.WOODEN_HOE && (level().getBlockState(pos).is(Blocks.GRASS_BLOCK) || level().getBlockState(pos).is(Blocks.DIRT))
                && level().getBlockState(pos.above()).isAir()
                && !NeoForge.EVENT_BUS.post(new BlockEvent.BlockToolModificationEvent(level(), pos)).isCanceled())
            level().setBlock(pos, Blocks.FARMLAND.defaultBlockState(), 3);
        // A block item in the game goes into the clicked block itself when that block is
        // replaceable, as tall grass is; here it always goes to the neighbouring cell, and only
        // when that cell is replaceable.
        if (!level().getBlockState(pos.relative(face)).canBeReplaced()) return;
        if (held instanceof BlockItem item) place(pos.relative(face), item.getBlock());
        else if (held == Items.WATER_BUCKET || held == Items.LAVA_BUCKET) pour(pos.relative(face), held == Items.WATER_BUCKET ? Blocks.WATER : Blocks.LAVA);
    }

    // A poured fluid; lava touching water hardens into obsidian unless NeoForge's fluid place event is cancelled.
    private static void pour(BlockPos pos, Block fluid) {
        level().setBlock(pos, fluid.defaultBlockState(), 3);
        for (Direction d : Direction.values()) {
            BlockPos lava = fluid == Blocks.LAVA ? pos : pos.relative(d), water = fluid == Blocks.LAVA ? pos.relative(d) : pos;
            if (level().getBlockState(lava).is(Blocks.LAVA) && level().getBlockState(water).is(Blocks.WATER)
                    && !NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level(), lava)).isCanceled())
                level().setBlock(lava, Blocks.OBSIDIAN.defaultBlockState(), 3);
        }
    }

    // Dev places a block: NeoForge's place event first (over both cells of a two-tall door), then the block unless a
    // listener cancelled it.
    private static void place(BlockPos pos, Block block) {
        boolean door = BuiltInRegistries.BLOCK.getKey(block).getPath().endsWith("_door");
        BlockEvent.EntityPlaceEvent event = door
                ? new BlockEvent.EntityMultiPlaceEvent(List.of(BlockSnapshot.create(level(), pos), BlockSnapshot.create(level(), pos.above())), player)
                : new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(level(), pos), player);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        level().setBlock(pos, door ? block.withProperties(java.util.Map.of("half", "lower")) : block.defaultBlockState(), 3);
        if (door) level().setBlock(pos.above(), block.withProperties(java.util.Map.of("half", "upper")), 3);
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
