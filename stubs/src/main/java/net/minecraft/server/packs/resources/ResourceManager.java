// Stand-in for Minecraft's ResourceManager: resources are read from the class path under assets/<namespace>/,
// for the namespaces of loaded mods; only what npcplus calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

public class ResourceManager {
    private static URL url(ResourceLocation id) {
        if (!ModList.get().isLoaded(id.getNamespace())) return null;
        return ClassLoader.getSystemResource("assets/" + id.getNamespace() + "/" + id.getPath());
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = url(id);
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    public InputStream open(ResourceLocation id) throws IOException {
        URL url = url(id);
        if (url == null) throw new FileNotFoundException(id.toString());
        return url.openStream();
    }
}
