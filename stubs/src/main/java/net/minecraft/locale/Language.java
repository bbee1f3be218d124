// Stand-in for Minecraft's Language: en_us translations read from each loaded mod's assets/<modid>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();
    private final java.util.Set<String> modIds;

    private Language(java.util.Set<String> modIds) {
        this.modIds = modIds;
        for (String modId : modIds) {
            try (InputStream stream = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
                if (stream != null) {
                    JsonObject json = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), JsonObject.class);
                    json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                }
            } catch (java.io.IOException exception) {
                throw new java.io.UncheckedIOException(exception);
            }
        }
    }

    public static synchronized Language getInstance() {
        java.util.Set<String> loaded = ModList.get().loadedIds();
        if (instance == null || !instance.modIds.equals(loaded)) {
            instance = new Language(loaded);
        }
        return instance;
    }

    /** Renders a key with its arguments; an unknown key renders as itself, as in the game. */
    public String format(String key, Object[] args) {
        String pattern = entries.get(key);
        if (pattern == null) {
            return key;
        }
        Object[] rendered = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            rendered[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        try {
            // Java's String.format also renders specifiers such as %S, %b and %h; the game's
            // translator supports only %s, %n$s and %%, and shows the raw pattern for others.
            return String.format(Locale.ROOT, pattern, rendered);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }
}
