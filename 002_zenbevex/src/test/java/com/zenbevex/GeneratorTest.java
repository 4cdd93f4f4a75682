/*
 * Drives the plug-in through console lines fed to Host and checks the printed output and the saved
 * config.yml for placing, breaking and upgrading generators and for their timed give commands.
 * Tests that need other settings call Host.config to edit the shipped config.yml before building
 * Host, because the plug-in reads it at start. Host.has only checks that each part appears
 * somewhere in the output, so other lines between them don't matter.
 */
package com.zenbevex;

import static com.zenbevex.Host.has;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 to 7: placing, breaking, upgrading generators, and their production. */
class GeneratorTest {
    /**
     * JUnit gives each test a new empty directory, so saved generators and config edits don't
     * carry over between tests.
     */
    @TempDir
    Path dir;

    @Test
    void placingRegistersAndSaves() throws Exception {
        Host host = new Host(dir);
        // The confirmation is printed only after a tick, not by the place line itself.
        assertFalse(host.run("join Steve", "gengive 3 Steve", "place Steve 0 -10 64 -3").contains("Generator placed"));
        // (1/2) is one generator placed against the shipped base limit of 2, and the level 3 item
        // becomes BLUE_STAINED_GLASS.
        has(host.run("tick", "block -10 64 -3"), "[Steve] Generator placed! (1/2)\nblock at -10 64 -3: BLUE_STAINED_GLASS");
        has(host.saved(), "generators:\n  '0':\n    world: world\n    x: -10\n    y: 64\n    z: -3\n    level: 3\n    owner: " + Host.STEVE);
        // Twenty ticks later, a give command runs one block above the generator, at y 65.
        has(host.run("tick 20"), "/paperx give", " world -10 65 -3 "); // money or gem
    }

    @Test
    void limitIsBasePlusPermissionPlusExtraSlots() throws Exception {
        // With base 0, the limit is the permission bonus plus the extra slots: 0 at first, 1 after
        // genslots 1, and 3 once zenbevex.slots.2 adds 2, as the (placed/limit) counts show.
        Host.config(dir, "base-generator-limit: 2", "base-generator-limit: 0");
        Host host = new Host(dir);
        // The refused item stays in slot 0 and the block stays air.
        has(host.run("join Steve", "gengive 1 Steve", "place Steve 0 1 64 1", "tick", "block 1 64 1", "inv Steve"),
                "[Steve] You have reached your generator limit! (0/0)\nblock at 1 64 1: AIR\nslot 0: WHITE_STAINED_GLASS x1 \"Level 1 Generator\"");
        assertFalse(host.saved().contains("generators:"));
        has(host.run("genslots Steve 1", "place Steve 0 1 64 1", "tick"), "[Steve] Generator placed! (1/1)");
        has(host.run("perm Steve zenbevex.slots.2", "gengive 1 Steve", "place Steve 0 2 64 2", "tick"), "[Steve] Generator placed! (2/3)");
    }

