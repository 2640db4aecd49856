// Stand-in for Minecraft's ResourceManager: resources are read from the class path under assets/<namespace>/;
// only what npcplus calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = ClassLoader.getSystemResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
