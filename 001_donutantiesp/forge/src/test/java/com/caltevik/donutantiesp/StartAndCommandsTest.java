/*
 * Starts the server and checks the start log, the config written on first start and the admin
 * commands. Covers /daesp and /donutantiesp help, reload, info, tab suggestions and /daesp lang
 * switching, with the choice saved to the config file.
 */
package com.caltevik.donutantiesp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.donutantiesp.config.ModConfig;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Start, /daesp and /donutantiesp, languages. */
@Timeout(60)
class StartAndCommandsTest {

    @Test
    void startWritesEveryDefaultAppliesTheMixinsAndLogsTheEnableLine(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, null)) {
            String out = s.started;
            // Each of the three mixins has to be reported as applied from
            // donutantiesp.mixins.json.
            for (String m : new String[] {"EntityMixin", "ServerCommonPacketListenerMixin", "ServerGamePacketListenerMixin"}) {
                assertTrue(out.contains("Mixing " + m + " from donutantiesp.mixins.json into net.minecraft."), m);
            }
            assertTrue(out.contains("INFO DonutAntiESP - DonutAntiESP enabled (chest protection: normal, "
                    + "deep-dark: Y<=-1, block hiding: minecraft:deepslate, language: en)"), out);
            // The config on disk must match a default ModConfig in Gson form; both sides are
            // parsed so formatting does not matter.
            assertEquals(JsonParser.parseString(new GsonBuilder().create().toJson(new ModConfig())),
                    JsonParser.parseString(Files.readString(s.config)));
        }
        // A string where yLevel needs a number makes the file unreadable, and it must survive a
        // start unchanged.
        String unreadable = "{\"language\": \"pl\", \"deepDark\": {\"yLevel\": \"deep\"}}";
        try (Server s = new Server(dir, unreadable)) {
            assertEquals(unreadable, Files.readString(s.config), "a file that cannot be read is not overwritten");
        }
    }

    @Test
    void adminsRunHelpReloadAndInfoOthersCannot(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, null)) {
            s.run("join Op 2", "join Bob 1");
            String help = s.run("console daesp", "cmd Op donutantiesp");
            assertTrue(help.contains("[console] /daesp reload - reload the configuration and language"), help);
            assertTrue(help.contains("[Op] /daesp lang [code] - show or change the language"), help);

            s.set("deepDark.yLevel", 10.0);
            s.set("deepDark.revealMargin", 4.0);
            s.set("chestProtection.optimized", true);
            String info = s.run("cmd Op daesp reload", "console donutantiesp info");
            assertTrue(info.contains("[Op] DonutAntiESP configuration and language reloaded."), info);
            assertTrue(info.contains("[console] Chest protection: enabled (mode: optimized)"), info);
            assertTrue(info.contains("[console] Deep dark: enabled (Y <= 10)"), info);
            // Real blocks reach up to yLevel 10 plus revealMargin 4, which is 14.
            assertTrue(info.contains("[console] Block hiding: enabled (hidden at Y <= 10, real blocks for players at Y <= 14)"), info);
            assertTrue(info.contains("[console] Players online: 2"), info);

            // A level-1 player is told the command is unknown rather than refused.
            assertEquals("[Bob] Unknown or incomplete command: daesp\n", s.run("cmd Bob daesp"));
            assertEquals("[Bob] Unknown or incomplete command: donutantiesp info\n", s.run("cmd Bob donutantiesp info"));
            // Ops get all four codes, console matches "P" to pl regardless of case, and Bob gets
            // no suggestions.
            assertEquals("[Op suggestions] en, ja, pl, zh\n[console suggestions] pl\n[Bob suggestions] \n",
                    s.run("suggest Op daesp lang ", "suggest console donutantiesp lang P", "suggest Bob daesp lang "));
        }
    }

    @Test
    void langListsSwitchesSavesAndRefusesUnknownCodes(@TempDir Path dir) throws Exception {
        try (Server s = new Server(dir, null)) {
            s.run("join Op 2");
            assertEquals("[Op] Usage: /daesp lang <code>\n"
                    + "[Op] Available languages: en (English), pl (Polski), ja (日本語), zh (中文)\n"
                    + "[Op] Current language: English (en)\n", s.run("cmd Op daesp lang"));

            // Switching to pl changes later texts and writes "pl" into the config.
            String pl = s.run("cmd Op daesp lang pl", "cmd Op daesp info");
            assertTrue(pl.contains("[Op] Zmieniono język na Polski (pl)."), pl);
            assertTrue(pl.contains("[Op] Ochrona skrzyń: włączone (tryb: normalny)"), pl);
            assertTrue(Files.readString(s.config).contains("\"language\": \"pl\""));
            // The code is accepted in any case, JA giving ja.
            assertTrue(s.run("console daesp lang JA").contains("[console] 言語を 日本語 (ja) に変更しました。"));
            assertTrue(s.run("console daesp lang zh", "console daesp").contains("[console] /daesp info - 显示当前设置"));

            String unknown = s.run("cmd Op daesp lang xx");
            // An unknown code is refused in the current language, zh, and the saved choice stays
            // zh.
            assertEquals("[Op] 未知语言: xx\n[Op] 可用语言: en (English), pl (Polski), ja (日本語), zh (中文)\n", unknown);
            assertTrue(Files.readString(s.config).contains("\"language\": \"zh\""));
            assertFalse(s.run("console daesp lang en", "console daesp info").contains("语"));
        }
    }
}
