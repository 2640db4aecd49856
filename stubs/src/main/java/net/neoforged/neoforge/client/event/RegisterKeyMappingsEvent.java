// Stand-in for NeoForge's RegisterKeyMappingsEvent: fired on the mod bus; registered mappings join the options.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
