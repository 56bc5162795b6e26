/*
 * Checks the plugin's start, its /daesp admin command, container disguising, the view-distance
 * limiter and the screening commands on a scripted test server, reading its output and the
 * plugin's debug log. Each test gets a fresh folder from StandInTest; the screening test stops and
 * starts the server on that same folder, so saved data is read back.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.bukkit.Console;

/** The 3.0 plugin's start, /dontantiesp, anti-ESP, view-distance limiter and screening on the stand-in. */
class PluginTest extends StandInTest {
    /**
     * Reads the whole debug.log from the plugin folder.
     */
    private String debugLog() throws Exception { return Files.readString(dir.resolve("plugins/DonutAntiESP/debug.log")); }

    @Test
    void startsBehindTheLicenceCheck() throws Exception {
        assertTrue(start().server().getOutput().contains("[INFO] [DonutAntiESP] DonutAntiESP v3.0 (Rewritten) has been enabled!"));
        assertTrue(debugLog().contains("[SYSTEM] Plugin enabling (Rewritten Core)..."));
    }

    @Test
    void withoutProtocolLibThePluginDisablesItself() throws Exception {
        // With an empty plugin list ProtocolLib is missing, so the plugin logs a severe message
        // and ends up disabled.
        Console c = start(List.of());
        assertTrue(c.server().getOutput().contains("[SEVERE] [DonutAntiESP] ProtocolLib not found! Disabling DonutAntiESP."));
        assertFalse(c.server().getPluginManager().getPlugin("DonutAntiESP").isEnabled());
    }

    @Test
    void missingContainersAreAddedToHiddenBlocks() throws Exception {
        // Replaces the four container entries with HOPPER alone; on start the plugin adds back the
        // missing containers after HOPPER and saves the list.
        start("  - CHEST\n  - TRAPPED_CHEST\n  - BARREL\n  - ENDER_CHEST\n", "  - HOPPER\n");
        List<String> hidden = YamlConfiguration.loadConfiguration(dir.resolve("plugins/DonutAntiESP/config.yml").toFile())
                .getStringList("hidden-blocks");
        assertEquals(List.of("HOPPER", "CHEST", "TRAPPED_CHEST", "BARREL", "ENDER_CHEST"), hidden);
        assertTrue(debugLog().contains("[CONFIG] Automatically added missing containers to hidden-blocks."));
    }

    @Test
    void adminCommand() throws Exception {
        Console c = start();
        // Bob lacks the permission, while the console runs every subcommand; lowercase "hopper" is
        // taken as HOPPER, so the next add reports it is already hidden, and the second removal
        // finds nothing.
        List<String> out = c.run("join Bob", "cmd Bob /daesp info", "console daesp", "console daesp info", "console daesp addblock hopper",
                "console daesp addblock HOPPER", "console daesp addblock nope", "console daesp addblock", "console daesp listblocks",
                "console daesp removeblock HOPPER", "console daesp removeblock HOPPER", "console daesp reload");
        for (String line : List.of("[Bob] You do not have permission to use this command.", "[console] --- DonutAntiESP Help ---",
                "[console] DonutAntiESP v3.0", "[console] Ores hidden: 4", "[console] Added HOPPER to hidden blocks.",
                "[console] Block already hidden.", "[console] Invalid material.", "[console] Usage: /daesp addblock <MATERIAL>",
                "[console] - HOPPER", "[console] Removed HOPPER from hidden blocks.", "[console] Block not found in hidden list.",
                "[console] Configuration reloaded!")) {
            assertTrue(out.contains(line), line);
        }
    }

    @Test
    void enclosedContainersAreDisguisedAndArmorStandsHidden() throws Exception {
        Console c = start();
        c.run("join Bob", "join Ann", "gamemode Ann CREATIVE", "fill world 9 59 9 11 61 11 STONE", "setblock world 10 60 10 CHEST");
        // Creative Ann sees the real chest while Bob's block change is disguised at once, with no
        // tick.
        assertEquals(List.of("[Bob sees] 10 60 10 STONE", "[Ann sees] 10 60 10 CHEST"), c.run("sees Bob 10 60 10", "sees Ann 10 60 10"));
        assertEquals(List.of("[Bob sees] 10 60 10 CHEST"), c.run("setblock world 10 61 10 AIR", "tick 10", "sees Bob 10 60 10"));
        assertEquals(List.of("[Bob sees] 10 60 10 STONE"), c.run("setblock world 10 61 10 STONE", "tick 10", "move Bob 400 64 0",
                "move Bob 0 64 0", "tick 10", "sees Bob 10 60 10"), "the chunk sent anew is covered again");
        // Ann quits so that she does not appear in Bob's entity list.
        c.run("quit Ann", "spawn world ARMOR_STAND 10 64 0", "fill world 5 60 -5 5 70 5 STONE", "tick 10");
        assertEquals(List.of("[Bob sees] no entities"), c.run("entities Bob"));
    }

