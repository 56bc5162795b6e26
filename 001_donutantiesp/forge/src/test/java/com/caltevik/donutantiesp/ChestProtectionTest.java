/*
 * Runs container-disguise scenarios on a server process. A container shows as its dimension's
 * filler block (stone, netherrack or end_stone) until a scan finds it within reveal distance with
 * an open face. Disabling the feature should resend the real blocks.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Chest protection through the send mixin and the scanner. */
@Timeout(60)
class ChestProtectionTest {

    @Test
    void containersArriveDisguisedUntilRevealedAndRealAgainWhenSwitchedOff(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, null)) {
            // One chest is far from spawn, one near it, and the barrel is near but buried at Y 50;
            // the nether and end get containers at the far spot.
            s.run("join Steve 0", "set 40 60 0 chest", "set 5 60 0 chest", "set 3 50 0 barrel",
                    "set 40 60 0 chest the_nether", "set 40 60 0 barrel the_end");
            String[] looks = {"sees Steve 40 60 0", "sees Steve 5 60 0", "sees Steve 3 50 0"};
            // Only the near chest with air around it is shown real; the far chest and the enclosed
            // barrel come as stone.
            assertEquals("[Steve sees] 40 60 0 minecraft:stone\n[Steve sees] 5 60 0 minecraft:chest\n"
                    + "[Steve sees] 3 50 0 minecraft:stone\n", s.run(looks));
            s.run("join Alex 0");
            // A player joining later gets the near chest with its block-entity data attached
            // ("+data").
            assertEquals("[Alex sees] 40 60 0 minecraft:stone\n[Alex sees] 5 60 0 minecraft:chest +data minecraft:chest\n"
                    + "[Alex sees] 3 50 0 minecraft:stone\n", s.run("sees Alex 40 60 0", "sees Alex 5 60 0", "sees Alex 3 50 0"));
            // The disguise follows the dimension, netherrack in the nether and end_stone in the
            // end.
            assertEquals("[Alex sees] 40 60 0 minecraft:netherrack\n[Alex sees] 40 60 0 minecraft:end_stone\n",
                    s.run("move Alex 0.5 64 0.5 the_nether", "sees Alex 40 60 0", "move Alex 0.5 64 0.5 the_end", "sees Alex 40 60 0"));

            // Next to the far chest it shows after a scan, while the chest at 5 60 0, now 35
            // blocks away, turns back to stone.
            assertEquals("[Steve sees] 40 60 0 minecraft:chest\n[Steve sees] 5 60 0 minecraft:stone\n"
                    + "[Steve sees] 3 50 0 minecraft:stone\n", s.run("tick 10", "move Steve 40.5 64 0.5", "tick 10", looks[0], looks[1], looks[2]));
            assertEquals("[Steve sees] 40 60 0 minecraft:stone\n[Steve sees] 5 60 0 minecraft:chest\n"
                    + "[Steve sees] 3 50 0 minecraft:stone\n", s.run("move Steve 0.5 64 0.5", "tick 10", looks[0], looks[1], looks[2]));

            // After disabling and reloading, players get the real containers with their data
            // wherever they are, Alex in the end included.
            s.set("chestProtection.enabled", false);
            assertEquals("[console] DonutAntiESP configuration and language reloaded.\n"
                    + "[Steve sees] 40 60 0 minecraft:chest +data minecraft:chest\n"
                    + "[Steve sees] 3 50 0 minecraft:barrel +data minecraft:barrel\n"
                    + "[Alex sees] 40 60 0 minecraft:barrel +data minecraft:barrel\n",
                    s.run("console daesp reload", looks[0], looks[2], "sees Alex 40 60 0"));
        }
    }

    @Test
    void aContainerWithinRevealDistanceShowsWhileAnyOfItsSixFacesIsOpen(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, null)) {
            s.run("join Steve 0", "set 3 50 0 chest", "tick 10");
            // The six face neighbours of the chest buried at 3 50 0: glass on any one face reveals
            // it, and stone there hides it again.
            int[][] faces = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
            for (int[] f : faces) {
                String face = (3 + f[0]) + " " + (50 + f[1]) + " " + f[2];
                assertEquals("[Steve sees] 3 50 0 minecraft:chest\n", s.run("set " + face + " glass", "tick 10", "sees Steve 3 50 0"), face);
                assertEquals("[Steve sees] 3 50 0 minecraft:stone\n", s.run("set " + face + " stone", "tick 10", "sees Steve 3 50 0"), face);
            }
        }
    }

    @Test
    void theRevealDistanceIsMeasuredToTheBlockCentreAndIncludesItsBound(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, null)) {
            // The chest centre is 0.5 60.5 0.5: at x 24.6 the distance is 24.1 and it stays
            // hidden, while at x 24.5 it is exactly 24 and it shows.
            s.run("join Steve 0", "set 0 60 0 chest", "tick 10");
            assertEquals("[Steve sees] 0 60 0 minecraft:stone\n", s.run("move Steve 24.6 60.5 0.5", "tick 10", "sees Steve 0 60 0"));
            assertEquals("[Steve sees] 0 60 0 minecraft:chest\n", s.run("move Steve 24.5 60.5 0.5", "tick 10", "sees Steve 0 60 0"));
        }
    }

    @Test
    void optimizedModeScansPlayersInTurnAndCachesOcclusion(@TempDir Path dir) throws Exception {
        // Optimized mode scans one player per run and reuses occlusion results for 20 ticks.
        String config = "{chestProtection: {optimized: true, optimizedSettings: {playersPerRun: 1, cacheTicks: 20}}}";
        try (Server s = new Server(dir, config)) {
            // Air set above the buried chest opens its top face, but the cached result still hides
            // it.
            s.run("join Steve 0", "join Alex 0", "set 3 50 0 chest", "tick 20", "set 3 51 0 air", "tick 20");
            String[] looks = {"sees Steve 3 50 0", "sees Alex 3 50 0"};
            assertEquals("[Steve sees] 3 50 0 minecraft:stone\n[Alex sees] 3 50 0 minecraft:stone\n", s.run(looks));
            // After a wait only Steve, scanned first, sees the chest; Alex, next in turn, sees it
            // on the following run.
            assertEquals("[Steve sees] 3 50 0 minecraft:chest\n[Alex sees] 3 50 0 minecraft:stone\n",
                    s.run("sleep 1100", "tick 20", looks[0], looks[1]));
            assertEquals("[Steve sees] 3 50 0 minecraft:chest\n[Alex sees] 3 50 0 minecraft:chest\n",
                    s.run("tick 20", looks[0], looks[1]));
        }
    }
}
