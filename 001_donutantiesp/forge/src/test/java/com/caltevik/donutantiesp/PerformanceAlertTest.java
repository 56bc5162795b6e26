/*
 * Checks the admin warning raised when online players exceed playerThreshold while chest
 * protection runs in normal mode. It should go to the console and to admins on the 1200-tick
 * check, and to an admin on join. It repeats only after the window, and nothing is sent once
 * optimized mode is on.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The performance alert, checked every 1200 ticks. */
@Timeout(60)
class PerformanceAlertTest {
    /**
     * Expected console line with 2 players against a threshold of 1.
     */
    private static final String CONSOLE = "[DonutAntiESP] Performance warning: 2 players online (threshold 1) "
            + "while chest protection runs in normal mode. Consider chestProtection.optimized = true.\n";

    /**
     * Expected chat lines and anvil sound for one admin.
     */
    private static String alert(String admin, int players) {
        return "[" + admin + "] [DonutAntiESP] Performance warning!\n"
                + "[" + admin + "] Players online: " + players + " (threshold: 1)\n"
                + "[" + admin + "] Chest protection runs in normal mode. Set chestProtection.optimized to true and run /daesp reload.\n"
                + "[" + admin + " sound] minecraft:block.anvil.land MASTER 1.0 1.0\n";
    }

    @Test
    void adminsAreWarnedOncePerWindowAndOnJoinButNotInOptimizedMode(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, "{performanceAlert: {playerThreshold: 1}}")) {
            s.run("join Op 2", "join Bob 1");
            // Nothing shows at tick 1199; the check fires on the 1200th tick, and the next check
            // falls inside the repeat window and stays silent.
            assertEquals("", s.run("tick 1199"));
            assertEquals(CONSOLE + alert("Op", 2), s.run("tick 1"));
            assertEquals("", s.run("tick 1200"));
            // A level-4 player joining gets the warning at once, now with 3 players; Bob, at level
            // 1, never gets it.
            assertEquals(alert("Admin", 3), s.run("join Admin 4"));

            s.set("chestProtection.optimized", true);
            s.run("console daesp reload");
            assertEquals("", s.run("tick 1200", "join Admin2 2"));
        }
    }

    @Test
    void theRepeatWindowEndsWhenTheConditionClears(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, "{performanceAlert: {playerThreshold: 1, repeatMinutes: 5}}")) {
            s.run("join Op 2", "join Bob 0");
            assertEquals(CONSOLE + alert("Op", 2), s.run("tick 1200"));
            // With Bob gone, one player does not exceed the threshold of 1, so the window ends and
            // the next check warns again within the 5 minutes.
            assertEquals("", s.run("quit Bob", "tick 1200", "join Bob 0"));
            assertEquals(CONSOLE + alert("Op", 2), s.run("tick 1200"));
        }
    }
}
