// Stand-in for Minecraft's ItemStack: an item and a count, saved as {id, count}; only what npcplus calls.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new java.util.HashMap<>();
    private int damage;
    private final java.util.Map<net.minecraft.resources.ResourceLocation, Integer> enchantments = new java.util.TreeMap<>(
            java.util.Comparator.comparing(Object::toString));

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(net.minecraft.core.component.DataComponentType<T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(net.minecraft.core.component.DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        copy.damage = damage;
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    /**
     * Without a custom name, this gives the registry path as a literal, such as iron_ingot, where
     * Minecraft gives the item's translated name.
     */
    public net.minecraft.network.chat.Component getHoverName() {
        net.minecraft.network.chat.Component name = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        return name != null ? name : net.minecraft.network.chat.Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).getPath());
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    /** Adds damage unless unbreakable; at the maximum the stack breaks and the callback hears of it. */
    public void hurtAndBreak(int amount, net.minecraft.server.level.ServerLevel level, net.minecraft.server.level.ServerPlayer player,
            java.util.function.Consumer<Item> onBreak) {
        if (!isDamageableItem() || has(net.minecraft.core.component.DataComponents.UNBREAKABLE)) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            damage = 0;
            onBreak.accept(broken);
        }
    }

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /**
     * Damage and enchantments are written to top-level damage and enchantments keys, not under
     * components as in Minecraft's format, so only parseOptional here reads them back.
     */
    public net.minecraft.nbt.Tag saveOptional(HolderLookup.Provider registries) {
        if (isEmpty()) return new CompoundTag();
        CompoundTag tag = save(registries);
        if (damage > 0) tag.putInt("damage", damage);
        if (!enchantments.isEmpty()) {
            CompoundTag levels = new CompoundTag();
            enchantments.forEach((id, level) -> levels.putInt(id.toString(), level));
            tag.put("enchantments", levels);
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ItemStack stack = parse(registries, tag).orElse(EMPTY);
        if (!stack.isEmpty()) stack.damage = tag.getInt("damage");
        CompoundTag levels = tag.getCompound("enchantments");
        for (String id : levels.getAllKeys()) stack.enchantments.put(ResourceLocation.parse(id), levels.getInt(id));
        return stack;
    }

    public boolean has(net.minecraft.core.component.DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public int getEnchantmentLevel(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
        return enchantment.unwrapKey().map(key -> enchantments.getOrDefault(key.location(), 0)).orElse(0);
    }

    public void enchant(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        enchantment.unwrapKey().ifPresent(key -> enchantments.merge(key.location(), level, Math::max));
    }


    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /**
     * Damage and enchantments sit outside components here, so stacks that differ only in those
     * compare equal; in Minecraft both are components and would differ.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.components.equals(b.components);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return Optional.empty();
        return Optional.of(new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1));
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
