/*
 * Resolves chat messages by key through layered YAML: the active language read from the data
 * folder with the jar's copy of that language as defaults, then the jar's English file, and
 * finally the key itself. The constructor copies any absent bundled files out first, then loads
 * the English fallback, then the language named in the plugin config. setLanguage persists a
 * successful switch to the config, while load alone changes only in-memory state.
 */
package com.caltevik.donutantiesp.managers;

import com.caltevik.donutantiesp.DonutAntiESP;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Tiny message catalog backed by lang/&lt;code&gt;.yml files. English is the
 * fallback for any missing key.
 */
public class LanguageManager {

    /**
     * Codes accepted by load, in the order used when copying files out and when listing them.
     */
    public static final List<String> SUPPORTED = Arrays.asList("en", "pl", "ja", "zh");

    private final DonutAntiESP plugin;
    /**
     * Last successfully loaded code; an unsupported code leaves both this and messages unchanged.
     */
    private String current = "en";
    private YamlConfiguration messages;
    private YamlConfiguration fallback;

    public LanguageManager(DonutAntiESP plugin) {
        this.plugin = plugin;
        saveDefaultLangFiles();
        this.fallback = loadFromJar("en");
        load(plugin.getConfig().getString("language", "en"));
    }

    private void saveDefaultLangFiles() {
        File dir = new File(plugin.getDataFolder(), "lang");
        // A failure here is only logged and the loop below still runs.
        if (!dir.exists() && !dir.mkdirs()) {
            plugin.getLogger().warning("Could not create lang folder.");
        }
        for (String code : SUPPORTED) {
            File out = new File(dir, code + ".yml");
            // Existing files are never overwritten, so edited copies survive restarts.
            if (!out.exists()) {
                try {
                    // saveResource throws IllegalArgumentException when the jar lacks the
                    // resource; catching it lets the remaining languages still be copied.
                    plugin.saveResource("lang/" + code + ".yml", false);
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning("Missing bundled language file: lang/" + code + ".yml");
                }
            }
        }
    }

    private YamlConfiguration loadFromJar(String code) {
        InputStream in = plugin.getResource("lang/" + code + ".yml");
        // A missing resource yields an empty config rather than null, so lookups just fall
        // through.
        if (in == null) return new YamlConfiguration();
        return YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** Load a language by code. Returns false if the code is unsupported. */
    public boolean load(String code) {
        if (code == null) return false;
        // Lowercasing lets "PL" match "pl".
        code = code.toLowerCase();
        if (!SUPPORTED.contains(code)) return false;
        File file = new File(new File(plugin.getDataFolder(), "lang"), code + ".yml");
        if (file.exists()) {
            messages = YamlConfiguration.loadConfiguration(file);
            // Fill in missing keys from the bundled copy.
            messages.setDefaults(loadFromJar(code));
        } else {
            // If the file was deleted from disk, the jar copy is used directly.
            messages = loadFromJar(code);
        }
        current = code;
        return true;
    }

    public boolean setLanguage(String code) {
        if (!load(code)) return false;
        plugin.getConfig().set("language", current);
        plugin.saveConfig();
        return true;
    }

    public String getCurrent() {
        return current;
    }

    public String getDisplayName(String code) {
        // Unknown codes are echoed back as their own display name.
        return DISPLAY_NAMES.getOrDefault(code, code);
    }

    public String getSupportedList() {
        StringBuilder sb = new StringBuilder();
        for (String code : SUPPORTED) {
            // The separator goes before every entry except the first, giving for example "en
            // (English), pl (Polski)" with colour codes between the parts.
            if (sb.length() > 0) sb.append(ChatColor.GRAY).append(", ");
            sb.append(ChatColor.YELLOW).append(code)
              .append(ChatColor.GRAY).append(" (").append(getDisplayName(code)).append(")");
        }
        return sb.toString();
    }

    /** Get a single message with optional search/replacement pairs applied. */
    public String msg(String key, String... repls) {
        String raw = messages != null ? messages.getString(key) : null;
        if (raw == null && fallback != null) raw = fallback.getString(key);
        // Returning the key makes a missing message show its key instead of null.
        if (raw == null) raw = key;
        // Arguments are applied as search/replacement pairs in order, and a trailing unpaired
        // argument is ignored; ("%count%", "3") replaces every "%count%" with "3".
        for (int i = 0; i + 1 < repls.length; i += 2) {
            raw = raw.replace(repls[i], repls[i + 1]);
        }
        // Colour codes are translated after replacement, so & codes inside replacement values are
        // coloured too.
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    /** Get a list of messages with optional search/replacement pairs applied. */
    public List<String> msgList(String key, String... repls) {
        List<String> raw = messages != null ? messages.getStringList(key) : null;
        // An empty list from the active language counts as missing, so the English list is used
        // instead.
        if ((raw == null || raw.isEmpty()) && fallback != null) raw = fallback.getStringList(key);
        if (raw == null) return Collections.emptyList();
        List<String> out = new ArrayList<>(raw.size());
        for (String line : raw) {
            String s = line;
            for (int i = 0; i + 1 < repls.length; i += 2) s = s.replace(repls[i], repls[i + 1]);
            out.add(ChatColor.translateAlternateColorCodes('&', s));
        }
        return out;
    }

    /**
     * Static initialisation runs before any instance exists, so the lookup in getDisplayName
     * always sees these entries.
     */
    private static final Map<String, String> DISPLAY_NAMES = new LinkedHashMap<>();
    static {
        DISPLAY_NAMES.put("en", "English");
        DISPLAY_NAMES.put("pl", "Polski");
        DISPLAY_NAMES.put("ja", "日本語");
        DISPLAY_NAMES.put("zh", "中文");
    }
}