    @Test
    void itemWithoutLoreIsNoGenerator() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "gengive 1 Steve");
        // Clearing the lore of the given item makes it place like any other block.
        ItemStack item = host.server.getServer().player("Steve").getInventory().getItem(0);
        ItemMeta meta = item.getItemMeta();
        meta.setLore(null);
        item.setItemMeta(meta);
        String out = host.run("place Steve 0 1 64 1", "tick", "break Steve 1 64 1");
        assertFalse(out.contains("Generator placed"), out);
        has(out, "Steve broke the block at 1 64 1");
    }

    @Test
    void breakingGivesItemAndTellsOwner() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "join Alex", "gengive 2 Steve 2", "place Steve 0 1 64 1", "place Steve 0 2 64 2", "tick");
        // A player who doesn't own the generator gets the item, and the owner is told.
        has(host.run("break Alex 1 64 1", "inv Alex", "block 1 64 1"), "[Alex] You broke someone else's generator!\n[Steve] Someone broke your generator!",
                "slot 0: LIME_STAINED_GLASS x1 \"Level 2 Generator\"", "block at 1 64 1: AIR");
        assertFalse(host.saved().contains("    x: 1\n"));
        // 36 stacks of 64 leave Steve no room, so the item from breaking is dropped at the block
        // instead.
        host.run(Collections.nCopies(36, "gengive 3 Steve 64").toArray(new String[0])); // fills Steve's 36 slots
        String out = host.run("break Steve 2 64 2");
        // With the last generator gone, no generators section is saved, and no owner message is
        // sent.
        assertFalse(out.contains("Someone") || host.saved().contains("generators:"), out);
        has(out, "Dropped LIME_STAINED_GLASS x1 at 2 64 2\n", "[Steve] You broke your generator!");
    }

    @Test
    void placementCancelledByAnotherPluginRegistersNothing() throws Exception {
        Host host = new Host(dir);
        // The block starts as GLASS so the test can see that it is kept after the cancel.
        host.server.getServer().getWorld("world").getBlockAt(1, 64, 1).setType(Material.GLASS);
        host.server.getServer().getPluginManager().registerEvents(new Protection(), host.plugin);
        host.run("join Steve", "gengive 1 Steve");
        // The plug-in notices the cancel: it warns the player, keeps the old block and counts 0
        // placed.
        assertEquals("place cancelled\n[Steve] Cannot place generators in protected areas!\nblock at 1 64 1: GLASS\n0\n",
                host.run("place Steve 0 1 64 1", "tick", "block 1 64 1", "papi Steve %zenbevex_gens_placed%"));
    }

    /** Another plug-in that cancels every placement after this one's handler. */
    public static class Protection implements Listener {
        @EventHandler(priority = EventPriority.HIGH)
        public void onPlace(BlockPlaceEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void sneakClickUpgradesForMoney() throws Exception {
        Host host = new Host(dir);
        // 349 covers the upgrade, and the block turns to level 2's LIME_STAINED_GLASS.
        has(host.run("join Steve", "gengive 1 Steve", "place Steve 0 1 64 1", "tick", "money Steve 349", "click Steve 1 64 1 sneak", "block 1 64 1"),
                "[Steve] Generator upgraded to level 2!\nblock at 1 64 1: LIME_STAINED_GLASS");
        has(host.saved(), "    level: 2\n");
        // 100 was withdrawn: 249 is short of the 250 for level 2
        has(host.run("click Steve 1 64 1 sneak"), "[Steve] You need $250.0 to upgrade this generator!");
    }

    @Test
    void upgradeRefusals() throws Exception {
        Host.config(dir, "  '1': 100\n", ""); // upgrade-costs.1 unset: 1000
        Host host = new Host(dir);
        // The level 5 generator is there for the maximum-level refusal.
        host.run("join Steve", "join Alex", "gengive 1 Steve", "gengive 5 Steve", "place Steve 0 1 64 1", "place Steve 1 5 64 5", "tick");
        has(host.run("money Steve 999", "click Steve 1 64 1 sneak"), "[Steve] You need $1000.0 to upgrade this generator!");
        // Alex can afford 1000, so only ownership refuses him.
        has(host.run("money Alex 5000", "click Alex 1 64 1 sneak"), "[Alex] You can't upgrade someone else's generator!");
        has(host.run("money Steve 1000", "click Steve 5 64 5 sneak"), "[Steve] This generator is already at maximum level!");
        assertEquals("", host.run("click Steve 1 64 1")); // not sneaking
        // Steve's 1000 equals the cost and is enough, since the maximum-level refusal took none of
        // it.
        has(host.run("click Steve 1 64 1 sneak"), "[Steve] Generator upgraded to level 2!");
    }

    // Job 7: production

    @Test
    void taskRunsMoneyCommandUntilGone() throws Exception {
        // Gems are off, so every run is a money command, and the generator is loaded from the
        // config at level 3.
        Host.config(dir, "gem-spawn-chance: 10", "gem-spawn-chance: 0", "\"paperx givemoney", "\"/paperx givemoney", "# Placed", Host.gens("world -10 64 -3 3"));
        Host host = new Host(dir);
        // The first production comes on tick 20.
        assertEquals("", host.run("tick 19"));
        // the leading "/" is dropped: the server adds one
        assertEquals("CONSOLE issued server command: /paperx givemoney world -10 65 -3 five\n[CONSOLE] Unknown command. Type \"/help\" for help.\n", host.run("tick"));
        assertEquals("", host.run("tick 59")); // spawn-times.3: 3 seconds
        has(host.run("tick"), "/paperx givemoney world -10 65 -3 five");
        host.run("join Steve", "break Steve -10 64 -3", "place Steve 0 -10 64 -3");
        // placed again before the old task's next run: only the new generator's task produces
        assertEquals(3, host.run("tick 121").split("givemoney").length);
        host.run("break Steve -10 64 -3");
        // Once the generator is broken, no command runs.
        assertFalse(host.run("tick 200").contains("paperx"));
    }

    @Test
    void spawnTimeFormulaAndFloor() throws Exception {
        // level 1: 0.5 s is raised to 20 ticks; level 2: 0 counts as unset, so 5 * (1 - 0.1) s = 90 ticks
        Host.config(dir, "gem-spawn-chance: 10", "gem-spawn-chance: 0", "'1': 5", "'1': 0.5", "'2': 4", "'2': 0",
                "'1-2': one", "'1-2': low", "# Placed", Host.gens("world 1 64 1 1", "world 2 64 2 2"));
        Host host = new Host(dir);
        // Both levels first run on tick 20, and the '1-2' edit gives both of them the low
        // denomination.
        has(host.run("tick 20"), "givemoney world 1 65 1 low", "givemoney world 2 65 2 low");
        assertEquals("", host.run("tick 19"));
        has(host.run("tick"), "world 1 65 1");
        // 19 + 1 + 69 ticks make 89 since level 2's first run, one short of its 90.
        assertFalse(host.run("tick 69").contains("world 2 65 2"));
        has(host.run("tick"), "givemoney world 2 65 2 low");
    }

    @Test
    void gemCommandAndItsDenominations() throws Exception {
        // A chance of 100 makes every run a gem; levels 1 to 3 now give small, while levels 4 and
        // 9 keep five and one.
        Host.config(dir, "gem-spawn-chance: 10", "gem-spawn-chance: 100", "'1-3': one", "'1-3': small",
                "# Placed", Host.gens("world 3 64 3 3", "world 4 64 4 4", "world 9 64 9 9"));
        String out = new Host(dir).run("tick 20");
        has(out, "/paperx givegem world 3 65 3 small\n", "/paperx givegem world 4 65 4 five\n", "/paperx givegem world 9 65 9 one\n");
        assertFalse(out.contains("givemoney"), out);
    }
}
