// Stands in for Minecraft's Component: literal text, or a translation key filled from the en_us lang files on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Component {
    private static Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        // String.format throws on a format it cannot fill, such as a missing argument; Minecraft's
        // own %s parser falls back to the raw text instead.
        return String.format(language().getOrDefault(key, key), shown);
    }

    @Override
    public String toString() {
        return getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> entries = new HashMap<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Only each mod's en_us.json, found through the ids in fabric.mod.json, is read;
            // Minecraft's own language entries are absent, so its keys show as themselves.
            read(loader, "fabric.mod.json", mod -> read(loader, "assets/" + mod.getAsJsonObject().get("id").getAsString() + "/lang/en_us.json",
                    lang -> lang.getAsJsonObject().entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()))));
            language = entries;
        }
        return language;
    }

    private static void read(ClassLoader loader, String path, Consumer<JsonElement> reader) {
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                try (InputStream in = url.openStream()) {
                    reader.accept(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
