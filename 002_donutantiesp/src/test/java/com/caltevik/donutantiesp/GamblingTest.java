/*
 * Drives three gambling features through scripted console commands on a test server with
 * ProtocolLib and Vault present: a pouch that captures a killed player's drops into paged storage,
 * a roulette party paid from Vault balances, and a slot machine barrel fed with diamonds. Chat,
 * view, title and inventory lines are matched literally, so any change to a message text breaks a
 * test. Random outcomes are handled by looping until a winner appears or by accepting any listed
 * prize.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.bukkit.Console;

/** The pouch, the roulette and the slot machine on the stand-in, with Vault's stand-in economy. */
class GamblingTest extends StandInTest {

    /**
     * Returns the first printed line describing the inventory the player has open.
     */
    private static String view(Console c, String who) { return c.run("view " + who).get(0); }

    @Test
    void pouchTakesTheVictimsDropsAndOnlyGivesThemBack() throws Exception {
        Console c = start();
        // Vic and Ned both die to Kim while she carries the pouch, so their drops go into it
        // instead of the world; the 80 diamonds end up stacked as 64 and 16.
        List<String> out = c.run("join Kim", "join Vic", "join Ned", "pouch Kim", "give Vic DIAMOND 40", "death Vic Kim",
                "give Ned DIAMOND 40", "give Ned COAL 2", "death Ned Kim", "use Kim");
        assertTrue(out.contains("[Kim] Zabrano lupy gracza Vic do Sakiewki Dropu!"));
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[world] dropped")));
        // Slot 45 holds the grey filler on page 1, where there is no back arrow.
        assertTrue(view(c, "Kim").startsWith("[Kim view] Sakiewka Dropu - 1: 0=DIAMOND x64, 1=COAL x2, 2=DIAMOND x16, 45=GRAY"),
                "drops stack into the pouch");
        // Raw slot 54 lies past the 54 pouch slots, in Kim's own inventory, and moving from there
        // is refused.
        assertEquals(List.of("[Kim view] click refused"), c.run("slot Kim 54 MOVE_TO_OTHER_INVENTORY"), "nothing goes in");
        // Shift-clicking slot 1 moves the coal to Kim, and closing the view saves the page.
        c.run("slot Kim 1 MOVE_TO_OTHER_INVENTORY", "close Kim");
        assertTrue(c.run("inv Kim").get(0).contains("COAL x2"));
        c.run("use Kim");
        assertFalse(view(c, "Kim").contains("COAL"), "closing saved the page");
        assertFalse(view(c, "Kim").contains("45=ARROW"), "no way back from page 1");
        // Each click on slot 53 moves one page forward, so 29 clicks go from page 1 to page 30;
        // the tick lets the new page open.
        for (int page = 2; page <= 30; page++) c.run("slot Kim 53 PICKUP_ALL", "tick 1");
        assertTrue(view(c, "Kim").startsWith("[Kim view] Sakiewka Dropu - 30: 45=ARROW"));
        // Page 30 has no forward arrow, so it is the last page.
        assertFalse(view(c, "Kim").contains("53=ARROW"), "30 pages");
        // The extra forward click does nothing, then slot 45 goes back to page 29.
        c.run("slot Kim 53 PICKUP_ALL", "tick 1", "slot Kim 45 PICKUP_ALL", "tick 1");
        assertTrue(view(c, "Kim").startsWith("[Kim view] Sakiewka Dropu - 29:"));
        // Max has no pouch, so Vic's apple drops at his feet as usual.
        assertTrue(c.run("join Max", "give Vic APPLE 1", "death Vic Max").contains("[world] dropped APPLE x1 at 1 64 1"),
                "no pouch, no change");
        c.run("close Kim");
        c.server().stop();
        // The restart reuses the same folder and keeps its config, so the pouch contents stored
        // there are read back without the coal that was taken out.
        c = start();
        c.run("join Kim", "pouch Kim", "use Kim");
        assertTrue(view(c, "Kim").startsWith("[Kim view] Sakiewka Dropu - 1: 0=DIAMOND x64, 2=DIAMOND x16, 45=GRAY"), "it survives a restart");
    }

