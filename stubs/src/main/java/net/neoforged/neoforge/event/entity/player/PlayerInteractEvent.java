// Stand-in for NeoForge's PlayerInteractEvent: only what npcplus calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;

    protected PlayerInteractEvent(Player player, InteractionHand hand) {
        super(player);
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    /**
     * Only recorded; nothing here returns it, while NeoForge's event hands it back as the result
     * of a cancelled interaction.
     */
    private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

    public void setCancellationResult(net.minecraft.world.InteractionResult result) {
        cancellationResult = result;
    }

    /**
     * No local hit position, unlike NeoForge's getLocalPos.
     */
    public static class EntityInteractSpecific extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }

    /**
     * No position, face or action, unlike NeoForge's LeftClickBlock.
     */
    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public LeftClickBlock(Player player, InteractionHand hand) {
            super(player, hand);
        }
    }

    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final net.minecraft.core.BlockPos pos;
        private final net.minecraft.core.Direction face;
        /**
         * Only the item's use can be set; NeoForge also has setUseBlock and the hit vector.
         */
        private net.neoforged.neoforge.common.util.TriState useItem = net.neoforged.neoforge.common.util.TriState.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
            super(player, hand);
            this.pos = pos;
            this.face = face;
        }

        public net.minecraft.core.BlockPos getPos() {
            return pos;
        }

        public net.minecraft.core.Direction getFace() {
            return face;
        }

        public net.minecraft.world.item.ItemStack getItemStack() {
            return getEntity().getItemInHand(getHand());
        }

        public void setUseItem(net.neoforged.neoforge.common.util.TriState useItem) {
            this.useItem = useItem;
        }

        public net.neoforged.neoforge.common.util.TriState getUseItem() {
            return useItem;
        }
    }
}
