// Stand-in for Minecraft's Resource: one found resource file; only what npcplus calls.
package net.minecraft.server.packs.resources;

import java.net.URL;

public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    public java.io.BufferedReader openAsReader() throws java.io.IOException {
        return new java.io.BufferedReader(new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
