/*
 * Defines four companion jobs by index through parallel arrays of name, drop item and target
 * block: 0 oak log, 1 stone, 2 coal ore, 3 dirt. accepts checks whether a tool fits a job.
 * ticksPerBlock and estimate turn the tool's speed against the job block, its Efficiency and
 * Unbreaking levels and its remaining durability into CompanionPolicy's per-block ticks and total
 * work.
 */
package dev.minetia.npcplus.npc;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ManuJakeWork {
    public static final String[] NAMES = {"madera", "piedra", "carbon", "tierra"};
    public static final Item[] ITEMS = {Items.OAK_LOG, Items.COBBLESTONE, Items.COAL, Items.DIRT};
    public static final BlockState[] BLOCKS = {Blocks.OAK_LOG.defaultBlockState(), Blocks.STONE.defaultBlockState(), Blocks.COAL_ORE.defaultBlockState(), Blocks.DIRT.defaultBlockState()};

    /**
     * Only tools that wear out qualify: empty stacks, undamageable items and stacks with the
     * UNBREAKABLE component are refused. For stone and coal, a pickaxe must also be correct for
     * drops on that job's block, so a pickaxe that cannot harvest coal ore fails job 2.
     */
    public static boolean accepts(ItemStack tool, int job) {
        if (job < 0 || job > 3 || tool.isEmpty() || !tool.isDamageableItem() || tool.has(DataComponents.UNBREAKABLE)) return false;
        return switch (job) {
            case 0 -> tool.getItem() instanceof AxeItem;
            case 1, 2 -> tool.getItem() instanceof PickaxeItem && tool.isCorrectToolForDrops(BLOCKS[job]);
            default -> tool.getItem() instanceof ShovelItem;
        };
    }

    public static int enchant(ServerLevel level, ItemStack tool, ResourceKey<Enchantment> key) {
        // Resolves the enchantment through the level's registry; getOrThrow throws if the key is
        // not registered, and the level is 0 when the tool lacks it.
        return EnchantmentHelper.getItemEnchantmentLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), tool);
    }

    public static int ticksPerBlock(ServerLevel level, ItemStack tool, int job) {
        double speed = tool.getDestroySpeed(BLOCKS[job]);
        int efficiency = enchant(level, tool, Enchantments.EFFICIENCY);
        // Fixed hardness per job: stone 1.5, coal ore 3.0, dirt 0.5, and 2.0 for wood.
        double hardness = switch (job) { case 1 -> 1.5; case 2 -> 3.0; case 3 -> 0.5; default -> 2.0; };
        return CompanionPolicy.breakTicks(hardness, speed, efficiency);
    }

    /**
     * Example: max damage 250, damage 50, Unbreaking 1 and 12 ticks per block give 200 × 2 × 12 =
     * 4800.
     */
    public static long estimate(ServerLevel level, ItemStack tool, int job) {
        return CompanionPolicy.estimate(tool.getMaxDamage(), tool.getDamageValue(), enchant(level, tool, Enchantments.UNBREAKING), ticksPerBlock(level, tool, job));
    }
}
