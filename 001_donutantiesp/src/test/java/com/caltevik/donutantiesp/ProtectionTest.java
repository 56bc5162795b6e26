/*
 * Drives the plugin through a scripted test server: each test writes a config into its own temp
 * folder, starts the server with ProtocolLib listed as present, then feeds console commands such
 * as join, setblock, move and tick. Assertions read either the last word of a player's view of one
 * block or the entity list printed for a player. The tests check that enclosed chests are
 * rewritten to a disguise block until exposed, that armor stands and deep players are hidden, that
 * admins get a performance alert, and that the player tracker follows joins and quits. The ticks
 * between steps give the periodic scans time to run.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.bukkit.Console;

/** Chest protection, armor stands, deep-dark, the performance alert and the player tracker on the stand-in. */
class ProtectionTest {
    /**
     * JUnit makes a fresh folder per test, so each test starts with its own plugin folder and
     * config file.
     */
    @TempDir
    Path dir;

    /** Starts with the bundled config.yml, each pair of arguments replaced in it. */
    private Console start(String... replace) throws Exception {
        // The config is written only when it is absent, so the replacements apply to the first
        // start alone and a later start keeps whatever is on disk.
        Path config = dir.resolve("plugins/DonutAntiESP/config.yml");
        if (!Files.exists(config)) {
            String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
            // Arguments must come in target and replacement pairs, and String.replace changes
            // every occurrence; for example ("optimized: false", "optimized: true") flips that
            // flag wherever it appears.
            for (int i = 0; i < replace.length; i += 2) text = text.replace(replace[i], replace[i + 1]);
            Files.createDirectories(config.getParent());
            Files.writeString(config, text);
        }
        // ProtocolLib is the only plugin reported as present, and the test's class loader lets the
        // server load the plugin classes.
        return Console.start(dir.toFile(), List.of("ProtocolLib"), getClass().getClassLoader());
    }

