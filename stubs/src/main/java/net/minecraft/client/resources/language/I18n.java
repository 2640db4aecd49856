// Stand-in for Minecraft's I18n: a translated, formatted string; only what npcplus calls.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static String get(String key, Object... args) {
        return String.format(Language.getInstance().getOrDefault(key), args);
    }
}
