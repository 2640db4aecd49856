// Stand-in for Minecraft's MerchantOffers: a merchant's list of trades, saved through its codec as a list of
// {buy, buyB, sell, uses, maxUses, xp, priceMultiplier}.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public static final Codec<MerchantOffers> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, MerchantOffers offers) {
            ListTag list = new ListTag();
            for (MerchantOffer offer : offers) {
                CompoundTag tag = new CompoundTag();
                tag.put("buy", cost(offer.getItemCostA()));
                offer.getItemCostB().ifPresent(b -> tag.put("buyB", cost(b)));
                tag.put("sell", cost(new ItemCost(offer.getResult().getItem(), offer.getResult().getCount())));
                tag.putInt("uses", offer.getUses());
                tag.putInt("maxUses", offer.getMaxUses());
                tag.putInt("xp", offer.getXp());
                tag.putFloat("priceMultiplier", offer.getPriceMultiplier());
                list.add(tag);
            }
            return DataResult.success((T) list);
        }

        @Override
        public <T> DataResult<MerchantOffers> parse(DynamicOps<T> ops, T input) {
            // Only NBT lists decode here, and a non-compound entry throws a ClassCastException
            // rather than giving an error result.
            if (!(input instanceof ListTag list)) return DataResult.error("Not a list: " + input);
            MerchantOffers offers = new MerchantOffers();
            for (Tag entry : list) {
                CompoundTag tag = (CompoundTag) entry;
                ItemCost sell = cost(tag.getCompound("sell"));
                offers.add(new MerchantOffer(cost(tag.getCompound("buy")),
                        tag.contains("buyB") ? Optional.of(cost(tag.getCompound("buyB"))) : Optional.empty(),
                        sell.itemStack(), tag.getInt("uses"), tag.getInt("maxUses"), tag.getInt("xp"), tag.getFloat("priceMultiplier")));
            }
            return DataResult.success(offers);
        }
    };

    private static CompoundTag cost(ItemCost cost) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(cost.item()).toString());
        tag.putInt("count", cost.count());
        return tag;
    }

    private static ItemCost cost(CompoundTag tag) {
        return new ItemCost(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count"));
    }
}
