/*
 * Parses a JSON condition tree into immutable records and evaluates it against a Facts view of
 * player and world data. Every JSON object must have exactly one key, which names the operation;
 * "all", "any" and "not" nest further conditions, and parsing caps the tree at 256 nodes and depth
 * 16. Leaf records query Facts only at test time, so one parsed tree can be tested repeatedly.
 * references walks the tree and collects the item ids and advancement ids that it mentions.
 */
package dev.minetia.npcplus.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface CampaignCondition {
    boolean test(Facts facts);

    /**
     * By default a condition adds nothing; Group, Negated, advancement Flags and Item override
     * this.
     */
    default void references(Set<String> items, Set<String> advancements) {
    }

    static CampaignCondition parse(JsonElement json) {
        // The counter is a one-element array so that every recursive call increments the same
        // shared node count.
        return parse(json, 0, new int[1]);
    }

    private static CampaignCondition parse(JsonElement json, int depth, int[] count) {
        // The count is incremented before the checks, so every node counts toward 256, leaves
        // included. The root has depth 0, which allows 17 nesting levels.
        if (++count[0] > 256 || depth > 16 || !json.isJsonObject()) {
            throw new IllegalArgumentException("Condición demasiado grande o inválida");
        }
        JsonObject object = json.getAsJsonObject();
        // An object like {"world_flag":"a","chapter_min":1} is rejected rather than read as an
        // implicit conjunction.
        if (object.size() != 1) {
            throw new IllegalArgumentException("Cada condición debe tener una operación");
        }
        String type = object.keySet().iterator().next();
        JsonElement value = object.get(type);
        return switch (type) {
            case "player_flag", "world_flag", "advancement", "dimension_visited" -> {
                String key = value.getAsString();
                CampaignState.checkKey(key);
                // Advancements and dimensions must also be namespaced resource ids; plain flag
                // keys need only pass checkKey.
                if ((type.equals("advancement") || type.equals("dimension_visited")) && !resourceId(key)) {
                    throw new IllegalArgumentException("Identificador de recurso inválido: " + key);
                }
                yield new Flag(type, key);
            }
            case "completed_quest" -> {
                int id = integer(value);
                if (id < 0) {
                    throw new IllegalArgumentException("Misión inválida");
                }
                yield new Quest(id);
            }
            case "chapter_min" -> {
                int chapter = integer(value);
                if (chapter < 0 || chapter > CampaignState.MAX_CHAPTER) {
                    throw new IllegalArgumentException("Capítulo inválido");
                }
                yield new Chapter(chapter);
            }
            case "item", "item_obtained" -> {
                JsonObject item = value.getAsJsonObject();
                String id = item.get("id").getAsString();
                // count defaults to 1 and must lie in 1..64000; {"id":"minecraft:iron_ingot"}
                // therefore requires one ingot.
                int amount = item.has("count") ? integer(item.get("count")) : 1;
                if (!resourceId(id) || amount < 1 || amount > 64000) {
                    throw new IllegalArgumentException("Objeto o cantidad inválidos");
                }
                yield new Item(id, amount, type.equals("item_obtained"));
            }
            case "player_variable", "world_variable" -> {
                JsonObject variable = value.getAsJsonObject();
                String key = variable.get("key").getAsString();
                CampaignState.checkKey(key);
                String operation = variable.get("op").getAsString();
                if (!Set.of("eq", "ne", "gt", "ge", "lt", "le").contains(operation)) {
                    throw new IllegalArgumentException("Comparación inválida");
                }
                yield new Variable(type.equals("world_variable"), key, operation,
                        variable.get("value").getAsBigDecimal().longValueExact());
            }
            case "all", "any" -> {
                if (!value.isJsonArray()) {
                    throw new IllegalArgumentException("all/any deben contener una lista");
                }
                ArrayList<CampaignCondition> children = new ArrayList<>();
                for (JsonElement child : value.getAsJsonArray()) {
                    children.add(parse(child, depth + 1, count));
                }
                // An empty list is allowed: an empty "all" tests true and an empty "any" tests
                // false.
                yield new Group(type.equals("all"), List.copyOf(children));
            }
            case "not" -> new Negated(parse(value, depth + 1, count));
            default -> throw new IllegalArgumentException("Operación de condición desconocida: " + type);
        };
    }

    private static int integer(JsonElement value) {
        // A number with a zero fractional part such as 2.0 is accepted as 2, while 2.5 or a value
        // beyond int range throws.
        return value.getAsBigDecimal().intValueExact();
    }

    static boolean resourceId(String id) {
        // Both parts must be lowercase: "minecraft:iron_ingot" passes, and "Minecraft:Iron" or an
        // id without a colon fails.
        return id != null && id.length() <= 160 && id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
    }

    interface Facts {
        boolean playerFlag(String key);

        boolean worldFlag(String key);

        boolean completedQuest(int id);

        boolean advancement(String id);

        boolean visitedDimension(String id);

        long playerVariable(String key);

        long worldVariable(String key);

        int chapter();

        int inventory(String id);

        int obtained(String id);
    }

    record Group(boolean all, List<CampaignCondition> children) implements CampaignCondition {
        @Override
        public boolean test(Facts facts) {
            for (CampaignCondition child : children) {
                // Evaluation short-circuits: "all" returns false at the first false child and
                // "any" returns true at the first true child.
                if (child.test(facts) != all) {
                    return !all;
                }
            }
            return all;
        }

        @Override
        public void references(Set<String> items, Set<String> advancements) {
            children.forEach(child -> child.references(items, advancements));
        }
    }

    record Negated(CampaignCondition child) implements CampaignCondition {
        @Override
        public boolean test(Facts facts) {
            return !child.test(facts);
        }

        @Override
        public void references(Set<String> items, Set<String> advancements) {
            child.references(items, advancements);
        }
    }

    record Flag(String type, String key) implements CampaignCondition {
        @Override
        public boolean test(Facts facts) {
            return switch (type) {
                case "player_flag" -> facts.playerFlag(key);
                case "world_flag" -> facts.worldFlag(key);
                case "advancement" -> facts.advancement(key);
                // Parsing creates Flags only with the four listed types, so the default branch
                // handles dimension_visited.
                default -> facts.visitedDimension(key);
            };
        }

        @Override
        public void references(Set<String> items, Set<String> advancements) {
            if (type.equals("advancement")) {
                advancements.add(key);
            }
        }
    }

    record Quest(int id) implements CampaignCondition {
        @Override
        public boolean test(Facts facts) {
            return facts.completedQuest(id);
        }
    }

    record Chapter(int minimum) implements CampaignCondition {
        @Override
        public boolean test(Facts facts) {
            return facts.chapter() >= minimum;
        }
    }

    record Item(String id, int count, boolean permanent) implements CampaignCondition {
        @Override
        public boolean test(Facts facts) {
            // Permanent item checks compare against the obtained count rather than the current
            // inventory, so items that were used up still count.
            return (permanent ? facts.obtained(id) : facts.inventory(id)) >= count;
        }

        @Override
        public void references(Set<String> items, Set<String> advancements) {
            items.add(id);
        }
    }

    record Variable(boolean world, String key, String operation, long threshold) implements CampaignCondition {
        @Override
        public boolean test(Facts facts) {
            long value = world ? facts.worldVariable(key) : facts.playerVariable(key);
            return switch (operation) {
                case "eq" -> value == threshold;
                case "ne" -> value != threshold;
                case "gt" -> value > threshold;
                case "ge" -> value >= threshold;
                case "lt" -> value < threshold;
                // The default branch covers "le", since parsing accepts only the six listed
                // operators.
                default -> value <= threshold;
            };
        }
    }
}