    /**
     * Takes the word after the last space of the last printed line, so "[Bob sees] 10 60 10 STONE"
     * yields "STONE".
     */
    private static String sees(Console c, String who, String where) {
        List<String> out = c.run("sees " + who + " " + where);
        String line = out.get(out.size() - 1);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /**
     * Fills a 3x3x3 stone cube from 9,59,9 to 11,61,11, then sets its centre 10,60,10 to the
     * chest, so all six neighbours start as stone.
     */
    private static String walledChest(String world, String chest) {
        return "fill " + world + " 9 59 9 11 61 11 STONE\nsetblock " + world + " 10 60 10 " + chest;
    }

    /**
     * Runs each line of the script as its own console command, in order.
     */
    private static void run(Console c, String lines) { c.run(lines.split("\n")); }

    @Test
    void enclosedChestIsDisguisedUntilExposed() throws Exception {
        Console c = start();
        // Bob joins before the chest is placed, so the chest reaches him as a block change, and it
        // is disguised before any tick runs.
        run(c, "join Bob\n" + walledChest("world", "CHEST"));
        assertEquals("STONE", sees(c, "Bob", "10 60 10"), "the block change is rewritten");
        // Glass above the chest does not occlude, so the next scan shows the real block.
        run(c, "setblock world 10 61 10 GLASS\ntick 10");
        assertEquals("CHEST", sees(c, "Bob", "10 60 10"), "a non-occluding neighbour exposes it");
        // Putting stone back does not hide the chest at once; it stays real until a later scan.
        run(c, "setblock world 10 61 10 STONE");
        assertEquals("CHEST", sees(c, "Bob", "10 60 10"));
        run(c, "tick 10");
        assertEquals("STONE", sees(c, "Bob", "10 60 10"), "the scan covers it again");
        // Moving 400 blocks away and back makes the chunk be sent again, and that fresh chunk is
        // disguised too.
        run(c, "move Bob 400 64 0\nmove Bob 0 64 0\ntick 10");
        assertEquals("STONE", sees(c, "Bob", "10 60 10"), "the chunk sent anew is covered again");
    }

    @Test
    void scanCoversJoinTeleportAndRespawnWithTheWorldsDisguise() throws Exception {
        Console c = start();
        // Both chests exist before Bob joins, so he sees the real block until the first scan.
        run(c, walledChest("world", "ENDER_CHEST") + "\n" + walledChest("world_nether", "BARREL") + "\njoin Bob");
        assertEquals("ENDER_CHEST", sees(c, "Bob", "10 60 10"));
        run(c, "tick 10");
        assertEquals("STONE", sees(c, "Bob", "10 60 10"));
        run(c, "tp Bob 0 64 0 world_nether\ntick 5");
        // In the nether the same enclosed spot shows NETHERRACK, so the disguise depends on the
        // world.
        assertEquals("NETHERRACK", sees(c, "Bob", "10 60 10"));
        run(c, "respawn Bob");
        assertEquals("ENDER_CHEST", sees(c, "Bob", "10 60 10"));
        run(c, "tick 10");
        assertEquals("STONE", sees(c, "Bob", "10 60 10"));
    }

    @Test
    void bypassingPlayersAndLeftOutWorldsSeeRealBlocks() throws Exception {
        // Chest protection is limited to "world", so Eve in the nether sees her chest; Ann
        // (creative), Cid (spectator) and Dan (bypass permission) see theirs as well.
        Console c = start("enabled-worlds: []", "enabled-worlds: [world]");
        run(c, "join Ann\njoin Cid\njoin Dan\njoin Eve\ngamemode Ann CREATIVE\ngamemode Cid SPECTATOR\n"
                + "perm Dan donutantiesp.bypass\ntp Eve 0 64 0 world_nether\n"
                + walledChest("world", "CHEST") + "\n" + walledChest("world_nether", "CHEST") + "\ntick 20");
        for (String who : List.of("Ann", "Cid", "Dan", "Eve")) assertEquals("CHEST", sees(c, who, "10 60 10"), who);
    }

    @Test
    void optimizedModeScansPlayersInTurn() throws Exception {
        // One player per run and no occlusion cache, so each run rescans exactly one player.
        Console c = start("optimized: false", "optimized: true", "players-per-run: 10", "players-per-run: 1",
                "cache-ticks: 60", "cache-ticks: 0");
        run(c, "join Ann\njoin Bob\n" + walledChest("world", "CHEST") + "\ntick 20\nsetblock world 10 61 10 AIR\ntick 20");
        // After the top opens, Bob's turn exposes the chest while Ann keeps the stone until her
        // own turn comes in the next 20 ticks.
        assertEquals("CHEST", sees(c, "Bob", "10 60 10"), "Ann had the run before");
        assertEquals("STONE", sees(c, "Ann", "10 60 10"));
        run(c, "tick 20");
        assertEquals("CHEST", sees(c, "Ann", "10 60 10"));
    }

    @Test
    void optimizedModeTrustsTheOcclusionCacheUntilItExpires() throws Exception {
        // With a 1200-tick cache, the enclosed result stays in force after the top turns to air,
        // at least through 40 ticks.
        Console c = start("optimized: false", "optimized: true", "cache-ticks: 60", "cache-ticks: 1200");
        run(c, "join Ann\n" + walledChest("world", "CHEST") + "\nsetblock world 10 61 10 AIR\ntick 40");
        assertEquals("STONE", sees(c, "Ann", "10 60 10"));
    }

    @Test
    void switchingChestProtectionOffSendsTheRealBlocksBack() throws Exception {
        Console c = start();
        run(c, "join Bob\n" + walledChest("world", "CHEST") + "\ntick 10");
        Path config = dir.resolve("plugins/DonutAntiESP/config.yml");
        // The match includes the following "# optimized" comment, so only the chest-protection
        // "enabled" key is switched off and not the other sections' keys.
        Files.writeString(config, Files.readString(config).replace("  enabled: true\n  # optimized", "  enabled: false\n  # optimized"));
        run(c, "console daesp reload");
        assertEquals("CHEST", sees(c, "Bob", "10 60 10"));
        run(c, "tp Bob 0 64 0\ntick 10");
        // With protection off, a teleport and further ticks do not disguise the chest again.
        assertEquals("CHEST", sees(c, "Bob", "10 60 10"), "no rescan after a teleport");
    }

    @Test
    void armorStandsOutOfSightAndRangeAreHidden() throws Exception {
        Console c = start();
        run(c, "join Bob\nspawn world ARMOR_STAND 10 64 0\ntick 10");
        assertTrue(c.run("entities Bob").get(0).contains("ARMOR_STAND"), "in sight");
        // A stone wall at x=5 stands between Bob and the stand, hiding it.
        run(c, "fill world 5 60 -5 5 70 5 STONE\ntick 10");
        assertEquals(List.of("[Bob sees] no entities"), c.run("entities Bob"));
        // At x=7 Bob is past the wall and three blocks from the stand, which puts it back in
        // sight.
        run(c, "move Bob 7 64 0\ntick 10");
        assertTrue(c.run("entities Bob").get(0).contains("ARMOR_STAND"), "within check-radius");
    }

    @Test
    void deepDarkHidesWhatIsBelowFromThoseAbove() throws Exception {
        Console c = start();
        // Ann and Cid stand at y=10, Bob at y=-1 and the zombie at y=-20; Ann sees only Cid, while
        // Cid's bypass shows him everything.
        run(c, "join Ann\njoin Bob\njoin Cid\nperm Cid donutantiesp.bypass\nmove Ann 0 10 0\nmove Cid 0 10 0\nmove Bob 0 -1 0\nspawn world ZOMBIE 3 -20 0\ntick 10");
        assertEquals(List.of("[Ann sees] [Cid at 0 10 0]"), c.run("entities Ann"));
        assertTrue(c.run("entities Cid").get(0).contains("ZOMBIE"), "bypass sees all");
        assertTrue(c.run("entities Bob").get(0).contains("ZOMBIE"), "those below see each other");
        // At y=0 Bob counts as above, so Ann sees him again.
        run(c, "move Bob 0 0 0\ntick 10");
        assertTrue(c.run("entities Ann").get(0).contains("Bob"), "Bob came up");
        // Bob logs out while below and rejoins, and he shows up to Ann again.
        run(c, "move Bob 0 -1 0\ntick 10\nquit Bob\ntick 10\njoin Bob\ntick 10");
        assertTrue(c.run("entities Ann").get(0).contains("Bob"), "Bob logged out below and came back above");
        run(c, "move Ann 0 -5 0\ntick 10");
        assertTrue(c.run("entities Ann").get(0).contains("ZOMBIE"), "Ann went down");
        run(c, "move Ann 0 10 0\ntick 10");
        Path config = dir.resolve("plugins/DonutAntiESP/config.yml");
        // Deep-dark is switched off on disk, then a reload applies it.
        Files.writeString(config, Files.readString(config).replace("deep-dark:\n  enabled: true", "deep-dark:\n  enabled: false"));
        run(c, "console daesp reload");
        assertTrue(c.run("entities Ann").get(0).contains("ZOMBIE"), "reload with deep-dark off shows everything");
    }

    @Test
    void performanceAlertWarnsAdminsOncePerWindow() throws Exception {
        // A threshold of 1 means two online players trigger the alert.
        Console c = start("player-threshold: 100", "player-threshold: 1");
        List<String> out = c.run("join Steve op", "join Bob", "tick 600");
        // The op hears the anvil twice: 40 ticks after joining, then again at the check within 600
        // ticks.
        assertEquals(2, out.stream().filter("[Steve sound] BLOCK_ANVIL_LAND"::equals).count(), "40 ticks after joining, then the check");
        assertTrue(out.contains("[Steve] 2 players online, above the threshold of 1."));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[WARNING] [DonutAntiESP] Performance alert: 2 players")));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Bob]")), "only admins");
        // Another 1200 ticks stay inside the repeat window, so no second alert follows.
        assertFalse(c.run("tick 1200").stream().anyMatch(l -> l.contains("Performance alert")), "inside repeat-minutes");
    }

    @Test
    void noPerformanceAlertInOptimizedMode() throws Exception {
        // Optimized mode is on, so no alert comes even above the threshold.
        Console c = start("player-threshold: 100", "player-threshold: 1", "optimized: false", "optimized: true");
        assertFalse(c.run("join Steve op", "join Bob", "tick 600").stream().anyMatch(l -> l.contains("Performance alert")));
    }

    @Test
    void playerTrackerFollowsJoinsAndQuits() throws Exception {
        Console c = start();
        c.run("join Bob");
        var bob = c.server().getPlayer("Bob");
        // The tracker comes from the plugin's static instance, so it is the one the running server
        // uses.
        assertTrue(DonutAntiESP.getInstance().getPlayerTracker().isTracked(bob));
        c.run("quit Bob");
        assertFalse(DonutAntiESP.getInstance().getPlayerTracker().isTracked(bob));
    }
}
