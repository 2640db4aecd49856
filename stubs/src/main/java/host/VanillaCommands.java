// The host's plain versions of the vanilla commands the console uses: summon, say, kill, data get entity,
// give, recipe give, item replace, tp, enchant, place structure, op and deop.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;

public final class VanillaCommands {
    private VanillaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity and position", StringArgumentType.greedyString()).executes(c -> {
                    String[] args = StringArgumentType.getString(c, "entity and position").strip().split("\\s+", 2);
                    // Anything after the position, such as the NBT vanilla summon accepts, makes
                    // more than three parts and fails as incomplete.
                    return summon(c.getSource(), args[0], args.length > 1 ? position(c.getSource(), args[1]) : c.getSource().getPosition());
                })));
        dispatcher.register(Commands.literal("say").requires(s -> s.hasPermission(2))
                .then(Commands.argument("message", StringArgumentType.greedyString()).executes(c -> {
                    c.getSource().getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                            "[" + c.getSource().getTextName() + "] " + StringArgumentType.getString(c, "message")), false);
                    return 1;
                })));
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .executes(c -> kill(c.getSource().getEntityOrException()))
                .then(Commands.argument("targets", EntityArgument.entities()).executes(c -> {
                    // Returns 1 however many targets die, where vanilla kill returns the number of
                    // entities killed.
                    for (Entity e : EntityArgument.getEntities(c, "targets")) kill(e);
                    return 1;
                })));
        dispatcher.register(Commands.literal("data").requires(s -> s.hasPermission(2))
                .then(Commands.literal("get").then(Commands.literal("entity")
                        .then(Commands.argument("target", EntityArgument.entity()).executes(c -> {
                            Entity e = EntityArgument.getEntity(c, "target");
                            Log.info(e.getName().getString() + " has the following entity data: " + e.saveWithoutId(new CompoundTag()));
                            return 1;
                        })))));
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item and count", StringArgumentType.greedyString()).executes(c -> {
                            String[] args = StringArgumentType.getString(c, "item and count").strip().split("\\s+");
                            Item item = item(args[0]);
                            int count = args.length > 1 ? Integer.parseInt(args[1]) : 1;
                            for (Entity e : EntityArgument.getEntities(c, "targets")) {
                                ItemStack stack = new ItemStack(item, count);
                                if (!((Player) e).getInventory().add(stack)) ((Player) e).drop(stack, false);
                            }
                            return 1;
                        }))));
        dispatcher.register(Commands.literal("recipe").requires(s -> s.hasPermission(2))
                .then(Commands.literal("give").then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("recipe", StringArgumentType.greedyString()).executes(c -> {
                            String name = StringArgumentType.getString(c, "recipe").strip();
                            var recipes = c.getSource().getServer().getRecipeManager().getRecipes().stream()
                                    .filter(r -> name.equals("*") || r.id().equals(ResourceLocation.tryParse(name))).toList();
                            if (recipes.isEmpty()) throw new CommandSyntaxException("Unknown recipe '" + name + "'");
                            // The client's player hears of them as the game's recipe packet would tell it.
                            Minecraft mc = Minecraft.getInstance();
                            for (Entity e : EntityArgument.getEntities(c, "targets"))
                                if (mc.player != null && mc.player.source() == e) mc.getConnection().handleAddOrRemoveRecipes(recipes);
                            // Counts every matched recipe, where vanilla counts only recipes newly
                            // unlocked for each target; no server-side recipe book is changed
                            // here.
                            return recipes.size();
                        })))));
        dispatcher.register(Commands.literal("item").requires(s -> s.hasPermission(2))
                .then(Commands.literal("replace").then(Commands.literal("entity")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .then(Commands.argument("slot with item", StringArgumentType.greedyString()).executes(c -> {
                                    String[] args = StringArgumentType.getString(c, "slot with item").strip().split("\\s+");
                                    // No count is accepted after the item, and only the six slot
                                    // names in slot() are known, unlike vanilla's wider set of
                                    // slots.
                                    if (args.length != 3 || !args[1].equals("with")) throw new CommandSyntaxException("Expected <slot> with <item>");
                                    if (!(EntityArgument.getEntity(c, "target") instanceof LivingEntity living)) {
                                        throw new CommandSyntaxException("Target can't hold items");
                                    }
                                    living.setItemSlot(slot(args[0]), new ItemStack(item(args[2])));
                                    return 1;
                                }))))));
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("position", StringArgumentType.greedyString()).executes(c -> {
                    Vec3 at = position(c.getSource(), StringArgumentType.getString(c, "position"));
                    // Only the command's own entity moves, and only to a position; vanilla tp also
                    // takes targets and destination entities.
                    c.getSource().getEntityOrException().teleportTo(at.x, at.y, at.z);
                    return 1;
                })));
        dispatcher.register(Commands.literal("enchant").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("enchantment and level", StringArgumentType.greedyString()).executes(c -> {
                            String[] args = StringArgumentType.getString(c, "enchantment and level").strip().split("\\s+");
                            var key = net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENCHANTMENT, ResourceLocation.parse(args[0]));
                            var enchantment = c.getSource().getServer().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).getOrThrow(key);
                            for (Entity e : EntityArgument.getEntities(c, "targets")) {
                                // Applies any enchantment at any level to any held item; vanilla
                                // enchant refuses incompatible items and levels above the maximum.
                                if (e instanceof LivingEntity living && !living.getMainHandItem().isEmpty())
                                    living.getMainHandItem().enchant(enchantment, args.length > 1 ? Integer.parseInt(args[1]) : 1);
                            }
                            return 1;
                        }))));
        dispatcher.register(Commands.literal("place").requires(s -> s.hasPermission(2))
                .then(Commands.literal("structure").then(Commands.argument("structure and position", StringArgumentType.greedyString()).executes(c -> {
                    String[] args = StringArgumentType.getString(c, "structure and position").strip().split("\\s+", 2);
                    return place(c.getSource(), args[0], args.length > 1 ? position(c.getSource(), args[1]) : c.getSource().getPosition());
                }))));
        dispatcher.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> op(c, 4))));
        dispatcher.register(Commands.literal("deop").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> op(c, 0))));
    }

    private static int summon(CommandSourceStack source, String name, Vec3 at) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.tryParse(name);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity entity = type == null ? null : type.create(source.getLevel());
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        entity.setPos(at.x, at.y, at.z);
        source.getLevel().addFreshEntity(entity);
        Log.info("Summoned " + id + " " + entity.getUUID());
        return 1;
    }

    // A structure placed as a placeholder: its start recorded in the chunk at the position and, for a village, the
    // villager who lives there at the start's centre. No blocks are built.
    private static int place(CommandSourceStack source, String name, Vec3 at) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.tryParse(name);
        Structure structure = id == null ? null : BuiltInRegistries.STRUCTURE.get(id);
        if (structure == null) throw new CommandSyntaxException("Unknown structure '" + name + "'");
        int chunkX = (int) Math.floor(at.x) >> 4, chunkZ = (int) Math.floor(at.z) >> 4;
        StructureStart start = structure.start(chunkX, chunkZ);
        source.getLevel().getChunkSource().getChunkNow(chunkX, chunkZ).setStartForStructure(structure, start);
        if (id.getPath().startsWith("village_")) {
            BlockPos center = start.getBoundingBox().getCenter();
            int y = source.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ());
            summon(source, "minecraft:villager", new Vec3(center.getX() + 0.5, y, center.getZ() + 0.5));
        }
        return 1;
    }

    private static Vec3 position(CommandSourceStack source, String text) throws CommandSyntaxException {
        String[] parts = text.strip().split("\\s+");
        if (parts.length != 3) throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        Vec3 origin = source.getPosition();
        double[] base = {origin.x, origin.y, origin.z};
        double[] out = new double[3];
        try {
            for (int i = 0; i < 3; i++) {
                String p = parts[i];
                // Only absolute and ~ coordinates parse; vanilla also takes ^ local coordinates
                // and centres whole x and z values on the block, so 10 here stays 10.0 where
                // vanilla gives 10.5.
                out[i] = p.startsWith("~") ? base[i] + (p.length() > 1 ? Double.parseDouble(p.substring(1)) : 0)
                        : Double.parseDouble(p);
            }
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected double");
        }
        return new Vec3(out[0], out[1], out[2]);
    }

    private static Item item(String name) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocation.tryParse(name);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new CommandSyntaxException("Unknown item '" + name + "'");
        return BuiltInRegistries.ITEM.get(id);
    }

    private static EquipmentSlot slot(String name) throws CommandSyntaxException {
        return switch (name) {
            case "armor.head" -> EquipmentSlot.HEAD;
            case "armor.chest" -> EquipmentSlot.CHEST;
            case "armor.legs" -> EquipmentSlot.LEGS;
            case "armor.feet" -> EquipmentSlot.FEET;
            case "weapon.mainhand", "weapon" -> EquipmentSlot.MAINHAND;
            case "weapon.offhand" -> EquipmentSlot.OFFHAND;
            default -> throw new CommandSyntaxException("Unknown slot '" + name + "'");
        };
    }

    private static int kill(Entity entity) {
        entity.kill();
        return 1;
    }

    private static int op(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        var player = EntityArgument.getPlayer(c, "player");
        c.getSource().getServer().getPlayerList().op(player.getUUID(), level);
        return 1;
    }
}
