/*
 * Starts the plugin on a test server in a fresh folder and checks the start output, the files
 * written and the disable without ProtocolLib. Also covers permission checks, addblock and
 * removeblock with saving, language switching across a restart, tab completion and the API.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.donutantiesp.api.DonutAntiESPAPI;
import com.caltevik.donutantiesp.managers.LanguageManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.bukkit.Console;

/** /dontantiesp, the start and the API, through the plugin on the stand-in server. */
class CommandTest {
    /**
     * JUnit gives each test its own empty folder, so each start begins without a config.
     */
    @TempDir
    Path dir;

    /**
     * Passes the plugin names to load, such as ProtocolLib, and this class's loader so the tests
     * reach the same classes.
     */
    private Console start(String... plugins) throws Exception {
        return Console.start(dir.toFile(), List.of(plugins), getClass().getClassLoader());
    }

    @Test
    void startWritesConfigLanguagesAndDebugLog() throws Exception {
        List<String> out = start("ProtocolLib").server().getOutput();
        assertTrue(out.contains("[INFO] [DonutAntiESP] DonutAntiESP v3.1 enabled (chest protection: normal, deep-dark: Y<=-1, language: en)"));
        Path data = dir.resolve("plugins/DonutAntiESP");
        // The enable step must have logged to debug.log and written config.yml and one language
        // file per supported code.
        assertTrue(Files.readString(data.resolve("debug.log")).contains("[SYSTEM] Plugin enabling..."));
        assertTrue(Files.exists(data.resolve("config.yml")));
        for (String code : LanguageManager.SUPPORTED) assertTrue(Files.exists(data.resolve("lang/" + code + ".yml")));
    }

    @Test
    void withoutProtocolLibThePluginDisablesItself() throws Exception {
        Console c = start();
        assertTrue(c.server().getOutput().contains("[SEVERE] [DonutAntiESP] ProtocolLib not found! Disabling DonutAntiESP."));
        assertFalse(c.server().getPluginManager().getPlugin("DonutAntiESP").isEnabled());
    }

    @Test
    void everyLanguageHasEveryEnglishKey() {
        // English is checked against itself too, so a key missing from en.yml also fails.
        YamlConfiguration en = bundled("en");
        for (String code : LanguageManager.SUPPORTED) {
            YamlConfiguration other = bundled(code);
            for (String key : List.of("no-permission", "reload-success", "listblocks-header", "listblocks-entry", "state-enabled",
                    "state-disabled", "info-header", "info-version", "info-protocollib", "info-hidden-blocks", "info-chest-protection",
                    "mode-optimized", "mode-normal", "info-deep-dark", "info-players", "info-language", "addblock-usage",
                    "invalid-material", "addblock-already", "addblock-success", "removeblock-usage", "removeblock-notfound",
                    "removeblock-success", "lang-usage", "lang-available", "lang-current", "lang-unknown", "lang-changed",
                    "alert-console", "help", "alert")) {
                assertTrue(en.contains(key) && other.contains(key), code + " lacks " + key);
            }
        }
    }

    private YamlConfiguration bundled(String code) {
        return YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getResourceAsStream("/lang/" + code + ".yml"), StandardCharsets.UTF_8));
    }

    @Test
    void adminCommandsNeedThePermission() throws Exception {
        Console c = start("ProtocolLib");
        // "/dontantiesp" and the unknown subcommand "what" each print the help header, hence two.
        List<String> out = c.run("join Steve op", "join Bob", "cmd Bob /daesp info", "cmd Steve /dontantiesp", "cmd Steve /daesp what");
        assertTrue(out.contains("[Bob] You do not have permission to use this command."));
        assertEquals(2, out.stream().filter("[Steve] --- DonutAntiESP Help ---"::equals).count());
        assertTrue(c.run("cmd Steve /daesp info").contains("[Steve] Players online: 2"));
    }

    @Test
    void addAndRemoveBlocksAreSaved() throws Exception {
        Console c = start("ProtocolLib");
        // Material names are matched regardless of case and saved upper-case; a repeat, an unknown
        // name and a missing argument each get their own reply.
        assertEquals(List.of("[console command] daesp addblock hopper", "[console] Added HOPPER to the hidden blocks.",
                "[console command] daesp addblock HOPPER", "[console] That block is already hidden.",
                "[console command] daesp addblock nope", "[console] Invalid material.",
                "[console command] daesp addblock", "[console] Usage: /daesp addblock <MATERIAL>"),
                c.run("console daesp addblock hopper", "console daesp addblock HOPPER", "console daesp addblock nope", "console daesp addblock"));
        Path config = dir.resolve("plugins/DonutAntiESP/config.yml");
        assertTrue(YamlConfiguration.loadConfiguration(config.toFile()).getStringList("hidden-blocks").contains("HOPPER"));
        assertTrue(c.run("console daesp listblocks").contains("[console] - HOPPER"));
        // The filter drops the "[console command]" echo lines and keeps only replies.
        assertEquals(List.of("[console] Removed HOPPER from the hidden blocks.", "[console] That block is not in the hidden list.",
                "[console] Usage: /daesp removeblock <MATERIAL>"),
                c.run("console daesp removeblock hopper", "console daesp removeblock hopper", "console daesp removeblock")
                        .stream().filter(l -> l.startsWith("[console] ")).toList());
        assertFalse(YamlConfiguration.loadConfiguration(config.toFile()).getStringList("hidden-blocks").contains("HOPPER"));
    }

    @Test
    void languageChoiceSwitchesTextsAndSurvivesARestart() throws Exception {
        Console c = start("ProtocolLib");
        // The unknown-code reply comes in Polish, and the choice persists through a stop and a
        // fresh start.
        assertTrue(c.run("console daesp lang").contains("[console] Current: English (en)"));
        assertTrue(c.run("console daesp lang PL").contains("[console] Ustawiono język: Polski (pl)."));
        assertTrue(c.run("console daesp lang xx").contains("[console] Nieznany język: xx"));
        c.server().stop();
        assertTrue(start("ProtocolLib").run("console daesp info").contains("[console] Język: Polski (pl)"));
    }

    @Test
    void tabCompletion() throws Exception {
        Console c = start("ProtocolLib");
        // subList(1, 6) skips the output of the join line; Bob has no permission, so he gets no
        // completions.
        assertEquals(List.of("[tab] listblocks, lang", "[tab] en, pl, ja, zh", "[tab] CHEST", "[tab] SHULKER_BOX", "[tab] "),
                c.run("join Bob", "tab console daesp l", "tab console daesp lang ", "tab console daesp addblock che",
                        "tab console daesp removeblock s", "tab Bob daesp ").subList(1, 6));
    }

    @Test
    void apiAnswersOtherPlugins() throws Exception {
        start("ProtocolLib");
        DonutAntiESPAPI api = new DonutAntiESPAPI(DonutAntiESP.getInstance());
        assertTrue(api.isHiddenOrDisguised(Material.BARREL));
        assertFalse(api.isHiddenOrDisguised(Material.STONE));
        Path config = dir.resolve("plugins/DonutAntiESP/config.yml");
        // Deleting BARREL from hidden-blocks on disk takes effect only after reloadConfig.
        Files.writeString(config, Files.readString(config).replace("  - BARREL\n", ""));
        api.reloadConfig();
        assertFalse(api.isHiddenOrDisguised(Material.BARREL));
    }
}
