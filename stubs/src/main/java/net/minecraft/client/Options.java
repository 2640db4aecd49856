// Stand-in for Minecraft's Options: the client settings npcplus reads, at their defaults; the narrator ones are
// read from and saved to <gameDir>/options.txt as key:value lines.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<NarratorStatus> narrator = new OptionInstance<>(NarratorStatus.OFF);
    private final OptionInstance<Boolean> narratorHotkey = new OptionInstance<>(true);
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 'W', "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 'S', "key.categories.movement");
    private File file;

    public Options() {
        KeyMapping.register(keyInventory);
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<NarratorStatus> narrator() {
        return narrator;
    }

    public OptionInstance<Boolean> narratorHotkey() {
        return narratorHotkey;
    }

    /**
     * Only the narrator and narratorHotkey keys are read and saved, with the narrator under its
     * enum name such as OFF. Minecraft's options.txt keeps every setting and stores the narrator
     * as a number.
     */
    public void load(File gameDirectory) throws IOException {
        file = new File(gameDirectory, "options.txt");
        if (!file.exists()) return;
        for (String line : Files.readAllLines(file.toPath())) {
            String[] pair = line.split(":", 2);
            if (pair[0].equals("narrator")) narrator.set(NarratorStatus.valueOf(pair[1]));
            if (pair[0].equals("narratorHotkey")) narratorHotkey.set(Boolean.parseBoolean(pair[1]));
        }
    }

    public void save() {
        try {
            Files.createDirectories(file.toPath().getParent());
            Files.write(file.toPath(), List.of("narrator:" + narrator.get(), "narratorHotkey:" + narratorHotkey.get()));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
