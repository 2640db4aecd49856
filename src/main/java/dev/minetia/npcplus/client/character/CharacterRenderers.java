/*
 * Picks a character renderer for a Custom NPC and plays one-shot clips on it. The mod-bus
 * AddLayers event stores the renderer context; renderer returns null until that has happened, and
 * also for NPCs without a supported character id, and it caches one renderer per id for the
 * current client level. action looks up the entity, checks its UUID and, for moro only, plays the
 * named triggerable clip.
 */
package dev.minetia.npcplus.client.character;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import noppes.npcs.entity.EntityCustomNpc;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CharacterRenderers {
    private static EntityRendererProvider.Context context;
    private static Object level;
    private static final Map<String, CharacterRenderer> renderers = new HashMap<>();

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // A new context invalidates every renderer built from the old one, so the cache is cleared
        // as well.
        context = event.getContext();
        renderers.clear();
        level = null;
    }

    public static EntityRenderer<?> renderer(Entity entity) {
        if (context == null || !(entity instanceof EntityCustomNpc npc)) return null;
        // The character id is read from the NPC's extra model data, and "etapalotl_encuentro" is
        // treated as "etapalotl".
        String id = npc.modelData.extra.getString("PibeCampaignCharacter");
        if (id.equals("etapalotl_encuentro")) {
            id = "etapalotl";
        }
        // When the borrowed model file is not in the loaded resources, null leaves the NPC to its
        // normal renderer.
        if (id.equals("etapalotl")
                && Minecraft.getInstance().getResourceManager()
                        .getResource(ResourceLocation.parse("kingsandmonsters:geo/ogre_merchant.geo.json")).isEmpty()) {
            return null;
        }
        // Any other id, the empty string included, also gives null.
        if (!id.equals("moro") && !id.equals("manujake") && !id.equals("etapalotl")) return null;
        // Renderers are cached per level and rebuilt when the client level changes.
        if (level != Minecraft.getInstance().level) { level = Minecraft.getInstance().level; renderers.clear(); }
        // The animatable takes the entity type of the first NPC that needs this character's
        // renderer.
        return renderers.computeIfAbsent(id, key -> new CharacterRenderer(context,
                new CharacterAnimation(key, npc.getType())));
    }

    public static void action(int entityId, UUID uuid, String action) {
        ClientLevel world = Minecraft.getInstance().level;
        if (world == null) return;
        Entity entity = world.getEntity(entityId);
        // The UUID check rejects an id that now belongs to a different entity.
        if (entity == null || !entity.getUUID().equals(uuid)) return;
        if (renderer(entity) instanceof CharacterRenderer r && r.getAnimatable().character.equals("moro")) {
            // Resets the speed left by walk scaling so the triggered clip plays at normal speed.
            r.getAnimatable().getAnimatableInstanceCache().getManagerForId(entityId)
                    .getAnimationControllers().get("main").setAnimationSpeed(1.0);
            r.getAnimatable().triggerAnim(entity, "main", action);
        }
    }
}
