/*
 * Drives a live server process through Server.run action lines and compares what players are
 * shown. Blocks at or below the deep-dark level should reach players above it as deepslate filler.
 * Going down, digging or using a block nearby should bring back real blocks. A change of view
 * should resend tracked chunks nearest first, a few per tick.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Block hiding below yLevel through the send mixin, dig reveal through the action mixin. */
@Timeout(60)
class BlockHidingTest {
    /**
     * Expected answer when Steve gets the real glass placed below the limit.
     */
    private static final String GLASS = "[Steve sees] 0 -5 0 minecraft:glass\n";
    /**
     * Expected answer when that glass reaches Steve as deepslate filler.
     */
    private static final String FILLED = "[Steve sees] 0 -5 0 minecraft:deepslate\n";

    @Test
    void playersAboveGetFillerBelowUntilTheyGoDownOrDig(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, "{deepDark: {revealSeconds: 1}}")) {
            // Glass is also put at the same spot in the nether for the dimension checks further
            // down, and the first packet dump empties Steve's queue.
            s.run("join Steve 0", "join Op 2", "set 0 -5 0 glass the_nether", "tick 1", "packets Steve");
            // With the default limit Y<=-1, no update for the new glass goes out. Y -5 and -1 show
            // filler, Y 0 stays stone, and a level-2 op is hidden from too while opsBypass is off.
            assertEquals("[Steve packets] (none)\n" + FILLED + "[Steve sees] 0 -1 0 minecraft:deepslate\n"
                    + "[Steve sees] 0 0 0 minecraft:stone\n[Op sees] 0 -5 0 minecraft:deepslate\n",
                    s.run("set 0 -5 0 glass", "packets Steve", "sees Steve 0 -5 0", "sees Steve 0 -1 0", "sees Steve 0 0 0", "sees Op 0 -5 0"));
            // Dropping to Y -3 puts Steve below the limit, so the real glass shows after a few
            // ticks; going back up to 5 hides it again.
            assertEquals(GLASS, s.run("move Steve 0.5 -3 0.5", "tick 11", "sees Steve 0 -5 0"));
            assertEquals(FILLED, s.run("move Steve 0.5 5 0.5", "tick 11", "sees Steve 0 -5 0"));
            // Digging at the limit reveals for revealSeconds (1 here), and after a 1.1 s sleep the
            // filler returns.
            assertEquals(GLASS, s.run("dig Steve 0 -1 0", "tick 11", "sees Steve 0 -5 0"));
            assertEquals(FILLED, s.run("sleep 1100", "tick 11", "sees Steve 0 -5 0"));

            // With opsBypass on, Op gets real blocks. With only the overworld enabled, the nether
            // glass set at the start reaches Steve unchanged.
            s.set("deepDark.opsBypass", true);
            s.set("enabledDimensions", List.of("minecraft:overworld"));
            s.run("console daesp reload");
            assertEquals(FILLED + "[Op sees] 0 -5 0 minecraft:glass\n" + GLASS,
                    s.run("tick 11", "sees Steve 0 -5 0", "sees Op 0 -5 0",
                            "move Steve 0.5 64 0.5 the_nether", "sees Steve 0 -5 0"));
            // With hideBlocks off, the overworld glass comes through real even to a player above
            // the limit.
            s.set("deepDark.hideBlocks", false);
            s.run("console daesp reload");
            assertEquals(GLASS, s.run("move Steve 0.5 64 0.5 overworld", "sees Steve 0 -5 0"));
        }
    }

    @Test
    void fillerReachesFloorOfYLevelAndRealBlocksShowUpToYLevelPlusMargin(@TempDir Path dir) throws Exception {
        // With yLevel 0.5 the filler reaches its floor, Y 0, while Y 1 stays real. Real blocks
        // appear up to 0.5 + 8 = 8.5, so 8.5 reveals and 8.6 does not.
        try (Server s = new Server(dir, "{deepDark: {yLevel: 0.5, revealMargin: 8}}")) {
            String[] looks = {"sees Steve 0 0 0", "sees Steve 0 1 0"};
            String hidden = "[Steve sees] 0 0 0 minecraft:deepslate\n[Steve sees] 0 1 0 minecraft:stone\n";
            assertEquals(hidden, s.run("join Steve 0", "tick 1", looks[0], looks[1]));
            assertEquals("[Steve sees] 0 0 0 minecraft:stone\n[Steve sees] 0 1 0 minecraft:stone\n",
                    s.run("move Steve 0.5 8.5 0.5", "tick 11", looks[0], looks[1]));
            assertEquals(hidden, s.run("move Steve 0.5 8.6 0.5", "tick 11", looks[0], looks[1]));
        }
    }

    @Test
    void aFlipResendsTrackedChunksNearestFirstWithinTheBudget(@TempDir Path dir) throws Exception {
        // The move below the limit flips Steve's view. At 3 chunks a tick, 27 ticks send 81
        // chunks, each one once, and a 28th tick sends none.
        try (Server s = new Server(dir, "{deepDark: {resendChunksPerTick: 3}}")) {
            s.run("join Steve 0", "tick 1", "packets Steve", "move Steve 0.5 -3 0.5");
            List<int[]> first = chunks(s.run("tick 1", "packets Steve"));
            assertEquals(3, first.size());
            List<int[]> all = new ArrayList<>(first);
            for (int tick = 0; tick < 26; tick++) {
                List<int[]> sent = chunks(s.run("tick 1", "packets Steve"));
                assertEquals(3, sent.size());
                all.addAll(sent);
            }
            assertEquals("[Steve packets] (none)\n", s.run("tick 1", "packets Steve"));
            HashSet<String> distinct = new HashSet<>();
            for (int i = 0; i < all.size(); i++) {
                distinct.add(all.get(i)[0] + "," + all.get(i)[1]);
                // Each chunk is no farther, by Manhattan distance from chunk 0,0, than the next
                // one sent.
                assertTrue(i == 0 || manhattan(all.get(i - 1)) <= manhattan(all.get(i)));
            }
            assertEquals(81, distinct.size());
        }
    }

    @Test
    void onlyDiggingOrUsingABlockAtOrBelowTheLimitWithinEightBlocksReveals(@TempDir Path dir) throws Exception {
        // From Y 5: digging 0 0 0 is above the limit, and 7 -1 7 is more than eight blocks away.
        // Using 0 -1 3 is at the limit and close, so only that resends chunk 0,0.
        try (Server s = new Server(dir, null)) {
            s.run("join Steve 0", "move Steve 0.5 5 0.5", "tick 1", "packets Steve");
            assertFalse(s.run("dig Steve 0 0 0", "tick 1", "packets Steve").contains("chunk"));
            assertFalse(s.run("dig Steve 7 -1 7", "tick 1", "packets Steve").contains("chunk"));
            assertTrue(s.run("use Steve 0 -1 3", "tick 1", "packets Steve").contains("[Steve packets] chunk 0,0, "));
        }
    }

    /**
     * Reads every "chunk x,z" pair in the order the packets were listed.
     */
    private static List<int[]> chunks(String packets) {
        List<int[]> out = new ArrayList<>();
        Matcher m = Pattern.compile("chunk (-?\\d+),(-?\\d+)").matcher(packets);
        while (m.find()) {
            out.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
        return out;
    }

    /**
     * Manhattan distance of a chunk from chunk 0,0, used for the nearest-first check.
     */
    private static int manhattan(int[] chunk) {
        return Math.abs(chunk[0]) + Math.abs(chunk[1]);
    }
}