    @Test
    void rouletteTakesStakesAndPaysTheLastOneStanding() throws Exception {
        Console c = start();
        c.run("join Ann op", "join Bob", "join Cid", "join Dan", "join Eve", "join Fay");
        c.run("console money Ann 100", "console money Bob 100", "console money Cid 10");
        // Bob uses the admin command and joins without an invite, then sets the stake as a
        // non-leader; Ann starts alone; Cid's 10 cannot cover a 50 stake.
        List<String> out = c.run("cmd Bob /dajschodgan", "cmd Bob /ruletka dolacz", "cmd Ann /ruletka party Bob",
                "cmd Bob /ruletka stawka 5", "cmd Ann /ruletka stawka 50", "cmd Ann /ruletka start", "cmd Ann /ruletka party Cid",
                "cmd Cid /ruletka dolacz", "cmd Bob /ruletka dolacz");
        for (String line : List.of("[Bob] Brak zaproszenia.", "[Bob] Tylko lider.", "[Ann] Minimum 2 graczy.",
                "[Cid] Brak kasy na stawkę 50.0", "[Ann] Bob dołączył.")) {
            assertTrue(out.contains(line), line);
        }
        // Bob's inventory stays empty because the gun command is limited to ruletka.admin.
        assertTrue(c.run("inv Bob").get(0).endsWith("empty"), "the gun is for ruletka.admin");
        // With the stake at 0, Dan and Eve join, and Fay is turned away once the party is full.
        c.run("cmd Ann /ruletka stawka 0", "cmd Ann /ruletka party Dan", "cmd Ann /ruletka party Eve", "cmd Ann /ruletka party Fay",
                "cmd Dan /ruletka dolacz", "cmd Eve /ruletka dolacz");
        assertTrue(c.run("cmd Fay /ruletka dolacz").contains("[Fay] Pełne party."));
        assertTrue(c.run("cmd Ann /ruletka stop").contains("[broadcast] Admin przerwał grę."));

        c.run("cmd Ann /ruletka party Bob", "cmd Bob /ruletka dolacz", "cmd Ann /ruletka stawka 50");
        out = c.run("cmd Ann /ruletka start", "cmd Bob /t");
        // Starting takes 50 from each player, and a shot out of turn is refused.
        assertTrue(out.containsAll(List.of("[Ann] -50.0$", "[Bob] -50.0$", "[broadcast] Tura: Ann", "[Bob] To nie twoja tura!")));
        String turn = "Ann";
        Map<String, String> other = Map.of("Ann", "Bob", "Bob", "Ann");
        String winner = null;
        // Follows each "Tura: " broadcast to learn who shoots next; substring(18) drops the
        // 18-character "[broadcast] Tura: " prefix and substring(26) drops the winner prefix.
        for (int shot = 0; shot < 1000 && winner == null; shot++) {
            out = c.run("cmd " + turn + " /t");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[broadcast] Ann strzelił w Bob") || l.startsWith("[broadcast] Bob strzelił w Ann")));
            for (String l : out) {
                if (l.startsWith("[broadcast] Tura: ")) turn = l.substring(18);
                if (l.startsWith("[broadcast] WYGRAŁ GRACZ: ")) winner = l.substring(26);
            }
        }
        assertTrue(out.contains("[broadcast] Gracz " + other.get(winner) + " ODPADA!"));
        List<String> balances = c.run("console balance " + winner, "console balance " + other.get(winner));
        // The winner had 100, paid 50 and takes the 100 pot, ending on 150, while the loser keeps
        // 50.
        assertTrue(balances.contains("[console] " + winner + " has 150.0$"), "the stakes go to the winner");
        assertTrue(balances.contains("[console] " + other.get(winner) + " has 50.0$"));
    }

