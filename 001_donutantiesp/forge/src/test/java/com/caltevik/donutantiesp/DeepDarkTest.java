/*
 * Checks that an entity at or below the deep-dark level is not sent to viewers above it, players
 * included. The check follows moves both ways and honours the hidePlayers, opsBypass and
 * hideEntities switches after a reload.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Deep-dark entity hiding through the entity-tracking mixin. */
@Timeout(60)
class DeepDarkTest {

    @Test
    void entitiesAtOrBelowYLevelAreKeptFromViewersAbove(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, null)) {
            // Miner stands below, the zombie sits exactly at the default limit Y -1, and the cow
            // is far above.
            assertEquals("spawned zombie#4\nspawned cow#5\n", s.run("join Steve 0", "join Miner 0", "join Op 2",
                    "move Miner 0.5 -10 0.5", "spawn zombie 3 -1 3", "spawn cow 3 64 3", "tick 1"));
            assertEquals("[Steve entities] Op, cow#5\n[Miner entities] Steve, Op, zombie#4, cow#5\n",
                    s.run("entities Steve", "entities Miner"));
            // At Y -0.9 the zombie is above the limit and shows; back at -1 a remove packet takes
            // it away.
            assertEquals("[Steve entities] Op, zombie#4, cow#5\n", s.run("move #4 3 -0.9 3", "tick 1", "entities Steve"));
            assertTrue(s.run("move #4 3 -1 3", "tick 1", "packets Steve").contains("remove zombie#4"));
            assertEquals("[Steve entities] Miner, Op, zombie#4, cow#5\n", s.run("move Steve 0.5 -2 0.5", "tick 1", "entities Steve"));
            assertEquals("[Steve entities] Op, cow#5\n", s.run("move Steve 0.5 64 0.5", "tick 1", "entities Steve"));

            // With hidePlayers off, Steve sees Miner but still not the zombie; opsBypass lets the
            // op see the zombie.
            s.set("deepDark.hidePlayers", false);
            s.set("deepDark.opsBypass", true);
            s.run("console daesp reload");
            assertEquals("[Steve entities] Miner, Op, cow#5\n[Op entities] Steve, Miner, zombie#4, cow#5\n",
                    s.run("tick 1", "entities Steve", "entities Op"));
            s.set("deepDark.hideEntities", false);
            s.run("console daesp reload");
            assertEquals("[Steve entities] Miner, Op, zombie#4, cow#5\n", s.run("tick 1", "entities Steve"));
        }
    }
}