    @Test
    void viewDistanceLimiterHidesPlayersAndItemsBelow() throws Exception {
        // String.replace switches on every section whose "enabled: false" is in the bundled
        // config, the limiter among them.
        Console c = start("enabled: false", "enabled: true");
        // Ann at y=10 looks down on Bob at y=-1 and a diamond item at y=-5.
        c.run("join Ann", "join Bob", "move Ann 0 10 0", "move Bob 0 -1 0", "spawn world ITEM 3 -5 0 DIAMOND", "tick 10");
        assertEquals(List.of("[Ann sees] no entities"), c.run("entities Ann"));
        c.run("move Ann 0 -1 0", "tick 10");
        // Once Ann is at y=-1 herself, she sees both.
        assertTrue(c.run("entities Ann").get(0).contains("Bob at 0 -1 0, ITEM"));
        c.run("move Ann 0 10 0", "tick 10");
        Path config = dir.resolve("plugins/DonutAntiESP/config.yml");
        Files.writeString(config, Files.readString(config).replace("view-distance-limiter:\n  enabled: true", "view-distance-limiter:\n  enabled: false"));
        c.run("console daesp reload", "tick 10");
        assertTrue(c.run("entities Ann").get(0).contains("Bob at 0 -1 0, ITEM"), "switched off, it shows them again");
    }

    @Test
    void screening() throws Exception {
        Console c = start();
        // The console cannot use /sprawdz, Ann lacks permission, no check spawn is set yet, an
        // unknown name is rejected, and /czysty needs a player under check.
        List<String> out = c.run("join Mod op", "join Bob", "join Ann", "console sprawdz Bob", "cmd Ann /sprawdz Bob",
                "cmd Mod /sprawdz Bob", "cmd Mod /sprawdz Nobody", "cmd Mod /czysty Bob");
        for (String line : List.of("[console] Komenda tylko dla graczy.", "[Ann] Brak uprawnień.",
                "[Mod] Spawn do sprawdzania nie jest ustawiony! Użyj /spawnset.", "[Mod] Gracz offline lub nie znaleziono.",
                "[Mod] Ten gracz nie jest sprawdzany.")) {
            assertTrue(out.contains(line), line);
        }
        // Mod stores the check spawn at 7 70 7, and the stop keeps it on disk.
        c.run("move Mod 7 70 7", "cmd Mod /spawnset", "move Mod 0 64 0", "move Bob 50 64 50");
        c.server().stop();
        c = start();
        c.run("join Mod op", "join Bob", "move Bob 50 64 50", "cmd Mod /ss");
        Location spawn = new Location(c.server().getWorld("world"), 7, 70, 7);
        assertEquals(spawn, c.server().getPlayer("Mod").getLocation(), "the spawn survives a restart");
        // A second check on Bob is refused, his commands are blocked and item use is denied while
        // he is under check.
        out = c.run("cmd Mod /sprawdz Bob", "cmd Mod /sprawdz Bob", "cmd Bob /spawn", "cmd Bob /msg Mod hi", "click Bob 0 0 0");
        assertEquals(spawn, c.server().getPlayer("Bob").getLocation());
        for (String line : List.of("[broadcast] Bob jest sprawdzany przez Mod.", "[Mod] Ten gracz jest już sprawdzany.",
                "[Bob] Nie możesz używać komend podczas sprawdzania!", "[Bob] Unknown command. Type \"/help\" for help.",
                "[Bob] Nie możesz używać przedmiotów podczas sprawdzania!")) {
            assertTrue(out.contains(line), line);
        }
        assertTrue(c.run("cmd Mod /czysty Bob").contains("[broadcast] Bob jest czysty. Dziękujemy za współpracę."));
        // /czysty returns Bob to x=50, where he stood before the check.
        assertEquals(50, c.server().getPlayer("Bob").getLocation().getX());
        // The verdict commands hand ban or tempban commands to the console, and quitting during a
        // check bans the player.
        out = c.run("cmd Mod /cheater Bob fly hack", "cmd Mod /bw Bob", "cmd Mod /przyznanie Bob", "cmd Mod /sprawdz Bob", "quit Bob");
        for (String line : List.of("[console command] ban Bob fly hack", "[console command] ban Bob Brak wspolpracy",
                "[console command] tempban Bob 3d Przyznanie sie do uzywania cheatow",
                "[broadcast] Bob został zbanowany za Wylogowanie się podczas sprawdzania.",
                "[console command] ban Bob Wylogowanie się podczas sprawdzania")) {
            assertTrue(out.contains(line), line);
        }
    }
}
