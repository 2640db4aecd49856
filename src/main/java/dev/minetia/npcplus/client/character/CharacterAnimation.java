/*
 * Drives a custom character model's animations for a Custom NPC it stands in for. Each instance
 * serves one character id and has one "main" controller; on every frame animate picks a looping
 * clip and its speed from the entity's movement and, for manujake only, from its hurt and swing
 * state. "talk" and "greet" are triggerable clips fired from outside. Clip names are built from
 * the character id and kept in clips.
 */
package dev.minetia.npcplus.client.character;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;

import noppes.npcs.entity.EntityCustomNpc;

import software.bernie.geckolib.animatable.GeoReplacedEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib animatable that picks the idle, walk, hurt and attack clips for a
 * custom character model replacing an NPC.
 */
public final class CharacterAnimation implements GeoReplacedEntity {
    public final String character;
    private final EntityType<?> type;
    /**
     * Lazily built animations keyed by clip name; the key alone is enough because each instance
     * serves a single character.
     */
    private final Map<String, RawAnimation> clips = new HashMap<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CharacterAnimation(String character, EntityType<?> type) {
        this.character = character;
        this.type = type;
    }

    @Override
    public EntityType<?> getReplacingEntityType() {
        return type;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // The 5 is the controller's transition length in ticks. Both triggerable clips use moro's
        // animation names for every character.
        registrar.add(new AnimationController<>(this, "main", 5, this::animate)
                .triggerableAnim("talk", RawAnimation.begin().thenPlay("animation.moro.talk"))
                .triggerableAnim("greet", RawAnimation.begin().thenPlay("animation.moro.greet")));
    }

    private PlayState animate(AnimationState<CharacterAnimation> state) {
        Entity entity = state.getData(DataTickets.ENTITY);
        // Any entity that is not a Custom NPC stops the controller.
        if (!(entity instanceof EntityCustomNpc npc)) {
            return PlayState.STOP;
        }
        String clip = "idle";
        double speed = 1.0;
        // Horizontal distance between the current and previous tick positions.
        double motion = Math.hypot(npc.getX() - npc.xo, npc.getZ() - npc.zo);
        // Near-zero movement stays idle, moves of 1 block or more in a tick are not counted as
        // walking, and riding NPCs stay idle.
        if (!npc.isPassenger() && motion > 0.0005 && motion < 1.0) {
            // motion * 20 is blocks per second; for characters other than moro, 0.08 blocks per
            // tick gives 1.6 / 1.6 = 1.0, clamped to 0.4..2.5, while moro uses its own divisor and
            // the range 0.25..6.
            clip = "walk";
            // Scale the walk cycle by the horizontal distance moved since the last tick.
            speed = character.equals("moro")
                    ? Math.min(6.0, Math.max(0.25, motion * 20.0 / 0.0357142857))
                    : Math.min(2.5, Math.max(0.4, motion * 20.0 / 1.6));
        }
        // For manujake, hurt takes priority over swinging, and both replace walk or idle at normal
        // speed.
        if (character.equals("manujake")) {
            if (npc.hurtTime > 0) {
                clip = "hurt";
                speed = 1.0;
            } else if (npc.swinging) {
                Item item = npc.getMainHandItem().getItem();
                // The attack clip follows the main-hand item type; anything else, an empty hand
                // included, gives "punch".
                clip = item instanceof AxeItem ? "axe_attack"
                        : item instanceof SwordItem ? "sword_attack"
                        : item == Items.MACE ? "mace_attack" : "punch";
                speed = 1.0;
            }
        }
        // Speed is set on every frame so idle drops back to 1.0 after walking.
        state.getController().setAnimationSpeed(speed);
        // etapalotl clips use the bare key, such as "walk"; the others get
        // "animation.<character>.<key>", such as "animation.moro.walk".
        return state.setAndContinue(clips.computeIfAbsent(clip, key ->
                RawAnimation.begin().thenLoop(character.equals("etapalotl")
                        ? key
                        : "animation." + character + "." + key)));
    }
}
