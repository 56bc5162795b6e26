/*
 * Loads translated messages from JSON resources under /donutantiesp/lang and keeps them in static
 * state: the chosen language in messages and English in fallback. load must run before lookups
 * give real text. Until then both objects are empty, so raw returns the key itself. raw resolves a
 * key through the current language, then English, then the key, and applies placeholder pairs. msg
 * and msgList turn that text into chat Components through Colors.parse. reload reads the language
 * code from ModConfig and calls load again.
 */
package com.caltevik.donutantiesp.lang;

import com.caltevik.donutantiesp.config.ModConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * System tłumaczeń. Pliki jezykow sa w /donutantiesp/lang.
 */
public final class Lang {

    /**
     * The order here sets the order in which supportedList prints codes, and load replaces any
     * code not in this list with "en".
     */
    public static final List<String> SUPPORTED = Arrays.asList("en", "pl", "ja", "zh");

    /**
     * A LinkedHashMap keeps insertion order, and displayName returns the code itself for any code
     * without an entry here.
     */
    private static final Map<String, String> DISPLAY_NAMES = new LinkedHashMap<>();
    static {
        DISPLAY_NAMES.put("en", "English");
        DISPLAY_NAMES.put("pl", "Polski");
        DISPLAY_NAMES.put("ja", "\u65E5\u672C\u8A9E");
        DISPLAY_NAMES.put("zh", "\u4E2D\u6587");
    }

    /**
     * Both objects start empty, so a lookup before load returns the key instead of failing.
     */
    private static JsonObject messages = new JsonObject();
    private static JsonObject fallback = new JsonObject();
    private static String current = "en";

    private Lang() {
    }

    /**
     * Wczytuje jezyk. angielski jako zapas.
     */
    public static void load(String code) {
        // English is read again on every load, so the fallback is refreshed even when the chosen
        // language is also "en" and its file is read twice.
        fallback = read("en");

        // Null becomes "en" and case is folded: "PL" gives "pl", and an unsupported "de" becomes
        // "en" on the next line.
        String normalized = code == null ? "en" : code.toLowerCase();
        if (!SUPPORTED.contains(normalized)) normalized = "en";

        messages = read(normalized);
        current = normalized;
    }

    private static JsonObject read(String code) {
        try (InputStream in = Lang.class
                .getResourceAsStream("/donutantiesp/lang/" + code + ".json")) {
            // A missing resource gives an empty object, so every key falls through to the fallback
            // or to the key itself.
            if (in == null) return new JsonObject();
            JsonElement el = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            // A file whose top level is an array or a primitive is also treated as empty.
            return el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            System.err.println("[DonutAntiESP] Nie udalo sie wczytac jezyka " + code + ": " + e);
            return new JsonObject();
        }
    }

    public static String getCurrent() {
        return current;
    }

    public static String displayName(String code) {
        String n = DISPLAY_NAMES.get(code);
        return n != null ? n : code;
    }

    public static String supportedList() {
        StringBuilder sb = new StringBuilder();
        for (String code : SUPPORTED) {
            if (sb.length() > 0) sb.append(", ");
            // The result looks like "en (English), pl (Polski), ..." with a comma only between
            // entries.
            sb.append(code).append(" (").append(displayName(code)).append(")");
        }
        return sb.toString();
    }

    /**
     * Surowa wiadomosc po podstawieniu podanych (klucz, wartosc).
     */
    public static String raw(String key, String... repl) {
        String value = null;
        // Only primitive values count here, so a key that holds an array for msgList falls through
        // to English or to the key.
        if (messages.has(key) && messages.get(key).isJsonPrimitive()) {
            value = messages.get(key).getAsString();
        } else if (fallback.has(key) && fallback.get(key).isJsonPrimitive()) {
            value = fallback.get(key).getAsString();
        }
        if (value == null) value = key; // zabezpieczenie przy braku klucza

        // repl is read as pairs. For example, raw(k, "{n}", "3") replaces every "{n}" with "3". A
        // trailing unpaired element is ignored, and the pairs are applied in order, so a later
        // pair can rewrite text that an earlier one inserted.
        for (int i = 0; i + 1 < repl.length; i += 2) {
            value = value.replace(repl[i], repl[i + 1]);
        }
        return value;
    }

    /**
     * Komponent z kolorami przetworzonymi przez Colors.
     */
    public static Component msg(String key, String... repl) {
        return Colors.parse(raw(key, repl));
    }

    public static List<Component> msgList(String key, String... repl) {
        List<Component> out = new ArrayList<>();
        // English is used only when the current language lacks the key entirely. If the key exists
        // there but is not an array, the result is an empty list.
        JsonElement el = messages.has(key) ? messages.get(key)
                : fallback.has(key) ? fallback.get(key) : null;

        if (el != null && el.isJsonArray()) {
            for (JsonElement line : el.getAsJsonArray()) {
                // Non-primitive entries inside the array are skipped instead of failing the whole
                // list.
                if (!line.isJsonPrimitive()) continue;
                String text = line.getAsString();
                for (int i = 0; i + 1 < repl.length; i += 2) {
                    text = text.replace(repl[i], repl[i + 1]);
                }
                out.add(Colors.parse(text));
            }
        }
        return out;
    }

    /**
     * Przeladowanie jezyka z konfiguracji.
     */
    public static void reload() {
        load(ModConfig.get().language);
    }
}