    @Test
    void threePlayerRouletteKeepsTheTurnOrderAndPaysTheWholePot() throws Exception {
        Console c = start();
        // Dan has no money set; he is invited but joins only after the start, which the running
        // game refuses.
        c.run("join Ann", "join Bob", "join Cid", "join Dan", "console money Ann 1000", "console money Bob 1000", "console money Cid 1000");
        boolean lastHitFirst = false;
        // Repeats up to 100 games until Cid, the last in turn order, puts out Ann while others
        // remain.
        for (int game = 0; game < 100 && !lastHitFirst; game++) {
            List<String> out = c.run("cmd Ann /ruletka party Bob", "cmd Ann /ruletka party Cid", "cmd Ann /ruletka party Dan",
                    "cmd Bob /ruletka dolacz", "cmd Cid /ruletka dolacz", "cmd Ann /ruletka stawka 10", "cmd Ann /ruletka start",
                    "cmd Dan /ruletka dolacz");
            assertTrue(out.contains("[Dan] Gra trwa."), "no joining a running game");
            String turn = "Ann";
            String winner = null;
            for (int shot = 0; shot < 1000 && winner == null; shot++) {
                String shooter = turn;
                out = c.run("cmd " + shooter + " /t");
                for (String l : out) {
                    if (l.startsWith("[broadcast] Tura: ")) turn = l.substring(18);
                    if (l.startsWith("[broadcast] WYGRAŁ GRACZ: ")) winner = l.substring(26);
                }
                if (winner == null) {
                    assertNotEquals(shooter, turn, "the turn passes on after a shot at the next player");
                    lastHitFirst |= shooter.equals("Cid") && out.contains("[broadcast] Gracz Ann ODPADA!");
                }
            }
            // Three 10 stakes make a 30 pot, all paid to the winner.
            assertTrue(out.contains("[" + winner + "] Wygrałeś 30.0$!"), "the whole pot");
        }
        assertTrue(lastHitFirst, "the last player put out the first while the game went on");
    }

    @Test
    void slotMachineSpinsForADiamond() throws Exception {
        Console c = start();
        // Ann checks the empty stats, then places a barrel named with colour codes, which makes it
        // a machine; Bob presses the button beside it first without a diamond, then with one, then
        // again while it runs.
        List<String> out = c.run("join Ann op", "join Bob", "cmd Ann /sprawdzlosy", "give Ann BARREL 1 &6&lMaszyna Losujaca",
                "place Ann 5 64 5", "setblock world 6 64 5 STONE_BUTTON", "click Bob 6 64 5", "give Bob DIAMOND 2",
                "click Bob 6 64 5", "click Bob 6 64 5", "click Ann 5 64 5", "tick 2");
        for (String line : List.of("[Ann] Brak danych - nikt jeszcze nie spinowal!", "[Ann] Półka aktywna! Maszyna czeka na diamenty.",
                "[Bob] Musisz trzymać Diament!", "[Bob] -1 Diament", "[Bob] Maszyna pracuje!")) {
            assertTrue(out.contains(line), line);
        }
        // Each of the three slots holds a single item of some material, showing the reels turning.
        assertTrue(view(c, "Ann").matches("\\[Ann view] BARREL: 0=\\w+ x1, 1=\\w+ x1, 2=\\w+ x1"), "the slots flick");
        // Only one of Bob's two diamonds is taken.
        assertTrue(c.run("inv Bob").get(0).contains("DIAMOND x1"));
        out = c.run("tick 30");
        String title = out.stream().filter(l -> l.startsWith("[Bob title]")).findFirst().orElseThrow();
        Map<String, String> prize = Map.of("[Bob title] JACKPOT | Blok Netheritu!", "NETHERITE_BLOCK x1",
                "[Bob title] JACKPOT EPICKI | Blok Diamentu!", "DIAMOND_BLOCK x1", "[Bob title] WYGRANA | 2 Diamenty", "DIAMOND x2");
        assertTrue(prize.containsKey(title) || title.equals("[Bob title]   | Pudło!"), title);
        // A winning title drops its prize at 5 65 5, one block above the barrel, and a miss drops
        // nothing.
        assertEquals(prize.containsKey(title), out.contains("[world] dropped " + prize.get(title) + " at 5 65 5"));
        c.run("tick 60");
        // 60 more ticks later the barrel is empty again.
        assertEquals("[Ann view] BARREL: empty", view(c, "Ann"));
        assertTrue(c.run("cmd Ann /sprawdzlosy").contains("[Ann] 1 -> Bob: 1 spinow"));
        assertTrue(c.run("cmd Bob /sprawdzlosy").contains("[Bob] Brak uprawnień."));
        // Breaking the machine gives back the barrel with its display name.
        assertTrue(c.run("break Ann 5 64 5").contains("[world] dropped BARREL x1 \"Maszyna Losujaca\" at 5 64 5"));
    }
}
