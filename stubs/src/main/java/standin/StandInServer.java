// Stand-in for the Minecraft server: a console program that loads plug-in jars the way a server
// does and plays the host's part (players, blocks, ticks, events, commands). It is not a game
// server: there is one world, no network, and the console lines below are all that happens.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer {
    private static final String USAGE = "usage: java -jar stand-in-server.jar [--no-vault] [--no-placeholderapi] <plugin.jar>...";

    private final Server server;
    private final PluginManager plugins;
    private final MemoryEconomy economy = new MemoryEconomy();

    /** root holds plugins/<name>/; vault and placeholderApi say whether those two plug-ins are present. */
    public StandInServer(File root, PrintStream out, boolean vault, boolean placeholderApi) {
        server = new Server(root, out);
        plugins = server.getPluginManager();
        PlaceholderAPI.unregisterAll();
        if (vault) {
            server.getServicesManager().register(Economy.class, economy, hostPlugin("Vault"));
        }
        if (placeholderApi) {
            hostPlugin("PlaceholderAPI");
        }
    }

    /** A plug-in of the host's own, present by name only. */
    private JavaPlugin hostPlugin(String name) {
        JavaPlugin plugin = new JavaPlugin() { };
        String yaml = "name: " + name + "\nversion: stand-in\nmain: none\n";
        plugins.addPlugin(plugin, new PluginDescriptionFile(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8))));
        plugins.enablePlugin(plugin);
        return plugin;
    }

    public Server getServer() {
        return server;
    }

    /** Loads the plug-in whose plugin.yml and classes the loader holds (a jar, or a test's class path). */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        return plugins.loadPlugin(loader);
    }

    public void enableAll() {
        for (JavaPlugin plugin : plugins.getPlugins()) {
            plugins.enablePlugin(plugin);
        }
        server.print("Done: type a console line, or stop");
    }

    public void disableAll() {
        List<JavaPlugin> loaded = plugins.getPlugins();
        Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) {
            plugins.disablePlugin(plugin);
        }
    }

    /** Runs one console line; false once it is stop. */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "":
                    return true;
                case "stop":
                    return false;
                case "join": {
                    // Joining here fires only PlayerJoinEvent. A real server first fires
                    // AsyncPlayerPreLoginEvent and PlayerLoginEvent, so listeners for those never
                    // run here, and a join cannot be refused.
                    Player player = server.player(words[1]);
                    player.setOnline(true);
                    server.print(player.getName() + " joined the game");
                    plugins.callEvent(new PlayerJoinEvent(player));
                    return true;
                }
                case "quit": {
                    Player player = online(words[1]);
                    if (player != null) {
                        plugins.callEvent(new PlayerQuitEvent(player));
                        player.setOnline(false);
                        server.print(player.getName() + " left the game");
                    }
                    return true;
                }
                case "perm":
                    server.player(words[1]).addPermission(words[2]);
                    server.print(words[1] + " now has " + words[2]);
                    return true;
                case "money":
                    economy.setBalance(server.player(words[1]), Double.parseDouble(words[2]));
                    server.print(words[1] + " has " + words[2]);
                    return true;
                case "as": {
                    Player player = online(words[1]);
                    if (player != null) {
                        server.dispatchCommand(player, line.trim().split(" +", 3)[2]);
                    }
                    return true;
                }
                case "place":
                    place(words);
                    return true;
                case "break": {
                    Player player = online(words[1]);
                    if (player != null) {
                        Block block = block(words, 2);
                        BlockBreakEvent event = new BlockBreakEvent(block, player);
                        if (!call(event, "break")) {
                            block.setType(Material.AIR);
                            server.print(player.getName() + " broke the block at " + at(words, 2));
                        }
                    }
                    return true;
                }
                case "click": {
                    Player player = online(words[1]);
                    if (player != null) {
                        player.setSneaking(words.length > 5 && words[5].equals("sneak"));
                        // once for each hand, as a client sends it when the main hand does nothing
                        for (EquipmentSlot hand : EquipmentSlot.values()) {
                            plugins.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(words, 2), hand));
                        }
                        player.setSneaking(false);
                    }
                    return true;
                }
                case "physics": {
                    BlockPhysicsEvent event = new BlockPhysicsEvent(block(words, 1));
                    plugins.callEvent(event);
                    server.print("physics at " + at(words, 1) + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
                    return true;
                }
                case "tick": {
                    // Scheduler ticks move only when a console line asks for them, for example
                    // "tick 20" runs twenty ticks at once with no time between them. A real server
                    // runs about twenty ticks a second by itself, so here delayed and repeating
                    // tasks never fire while the console is idle.
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        server.getScheduler().tick();
                    }
                    return true;
                }
                case "inv":
                    printInventory(server.player(words[1]));
                    return true;
                case "block":
                    server.print("block at " + at(words, 1) + ": " + block(words, 1).getType());
                    return true;
                case "papi":
                    server.print(PlaceholderAPI.setPlaceholders(server.player(words[1]), line.trim().split(" +", 3)[2]));
                    return true;
                default:
                    server.dispatchCommand(server.getConsoleSender(), line.trim());
                    return true;
            }
        } catch (RuntimeException e) {
            server.print("Could not run '" + line.trim() + "': " + e);
            return true;
        }
    }

    private Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            server.print(name + " is not online");
        }
        return player;
    }

    private Block block(String[] words, int from) {
        return server.getWorld("world").getBlockAt(Integer.parseInt(words[from]),
                Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static String at(String[] words, int from) {
        return words[from] + " " + words[from + 1] + " " + words[from + 2];
    }

    /** Calls the event and says whether it was cancelled, printing so when it was. */
    private boolean call(Event event, String what) {
        plugins.callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        if (cancelled) {
            server.print(what + " cancelled");
        }
        return cancelled;
    }

    /** place <player> <slot> <x> <y> <z>: one item of the slot goes down as a block. */
    private void place(String[] words) {
        Player player = online(words[1]);
        if (player == null) return;
        PlayerInventory inventory = player.getInventory();
        int slot = Integer.parseInt(words[2]);
        ItemStack item = inventory.getItem(slot);
        if (item == null) {
            server.print("slot " + slot + " is empty");
            return;
        }
        Block block = block(words, 3);
        if (call(new BlockPlaceEvent(block, item, player), "place")) return;
        block.setType(item.getType());
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() <= 0) {
            inventory.setItem(slot, null);
        }
        server.print(player.getName() + " placed " + item.getType() + " at " + at(words, 3));
    }

    private void printInventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        boolean empty = true;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            empty = false;
            String text = "slot " + slot + ": " + item.getType() + " x" + item.getAmount();
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                text += " \"" + meta.getDisplayName() + "\" " + (meta.getLore() == null ? "" : meta.getLore());
            }
            server.print(text);
        }
        if (empty) {
            server.print(player.getName() + "'s inventory is empty");
        }
    }

    /** Loads the jars named on the command line, enables them and reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        boolean vault = true;
        boolean placeholderApi = true;
        List<File> jars = new ArrayList<>();
        for (String arg : args) {
            if (arg.equals("--no-vault")) {
                vault = false;
            } else if (arg.equals("--no-placeholderapi")) {
                placeholderApi = false;
            } else {
                jars.add(new File(arg));
            }
        }
        if (jars.isEmpty()) {
            System.err.println(USAGE);
            System.exit(2);
        }
        StandInServer host = new StandInServer(new File("."), System.out, vault, placeholderApi);
        for (File jar : jars) {
            host.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        host.enableAll();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && host.run(line)) {
            // each line has run
        }
        host.disableAll();
        host.server.print("Stopped");
    }
}
