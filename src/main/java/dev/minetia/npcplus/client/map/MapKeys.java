/*
 * Registers the map key, M by default, on the mod bus. OPEN stays null until registration runs, so
 * readers check it before use.
 */
package dev.minetia.npcplus.client.map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MapKeys {
    public static KeyMapping OPEN;
    @SubscribeEvent public static void register(RegisterKeyMappingsEvent e) {
        OPEN = new KeyMapping("npcplus.map.open", InputConstants.Type.KEYSYM, InputConstants.KEY_M, "npcplus.keys.category");
        e.register(OPEN);
    }
}
