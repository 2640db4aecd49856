/*
 * Registers the guide's inspect key on the client during the mod-bus key-mapping event, defaulting
 * to J and active only in GUIs. It also gives screens a null-safe check for raw key and scan
 * codes.
 */
package dev.minetia.npcplus.client.ui;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class RecipeGuideKeys {
    /**
     * Stays null until the registration event runs.
     */
    public static KeyMapping INSPECT;

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent e) {
        INSPECT = new KeyMapping(
                "npcplus.recipe.inspect",
                KeyConflictContext.GUI,
                InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_J),
                "npcplus.keys.category"
        );
        e.register(INSPECT);
    }

    public static boolean matches(int key, int scan) {
        // Returns false rather than failing if it is called before registration.
        return INSPECT != null && INSPECT.matches(key, scan);
    }
}
