// Stand-in for Minecraft's EntityArgument: a target given as @s, @p, @a, @e, @n[type=<id>], a player name or a UUID;
// only what npcplus calls.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public record Selector(String text, boolean single, boolean playersOnly) {
        public List<? extends Entity> find(CommandSourceStack source) throws CommandSyntaxException {
            List<Entity> found = new ArrayList<>();
            var server = source.getServer();
            switch (text) {
                case "@s" -> {
                    if (source.getEntity() != null) found.add(source.getEntity());
                }
                case "@p" -> server.getPlayerList().getPlayers().stream()
                        .min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                        .ifPresent(found::add);
                case "@a" -> found.addAll(server.getPlayerList().getPlayers());
                case "@e" -> {
                    for (ServerLevel level : server.getAllLevels()) level.getAllEntities().forEach(found::add);
                }
                default -> {
                    if (text.startsWith("@n")) {
                        String type = text.length() > 2 ? text.substring(8, text.length() - 1) : null;
                        for (ServerLevel level : server.getAllLevels()) level.getAllEntities().forEach(e -> {
                            if (e.isAlive() && (type == null || e.getType().toString().equals(type))) found.add(e);
                        });
                        found.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(source.getPosition())));
                        found.subList(Math.min(1, found.size()), found.size()).clear();
                        break;
                    }
                    ServerPlayer player = server.getPlayerList().getPlayerByName(text);
                    if (player != null) found.add(player);
                    else {
                        try {
                            UUID id = UUID.fromString(text);
                            for (ServerLevel level : server.getAllLevels()) {
                                if (level.getEntity(id) != null) found.add(level.getEntity(id));
                            }
                        } catch (IllegalArgumentException notUuid) {
                            // A name of no online player finds nothing.
                        }
                    }
                }
            }
            // Minecraft rejects @e or @n for a player argument while parsing; here non-players are
            // dropped at lookup, and the argument fails only if none are left.
            if (playersOnly) found.removeIf(e -> !(e instanceof ServerPlayer));
            if (found.isEmpty()) {
                throw new CommandSyntaxException(playersOnly ? "No player was found" : "No entity was found");
            }
            if (single && found.size() > 1) {
                throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
            }
            return found;
        }
    }

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() {
        return new EntityArgument(true, false);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true, true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource()).get(0);
    }

    @SuppressWarnings("unchecked")
    public static List<Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return (List<Entity>) context.getArgument(name, Selector.class).find(context.getSource());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return (ServerPlayer) context.getArgument(name, Selector.class).find(context.getSource()).get(0);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) throw new CommandSyntaxException("Expected entity");
        // Only the five bare selectors and @n with one type filter parse here, while Minecraft
        // accepts bracketed filters such as distance, limit, sort and name on any selector.
        if (text.startsWith("@") && !List.of("@s", "@p", "@a", "@e", "@n").contains(text) && !text.matches("@n\\[type=[a-z0-9_.:/-]+]")) {
            throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        }
        if (single && (text.equals("@a") || text.equals("@e"))) {
            throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        }
        return new Selector(text, single, playersOnly);
    }
}
