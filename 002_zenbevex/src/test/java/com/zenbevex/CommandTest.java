/*
 * Checks /gengive and /genslots in a build whose answers have no plug-in prefix and end in "!".
 * /gengive takes either the level or the player first, so parsing, range checks and the
 * full-inventory report are tested in both orders. Extra slots are checked in the saved config.
 */
package com.zenbevex;

import static com.zenbevex.Host.has;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 and 3: /gengive and /genslots. */
class CommandTest {
    @TempDir
    Path dir;

    /** Runs each line and checks its answer, which follows it. */
    private static void answers(Host host, String... pairs) {
        // Each line runs in its own batch, so its answer is matched only against what that line
        // printed.
        for (int i = 0; i < pairs.length; i += 2) {
            has(host.run(pairs[i]), pairs[i + 1]);
        }
    }

    @Test
    void gengiveGivesGeneratorItemsAndTellsBoth() throws Exception {
        // In this build a level 2 item is lime glass, and its lore carries the level.
        has(new Host(dir).run("join Steve", "gengive 2 Steve 3", "inv Steve"),
                "[CONSOLE] Gave Steve 3 Level 2 Generator(s)!\n[Steve] Received 3 Level 2 Generator(s) from CONSOLE!\n"
                + "slot 0: LIME_STAINED_GLASS x3 \"Level 2 Generator\" [Place this to generate money!, Level: 2, Shift-Right click to upgrade]");
    }

    @Test
    void gengiveFormsAndFullInventory() throws Exception {
        Host host = new Host(dir);
        // "gengive 5" gives Steve one level 5 item. "gengive Alex 1 2" is the player-first form:
        // level 1, amount 2.
        has(host.run("join Steve", "join Alex", "perm Steve zenbevex.gengive", "as Steve gengive 5", "as Steve gengive Alex 1 2"),
                "[Steve] Received 1 Level 5 Generator(s) from Steve!", "[Alex] Received 2 Level 1 Generator(s) from Steve!");
        // 35 slots of 64 and one of 60: 4 of 10 fit
        host.run(Collections.nCopies(35, "gengive 1 Alex 64").toArray(String[]::new));
        // Alex's earlier 2 items plus 58 make 60 in the last slot, so only 4 of the next 10 fit.
        has(host.run("gengive 1 Alex 58", "gengive 1 Alex 10", "inv Alex"), "[CONSOLE] Gave Alex 4 Level 1 Generator(s). 6 couldn't fit in inventory!\n"
                + "[Alex] Received 4 Level 1 Generator(s) from CONSOLE! Some items couldn't fit", "slot 35: WHITE_STAINED_GLASS x64");
        // With every slot at 64, nothing fits and the single item is reported as left over.
        has(host.run("gengive 1 Alex"), "Gave Alex 0 Level 1 Generator(s). 1 couldn't fit in inventory!");
    }

    @Test
    void gengiveRefusals() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve");
        // The usage lists both orders, four arguments get the usage, and the console must name a
        // target.
        answers(host, "gengive", "Usage: /gengive <level> [player] [amount]\n[CONSOLE]        /gengive <player> <level>",
                "gengive 1 Steve 1 1", "Usage: /gengive", "gengive 1", "[CONSOLE] Console must specify a target player",
                "gengive Steve x", "Level must be a number!", "as Steve gengive x", "[Steve] Level must be a number!",
                "gengive 1 Steve x", "Amount must be a number!", "gengive Steve 1 x", "Amount must be a number!",
                "gengive 1 Bob", "Player 'Bob' not found!", "gengive Bob 1", "Player 'Bob' not found!",
                "gengive 0 Steve", "Level must be between 1 and 5!", "gengive Steve 6", "Level must be between",
                "gengive 1 Steve 0", "Amount must be between 1 and 64!", "gengive Steve 1 65", "Amount must be between",
                "as Steve gengive 1", "[Steve] You don't have permission"); // checked last
        // No refused command gave anything.
        assertEquals("Steve's inventory is empty\n", host.run("inv Steve"));
    }

    @Test
    void genslotsSetsAndSavesExtraSlots() throws Exception {
        Host host = new Host(dir);
        has(host.run("join Steve", "genslots Steve 3"), "[CONSOLE] Gave Steve 3 extra generator slots!\n[Steve] You received 3 extra generator slots!");
        has(host.saved(), "players:\n  " + Host.STEVE + ":\n    extra-slots: 3\n");
    }

    @Test
    void genslotsRefusals() throws Exception {
        // max-extra-slots is set to 3 before the server starts.
        Host.config(dir, "max-extra-slots: 16", "max-extra-slots: 3");
        Host host = new Host(dir);
        host.run("join Steve");
        answers(host, "as Steve genslots Steve 1", "[Steve] You don't have permission",
                "genslots Steve", "Usage: /genslots <player> <amount>", "genslots Bob 1", "Player not found!",
                "genslots Steve -1", "Amount must be positive!", "genslots Steve x", "Amount must be a number!",
                "genslots Steve 4", "Maximum extra slots allowed is 3!");
        // No refusal writes a players section.
        assertFalse(host.saved().contains("players:"));
        // 3 is accepted, so the maximum is inclusive.
        answers(host, "genslots Steve 3", "Gave Steve 3 extra generator slots!");
    }
}
