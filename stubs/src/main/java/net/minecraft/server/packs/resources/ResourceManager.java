// Stand-in for Minecraft's ResourceManager: resources are read from the class path under assets/<namespace>/;
// only what npcplus calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = ClassLoader.getSystemResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    public InputStream open(ResourceLocation id) throws IOException {
        URL url = ClassLoader.getSystemResource("assets/" + id.getNamespace() + "/" + id.getPath());
        if (url == null) throw new FileNotFoundException(id.toString());
        return url.openStream();
    }
}
