/*
 * Turns tagged block items into generators that produce money or gems on a timer, for a Bukkit
 * server with a Vault economy. Placing a tagged item registers a Generator with the
 * GeneratorManager and starts one repeating task for it. Each run of that task dispatches a
 * configured console command that spawns the drop above the block. Owners shift-right-click to pay
 * for an upgrade, and breaking the block returns a freshly built item. The tasks live in one map
 * keyed by the block's "world,x,y,z" string, and that map is what join, quit, upgrade, break,
 * reload and shutdown use to start or cancel them. Limits, times, prices and denominations are
 * read from the config field on each use, so a reload takes effect for every later read.
 */
package com.zenbevex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ZenbeVex extends JavaPlugin implements Listener {
    
    /**
     * Cached config that every limit, time, cost and denomination lookup reads; genreload swaps it
     * for the reloaded one only after validation succeeds.
     */
    private FileConfiguration config;
    private GeneratorManager generatorManager;
    private PlaceholderManager placeholderManager;
    private MessagesManager messagesManager;
    /**
     * Used only for the per-cycle roll that decides whether a money generator drops gems instead
     * of money.
     */
    private Random random = new Random();
    /**
     * Filled by setupEconomy during enable; the upgrade handler relies on it being set, which
     * holds because enable aborts when no provider is found.
     */
    private Economy economy = null;
    
    /**
     * All three keys are namespaced to this plugin. The presence of generatorKey alone is what
     * isGenerator tests. The level key holds an INTEGER, and the gem key holds byte 1 for gem
     * generators and 0 otherwise.
     */
    private NamespacedKey generatorKey;
    private NamespacedKey generatorLevelKey;
    private NamespacedKey gemGeneratorKey;
    
    /**
     * Time in milliseconds of each player's last successful upgrade; it is written only after
     * money is withdrawn, so refused attempts do not start a cooldown.
     */
    private final Map<UUID, Long> upgradeCooldowns = new HashMap<>();
    /**
     * With an upgrade at t=1000 ms, a click at 1400 gives 400 < 500 and is refused, while a click
     * at 1500 gives 500 and goes through.
     */
    private static final long UPGRADE_COOLDOWN_MS = 500;
    
    /**
     * Keys come from locationToString, so a single block maps to one entry; startGeneratorTask
     * cancels any live task under a key before storing the new one, which keeps at most one timer
     * per generator.
     */
    private final Map<String, BukkitTask> generatorTasks = new HashMap<>();
    
    @Override
    public void onEnable() {
        // Writes the bundled default config to disk only if none exists yet, so getConfig then
        // always has the default keys to fall back on.
        saveDefaultConfig();
        config = getConfig();
        
        // Keys are created before any item is built or checked, since createGeneratorItem and the
        // isGenerator helpers read these fields.
        generatorKey = new NamespacedKey(this, "generator");
        generatorLevelKey = new NamespacedKey(this, "generator_level");
        gemGeneratorKey = new NamespacedKey(this, "gem_generator");
        
        // Built before the economy check because the failure path below logs through it, and
        // onDisable also logs through it after an aborted enable.
        messagesManager = new MessagesManager(this);
        
        // On failure the plugin disables itself and returns before generatorManager exists, which
        // is why onDisable tests generatorManager for null.
        if (!setupEconomy()) {
            getLogger().severe(messagesManager.getConsoleMessage("console-vault-not-found"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        generatorManager = new GeneratorManager(this);
        placeholderManager = new PlaceholderManager(this);
        
        // This one object is both the event listener and the executor for all five commands; each
        // command name must be declared in the plugin descriptor for getCommand to find it.
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("gengive").setExecutor(this);
        getCommand("gemgengive").setExecutor(this);
        getCommand("genslots").setExecutor(this);
        getCommand("genstats").setExecutor(this);
        getCommand("genreload").setExecutor(this);
        
        // Reinicia los generadores guardados
        restartAllGenerators();
        
        // Auto-save cada 5 min
        startAutoSaveTask();
        
        // Generator tasks are not running yet at this point; restartAllGenerators has only
        // scheduled them 40 ticks ahead.
        getLogger().info(messagesManager.getConsoleMessage("console-enabled"));
    }
    
    /**
     * Runs 40 ticks (2 seconds at 20 ticks per second) later. It starts a task for every stored
     * generator, except that those whose owner is offline are skipped while require-owner-online
     * is true. Skipped generators get their task later from onPlayerJoin. Because
     * startGeneratorTask cancels any existing task under the same key, calling this again, as
     * genreload does, does not leave duplicate timers.
     */
    private void restartAllGenerators() {
        // Esperar un poco para que el servidor esté listo
        getServer().getScheduler().runTaskLater(this, () -> {
            // The logged total counts every stored generator, and started counts only those that
            // got a task, e.g. 7 stored with 2 owners offline logs 5 of 7.
            Collection<Generator> allGens = generatorManager.getAllGenerators();
            int startedCount = 0;
            
            for (Generator gen : allGens) {
                // Verificar si funcionamiento requiere que el propietario esté en línea
                boolean requireOwnerOnline = config.getBoolean("require-owner-online", true);
                
                // With the flag false every generator is started regardless of owner; the task
                // body reads the same flag again on each run.
                if (requireOwnerOnline) {
                    // Verificar si el propietario está en línea
                    if (!isOwnerOnline(gen.getOwner())) {
                        continue; // Saltar si el propietario no está en línea
                    }
                }
                
                startGeneratorTask(gen);
                startedCount++;
            }
            
            getLogger().info(messagesManager.getConsoleMessage("console-generators-restarted",
                MessagesManager.builder()
                    .add("started", startedCount)
                    .add("total", allGens.size())
                    .build()));
        }, 40L); // 2 segundos
    }
    
    // Verificar si el propietario del generador está actualmente en línea
    private boolean isOwnerOnline(UUID ownerId) {
        // getPlayer by UUID yields null for a player who is not online, which is treated as
        // offline here.
        Player owner = getServer().getPlayer(ownerId);
        return owner != null && owner.isOnline();
    }
    
    /**
     * Only acts while require-owner-online is true; with it false, tasks were already started at
     * enable and keep running, so there is nothing to resume.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Si require-owner-online es verdadero, sincroniza generadores para este jugador
        boolean requireOwnerOnline = config.getBoolean("require-owner-online", true);
        
        if (requireOwnerOnline) {
            // The map is fetched now but used 20 ticks later, after the join has settled.
            Map<Location, Generator> playerGens = generatorManager.getPlayerGenerators(player.getUniqueId());
            
            // Iniciar tareas solo para los generadores de este jugador
            getServer().getScheduler().runTaskLater(this, () -> {
                // Only generators without a live task are started and counted, so a rejoin does
                // not restart timers that are still running and does not reset their countdown.
                int startedCount = 0;
                for (Generator gen : playerGens.values()) {
                    String key = locationToString(gen.getLocation());
                    if (!generatorTasks.containsKey(key) || generatorTasks.get(key).isCancelled()) {
                        startGeneratorTask(gen);
                        startedCount++;
                    }
                }
                
                if (startedCount > 0) {
                    getLogger().info(messagesManager.getConsoleMessage("console-generators-started-player",
                        MessagesManager.builder()
                            .add("count", startedCount)
                            .add("player", player.getName())
                            .build()));
                }
            }, 20L); // 1 segundo
        }
    }
    
    /**
     * Mirrors onPlayerJoin: with require-owner-online true, the quitting player's tasks are
     * cancelled and removed from the map so the next join can start them again.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Si require-owner-online es verdadero, detén los generadores para este jugador
        boolean requireOwnerOnline = config.getBoolean("require-owner-online", true);
        
        // With the flag false nothing is stopped and generators keep producing while the owner is
        // away.
        if (requireOwnerOnline) {
            Map<Location, Generator> playerGens = generatorManager.getPlayerGenerators(player.getUniqueId());
            int stoppedCount = 0;
            
            for (Generator gen : playerGens.values()) {
                String key = locationToString(gen.getLocation());
                BukkitTask task = generatorTasks.get(key);
                if (task != null && !task.isCancelled()) {
                    task.cancel();
                    generatorTasks.remove(key);
                    stoppedCount++;
                }
            }
            
            if (stoppedCount > 0) {
                getLogger().info(messagesManager.getConsoleMessage("console-generators-stopped-player",
                    MessagesManager.builder()
                        .add("count", stoppedCount)
                        .add("player", player.getName())
                        .build()));
            }
        }
    }
    
    /**
     * Succeeds only if the Vault plugin is loaded and some plugin has registered an Economy
     * provider with the services manager; either miss returns false and makes onEnable disable the
     * plugin.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }
    
    @Override
    public void onDisable() {
        // Cancelar todas las tareas de generadores
        for (BukkitTask task : generatorTasks.values()) {
            // Each task is cancelled before the map is cleared, so no generator keeps firing after
            // shutdown.
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        generatorTasks.clear();
        
        // Null only when enable stopped at the economy check; otherwise all generator data is
        // written out before the plugin goes down.
        if (generatorManager != null) {
            generatorManager.forceSave();
        }
        getLogger().info(messagesManager.getConsoleMessage("console-disabled"));
    }
    
    /**
     * Each command is matched by name, case-insensitively. Every branch returns true once it has
     * handled the command, even when it only sent an error message. Only an unrecognised command
     * returns false.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("gengive")) {
            return handleGenGiveCommand(sender, args, false);
        }
        
        if (cmd.getName().equalsIgnoreCase("gemgengive")) {
            return handleGenGiveCommand(sender, args, true);
        }
        
        if (cmd.getName().equalsIgnoreCase("genslots")) {
            if (!sender.hasPermission("zenbevex.admin")) {
                messagesManager.sendMessage(sender, "no-permission");
                return true;
            }
            
            // Expects a player name followed by an amount; the player must be online for
            // getServer().getPlayer(name) to find them.
            if (args.length < 2) {
                messagesManager.sendMessage(sender, "genslots-usage");
                return true;
            }
            
            Player target = getServer().getPlayer(args[0]);
            if (target == null) {
                messagesManager.sendMessage(sender, "player-not-found", 
                    MessagesManager.placeholder("player", args[0]));
                return true;
            }
            
            int amount;
            try {
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                messagesManager.sendMessage(sender, "invalid-number");
                return true;
            }
            
            // The bound applies to one call, not to the stored total, so repeated grants of 64
            // keep adding up.
            int maxExtraSlots = config.getInt("max-extra-slots", 64);
            if (amount < 1 || amount > maxExtraSlots) {
                messagesManager.sendMessage(sender, "genslots-invalid-amount",
                    MessagesManager.placeholder("max", String.valueOf(maxExtraSlots)));
                return true;
            }
            
            // Extra slots are stored per UUID in the main config and written to disk at once.
            // Worked example: base 4, permission bonus 2, 3 slots already stored and a grant of 5
            // stores 8 and reports a limit of 4+2+3+5=14.
            String path = "players." + target.getUniqueId() + ".extra-slots";
            int currentExtra = config.getInt(path, 0);
            config.set(path, currentExtra + amount);
            saveConfig();
            
            // Calcula el límite total para mostrar en el mensaje
            int baseLimit = config.getInt("base-generator-limit", 4);
            int permBonus = getExtraGenSlotsFromPermissions(target);
            int newLimit = baseLimit + permBonus + currentExtra + amount;
            
            messagesManager.sendMessage(sender, "genslots-success",
                MessagesManager.builder()
                    .add("amount", amount)
                    .add("player", target.getName())
                    .build());
            if (target.isOnline()) {
                messagesManager.sendMessage(target, "genslots-notify-target",
                    MessagesManager.builder()
                        .add("amount", amount)
                        .add("limit", newLimit)
                        .build());
            }
            
            return true;
        }
        
        // Only players can use this, since the figures are per player. The limit uses the same
        // base + permission + stored-extra sum as placement.
        if (cmd.getName().equalsIgnoreCase("genstats")) {
            if (!(sender instanceof Player)) {
                messagesManager.sendMessage(sender, "must-be-player");
                return true;
            }
            
            if (!sender.hasPermission("zenbevex.stats")) {
                messagesManager.sendMessage(sender, "no-permission");
                return true;
            }
            
            Player player = (Player) sender;
            
            // Obtén todas las estadísticas
            int placed = generatorManager.getPlayerGeneratorCount(player.getUniqueId());
            // remaining is clamped at 0, so a player holding 8 generators under a limit of 6 (for
            // example after the base limit was lowered) sees 0, not -2.
            int baseLimit = config.getInt("base-generator-limit", 4);
            int permBonus = getExtraGenSlotsFromPermissions(player);
            int extraSlots = config.getInt("players." + player.getUniqueId() + ".extra-slots", 0);
            int maxGens = baseLimit + permBonus + extraSlots;
            int remaining = Math.max(0, maxGens - placed);
            int totalServer = generatorManager.getTotalGeneratorCount();
            
            // Muestra la pantalla de estadísticas
            messagesManager.sendMessages(player, "stats-header");
            messagesManager.sendMessageNoPrefix(player, "stats-your-generators",
                MessagesManager.builder().add("placed", placed).add("limit", maxGens).build());
            messagesManager.sendMessageNoPrefix(player, "stats-remaining-slots",
                MessagesManager.placeholder("remaining", String.valueOf(remaining)));
            messagesManager.sendMessageNoPrefix(player, "stats-total-server",
                MessagesManager.placeholder("total", String.valueOf(totalServer)));
            messagesManager.sendMessageNoPrefix(player, "stats-base-limit",
                MessagesManager.placeholder("base", String.valueOf(baseLimit)));
            messagesManager.sendMessageNoPrefix(player, "stats-perm-bonus",
                MessagesManager.placeholder("perm", String.valueOf(permBonus)));
            messagesManager.sendMessageNoPrefix(player, "stats-extra-slots",
                MessagesManager.placeholder("extra", String.valueOf(extraSlots)));
            messagesManager.sendMessages(player, "stats-footer");
            
            return true;
        }
        
        // Validation and swap happen in four ordered steps, so a config or messages file that
        // throws while loading leaves the running state untouched.
        if (cmd.getName().equalsIgnoreCase("genreload")) {
            if (!sender.hasPermission("zenbevex.admin")) {
                messagesManager.sendMessage(sender, "no-permission");
                return true;
            }
            
            // The outer catch covers failures after validation, for example while cancelling tasks
            // or restarting; it reports through whichever messagesManager is set at that moment.
            try {
                // Paso 1: Intentar validar la configuración si se parsean
                FileConfiguration testConfig = null;
                MessagesManager testMessages = null;
                
                try {
                    // Prueba de recarga
                    reloadConfig();
                    // Constructing a MessagesManager is the validation step for the messages file;
                    // if it throws, the fields config and messagesManager still point at the old
                    // objects.
                    testConfig = getConfig();
                    testMessages = new MessagesManager(this);
                    
                    // Si volvemos aquí, se parsean las configuraciones
                    getLogger().info("Configuration validated successfully");
                    
                } catch (Exception e) {
                    // La validación falló - mantienen las configuraciones antiguas
                    getLogger().severe("Config validation failed: " + e.getMessage());
                    messagesManager.sendMessage(sender, "reload-failed");
                    e.printStackTrace();
                    return true;
                }
                
                // Paso 2: Cancelar todas las tareas actuales de los generadores
                for (BukkitTask task : generatorTasks.values()) {
                    // All tasks are cancelled before the new config is applied, so no generator
                    // keeps its old spawn interval.
                    if (task != null && !task.isCancelled()) {
                        task.cancel();
                    }
                }
                generatorTasks.clear();
                
                // Paso 3: Aplicar las nuevas configuraciones
                config = testConfig;
                // From here on every lookup reads the reloaded config. restartAllGenerators then
                // brings the tasks back 40 ticks later with the new spawn times, and generators
                // produce nothing during that gap.
                messagesManager = testMessages;
                
                // Paso 4: Reiniciar todos los generadores con nueva configuración
                restartAllGenerators();
                
                // Mensaje de éxito
                messagesManager.sendMessage(sender, "reload-success");
                
            } catch (Exception e) {
                // Algo más salió mal - mantener las configuraciones antiguas
                messagesManager.sendMessage(sender, "reload-failed");
                getLogger().severe("Error during reload: " + e.getMessage());
                e.printStackTrace();
            }
            
            return true;
        }
        
        return false;
    }
    
    // Método para manejar el comando gengive y el comando gemgengive
    private boolean handleGenGiveCommand(CommandSender sender, String[] args, boolean isGemGenerator) {
        String usageKey = isGemGenerator ? "gemgengive-usage" : "gengive-usage";
        
        if (args.length < 1) {
            messagesManager.sendMessage(sender, usageKey);
            return true;
        }
        
        int level;
        try {
            level = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            messagesManager.sendMessage(sender, "invalid-number");
            return true;
        }
        
        // Money generator levels run from 1 to max-generator-level (default 20), and gem generator
        // levels from 1 to max-gem-generator-level (default 5).
        int maxLevel = isGemGenerator ? 
            config.getInt("max-gem-generator-level", 5) : 
            config.getInt("max-generator-level", 20);
        
        if (level < 1 || level > maxLevel) {
            String invalidLevelKey = isGemGenerator ? "gemgengive-invalid-level" : "gengive-invalid-level";
            messagesManager.sendMessage(sender, invalidLevelKey,
                MessagesManager.placeholder("max", String.valueOf(maxLevel)));
            return true;
        }
        
        Player target = null;
        if (args.length >= 2) {
            target = getServer().getPlayer(args[1]);
            if (target == null) {
                messagesManager.sendMessage(sender, "player-not-found",
                    MessagesManager.placeholder("player", args[1]));
                return true;
            }
        }
        
        String permission = isGemGenerator ? "zenbevex.gemgengive" : "zenbevex.gengive";
        if (!sender.hasPermission(permission)) {
            messagesManager.sendMessage(sender, "no-permission");
            return true;
        }
        
        if (target == null) {
            if (!(sender instanceof Player)) {
                messagesManager.sendMessage(sender, "must-be-player");
                return true;
            }
        }
        
        // An amount outside 1..64 or not a number silently becomes 1; for example "0", "100" and
        // "abc" all give one item.
        int amount = 1;
        if (args.length >= 3) {
            try {
                amount = Integer.parseInt(args[2]);
                if (amount < 1 || amount > 64) {
                    amount = 1;
                }
            } catch (NumberFormatException e) {
                amount = 1;
            }
        }
        
        // The stack is built once and its amount raised, so every copy carries the same tags and
        // lore.
        ItemStack item = createGeneratorItem(level, isGemGenerator);
        item.setAmount(amount);
        
        if (target != null) {
            // addItem returns whatever did not fit, and each leftover stack is dropped at the
            // target's feet instead of being lost.
            for (ItemStack left : target.getInventory().addItem(item).values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), left);
            }
            
            String successKey = isGemGenerator ? "gemgengive-success-other" : "gengive-success-other";
            messagesManager.sendMessage(sender, successKey,
                MessagesManager.builder()
                    .add("amount", amount)
                    .add("level", level)
                    .add("player", target.getName())
                    .build());
            
            if (target.isOnline()) {
                String targetKey = isGemGenerator ? "gemgengive-success-target" : "gengive-success-target";
                messagesManager.sendMessage(target, targetKey,
                    MessagesManager.builder()
                        .add("amount", amount)
                        .add("level", level)
                        .add("sender", sender.getName())
                        .build());
            }
        } else {
            // Reaching this branch means no target was given, so the sender is the player
            // receiving the items.
            Player player = (Player) sender;
            player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            
            String successKey = args.length >= 2 ? 
                (isGemGenerator ? "gemgengive-success-other" : "gengive-success-other") :
                (isGemGenerator ? "gemgengive-success-self" : "gengive-success-self");
            
            messagesManager.sendMessage(sender, successKey,
                MessagesManager.builder()
                    .add("amount", amount)
                    .add("level", level)
                    .build());
            
            if (target != null && target.isOnline()) {
                String targetKey = isGemGenerator ? "gemgengive-success-target" : "gengive-success-target";
                messagesManager.sendMessage(target, targetKey,
                    MessagesManager.builder()
                        .add("amount", amount)
                        .add("level", level)
                        .add("sender", sender.getName())
                        .build());
            }
        }
        
        return true;
    }
    
    /**
     * Only items tagged with the generator key are handled. The level and gem flag are read now,
     * because the hand stack may be used up by the time the delayed check runs.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        Player player = event.getPlayer();
        
        if (!isGenerator(item)) return;
        
        int level = getGeneratorLevel(item);
        boolean isGemGenerator = isGemGenerator(item);
        Location loc = event.getBlockPlaced().getLocation();
        
        // Runs 2 ticks after placement. If another handler cancelled the placement, nothing is
        // registered, whatever block (air, water, snow) is back in its place. Level and gem flag are
        // read from the item before the delay, because the stack in hand may be used up by then.
        getServer().getScheduler().runTaskLater(this, new Runnable() {
            // A limit refusal, a block that does not take the expected material and an exception
            // are all handled the same way: the block is set to air and a new item built from the
            // saved level and gem flag is handed back, because the placed one was already
            // consumed.
            @Override
            public void run() {
                Block placedBlock = loc.getBlock();
                
                if (event.isCancelled() || placedBlock.getType() == Material.AIR) {
                    messagesManager.sendMessage(player, "cannot-place-here");
                    return;
                }
                
                // The new generator is not registered yet, so the count excludes it. With the
                // defaults (base 4, no bonuses) the count is 3 for a fourth placement, which is
                // allowed, and 4 for a fifth, which is refused.
                int currentGens = generatorManager.getPlayerGeneratorCount(player.getUniqueId());
                
                int baseLimit = config.getInt("base-generator-limit", 4);
                int extraFromPermissions = getExtraGenSlotsFromPermissions(player);
                int extraFromCommand = config.getInt("players." + player.getUniqueId() + ".extra-slots", 0);
                int maxGens = baseLimit + extraFromPermissions + extraFromCommand;
                
                if (currentGens >= maxGens) {
                    messagesManager.sendMessage(player, "max-generators-reached",
                        MessagesManager.builder()
                            .add("placed", currentGens)
                            .add("limit", maxGens)
                            .build());
                    placedBlock.setType(Material.AIR);
                    
                    ItemStack generatorItem = createGeneratorItem(level, isGemGenerator);
                    player.getInventory().addItem(generatorItem).values().forEach(left -> player.getWorld().dropItemNaturally(loc, left));
                    return;
                }
                
                try {
                    // The block is replaced with the type configured for its level, so an item of
                    // another material still ends up as the right block. The read-back afterwards
                    // confirms the change took.
                    updateGeneratorAppearance(loc, level, isGemGenerator);
                    Material expectedMaterial = getGeneratorBlockType(level, isGemGenerator);
                    if (placedBlock.getType() != expectedMaterial) {
                        messagesManager.sendMessage(player, "cannot-place-here");
                        placedBlock.setType(Material.AIR);
                        ItemStack generatorItem = createGeneratorItem(level, isGemGenerator);
                        player.getInventory().addItem(generatorItem).values().forEach(left -> player.getWorld().dropItemNaturally(loc, left));
                        return;
                    }
                } catch (Exception e) {
                    messagesManager.sendMessage(player, "cannot-place-here");
                    placedBlock.setType(Material.AIR);
                    ItemStack generatorItem = createGeneratorItem(level, isGemGenerator);
                    player.getInventory().addItem(generatorItem).values().forEach(left -> player.getWorld().dropItemNaturally(loc, left));
                    return;
                }
                
                // Registration comes before the task starts, and that order matters because the
                // limit count and the break and interact handlers all look generators up in the
                // manager.
                Generator gen = new Generator(loc, level, player.getUniqueId(), isGemGenerator);
                generatorManager.addGenerator(loc, gen);
                startGeneratorTask(gen);
                
                messagesManager.sendMessage(player, "generator-placed");
            }
        }, 2L);
    }
    
    /**
     * The vanilla break is always cancelled at generator locations, so the vanilla block drop
     * never happens. A non-owner without zenbevex.admin gets only a message, and the block stays.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        Location loc = event.getBlock().getLocation();
        
        if (generatorManager.isGenerator(loc)) {
            event.setCancelled(true);
            
            Generator gen = generatorManager.getGenerator(loc);
            Player player = event.getPlayer();
            
            if (!gen.getOwner().equals(player.getUniqueId())) {
                if (!player.hasPermission("zenbevex.admin")) {
                    messagesManager.sendMessage(player, "not-generator-owner");
                    return;
                }
            }
            
            // Teardown order: the block is cleared, the task is cancelled and dropped from the
            // map, and the record is removed. A new item is then built from the record's level and
            // gem flag, so the upgraded level carries over to the returned item.
            event.getBlock().setType(Material.AIR);
            
            // Cancelar la tarea del generador
            String key = locationToString(loc);
            BukkitTask task = generatorTasks.get(key);
            if (task != null) {
                task.cancel();
                generatorTasks.remove(key);
            }
            
            generatorManager.removeGenerator(loc);
            
            ItemStack item = createGeneratorItem(gen.getLevel(), gen.isGemGenerator());
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
            
            // The item is a single block, so any leftover means it did not fit at all; it is then
            // dropped at the generator's spot.
            if (!leftover.isEmpty()) {
                player.getWorld().dropItemNaturally(loc, item);
                messagesManager.sendMessage(player, "inventory-full");
            } else {
                messagesManager.sendMessage(player, "generator-returned");
            }
            
            messagesManager.sendMessage(player, "generator-broken");
        }
    }
    
    /**
     * Upgrades cost economy money and raise the level by one per accepted click. The checks run in
     * this order: sneaking, owner or admin, cooldown, max level, then funds. The withdrawal
     * happens only after all of them pass.
     */
    @EventHandler
    public void onBlockInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        
        if (block == null) return;
        
        Location loc = block.getLocation();
        if (!generatorManager.isGenerator(loc)) return;
        
        // Any right-click on a generator is cancelled, so the block's own interaction never runs.
        // Only a sneaking click goes on to the upgrade, once: the off hand's event stops here.
        event.setCancelled(true);
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Generator gen = generatorManager.getGenerator(loc);
        
        if (!player.isSneaking()) {
            return;
        }
        
        if (!gen.getOwner().equals(player.getUniqueId())) {
            if (!player.hasPermission("zenbevex.admin")) {
                messagesManager.sendMessage(player, "not-your-generator");
                return;
            }
        }
        
        UUID playerId = player.getUniqueId();
        long now = System.currentTimeMillis();
        
        // Cooldowns are per player across all generators, so quick clicks on two different
        // generators also trip it.
        if (upgradeCooldowns.containsKey(playerId)) {
            long lastUpgrade = upgradeCooldowns.get(playerId);
            if (now - lastUpgrade < UPGRADE_COOLDOWN_MS) {
                messagesManager.sendMessage(player, "upgrade-cooldown");
                return;
            }
        }
        
        int currentLevel = gen.getLevel();
        boolean isGemGenerator = gen.isGemGenerator();
        int maxLevel = isGemGenerator ? 
            config.getInt("max-gem-generator-level", 5) : 
            config.getInt("max-generator-level", 20);
        
        if (currentLevel >= maxLevel) {
            messagesManager.sendMessage(player, "max-level-reached");
            return;
        }
        
        // The price is keyed by the current level: going from 3 to 4 reads upgrade-costs.3
        // (default 500) or gem-upgrade-costs.3 (default 50000000).
        double upgradeCost = isGemGenerator ? 
            calculateGemGenUpgradeCost(currentLevel) : 
            calculateUpgradeCost(currentLevel);
        
        // Amounts are shown without decimals; a cost of 1500.0 displays as "1500".
        if (!economy.has(player, upgradeCost)) {
            double balance = economy.getBalance(player);
            messagesManager.sendMessage(player, "upgrade-insufficient-funds",
                MessagesManager.builder()
                    .add("cost", String.format("%.0f", upgradeCost))
                    .add("balance", String.format("%.0f", balance))
                    .build());
            return;
        }
        
        // The level is raised in memory and the block swapped to the new level's material straight
        // after the withdrawal; forceSave below writes the change out.
        economy.withdrawPlayer(player, upgradeCost);
        
        int newLevel = currentLevel + 1;
        gen.setLevel(newLevel);
        updateGeneratorAppearance(loc, newLevel, gen.isGemGenerator());
        
        // Reinicia la tarea del generador con una nueva hora
        String key = locationToString(loc);
        // The old timer is cancelled and startGeneratorTask stores a new one with the new level's
        // interval. The countdown restarts from a full period, and the new task is started even
        // when an admin upgrades an offline owner's generator.
        BukkitTask task = generatorTasks.get(key);
        if (task != null) {
            task.cancel();
        }
        
        // Inicia una nueva tarea con la nueva hora
        startGeneratorTask(gen);
        
        // Guarda el cambio inmediatamente
        generatorManager.forceSave();
        
        // Recorded only now, after payment and level change, so refused attempts do not block the
        // next click.
        upgradeCooldowns.put(playerId, now);
        
        messagesManager.sendMessage(player, "generator-upgraded",
            MessagesManager.placeholder("level", String.valueOf(newLevel)));
    }
    
    /**
     * Physics updates are cancelled at generator locations, so changes next to the block do not
     * apply physics to it.
     */
    @EventHandler
    public void onBlockPhysics(BlockPhysicsEvent event) {
        Location loc = event.getBlock().getLocation();
        if (generatorManager.isGenerator(loc)) {
            event.setCancelled(true);
        }
    }
    
    /**
     * Starts the repeating timer for one generator, with the first run after one full interval and
     * later runs one interval apart. The run method can stop itself, and it skips cycles without
     * producing anything. Upgrades and reloads replace the timer through this method.
     */
    private void startGeneratorTask(Generator gen) {
        String key = locationToString(gen.getLocation());
        
        // Cancelar cualquier tarea existente primero (por si acaso)
        if (generatorTasks.containsKey(key)) {
            // The old task is cancelled but not removed here, because the put at the end
            // overwrites its entry.
            BukkitTask existingTask = generatorTasks.get(key);
            if (existingTask != null && !existingTask.isCancelled()) {
                existingTask.cancel();
            }
        }
        
        // For example, a level configured at 6.0 seconds gives 120 ticks for both the first delay
        // and the period.
        int spawnTime = getGeneratorSpawnTime(gen.getLevel(), gen.isGemGenerator());
        
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // Verifiqué si require-owner-online es verdadero y el propietario está en línea
                boolean requireOwnerOnline = config.getBoolean("require-owner-online", true);
                // The flag is read on every run, so a reload that changes it applies at the next
                // cycle without restarting tasks.
                if (requireOwnerOnline && !isOwnerOnline(gen.getOwner())) {
                    return; // No generes nada si el propietario no está en línea
                }
                
                // Verifiqué si el chunk está cargado (esto impide que el generador funcione si está fuera del rango de renderizado)
                Location loc = gen.getLocation();
                // Shifting block coordinates right by 4 gives chunk coordinates with floor
                // rounding: x 17 gives chunk 1 and x -10 gives chunk -1. A generator in an
                // unloaded chunk produces nothing that cycle.
                if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                    return; // No generes nads si el chunk no cargó
                }
                
                Block block = loc.getBlock();
                // If the block has become air, this task cancels itself and frees its map slot, so
                // a later join or reload can start a fresh one for the same key.
                if (block.getType() == Material.AIR) {
                    cancel();
                    generatorTasks.remove(key);
                    return;
                }
                
                if (gen.isGemGenerator()) {
                    // Los generadores de gemas siempre entregan el estilo correspondiente, no hay probabilidades
                    spawnGems(gen);
                } else {
                    // Los generadores de dinero tienen probabilidad de entregar gemas
                    double gemChance = config.getDouble("gem-spawn-chance", 1.0);
                    // gem-spawn-chance is a percentage, and the roll covers 0 to just under 100.
                    // With the default 1.0, about 1 cycle in 100 gives gems instead of money; with
                    // 2.5 a roll of 0.02*100=2.0 gives gems.
                    if (random.nextDouble() * 100 < gemChance) {
                        spawnGemsFromMoneyGen(gen);
                    } else {
                        spawnMoney(gen);
                    }
                }
                
                // Stamped after every spawn, whether money or gems were produced.
                gen.updateLastSpawnTime();
            }
        }.runTaskTimer(this, spawnTime, spawnTime);
        
        generatorTasks.put(key, task);
    }
    
    private void spawnMoney(Generator gen) {
        // The offset points at the centre above the block. Block coordinates drop it again, so
        // block (10, 64, 20) gives 10 65 20 and block (-10, 64, -3) gives -10 65 -3.
        Location loc = gen.getLocation().clone().add(0.5, 1.2, 0.5);
        // The denomination comes from money-denominations.<level>, falling back to "one". Each
        // placeholder in the configured template is replaced literally, and the command runs as
        // the console sender.
        String denomination = getMoneyDenominationForLevel(gen.getLevel());
        
        String command = config.getString("money-command", "paperx givemoney {world} {x} {y} {z} {denomination}")
                .replace("{world}", loc.getWorld().getName())
                .replace("{x}", String.valueOf(loc.getBlockX()))
                .replace("{y}", String.valueOf(loc.getBlockY()))
                .replace("{z}", String.valueOf(loc.getBlockZ()))
                .replace("{denomination}", denomination);
        
        getServer().dispatchCommand(getServer().getConsoleSender(), command);
    }
    
    /**
     * Gem generators take their denomination from gem-generator-denominations.<level> and use the
     * gem-command template, which it shares with spawnGemsFromMoneyGen.
     */
    private void spawnGems(Generator gen) {
        Location loc = gen.getLocation().clone().add(0.5, 1.2, 0.5);
        String denomination = gen.isGemGenerator() ? 
            getGemGeneratorDenominationForLevel(gen.getLevel()) : 
            getGemDenominationForLevel(gen.getLevel());
        
        String command = config.getString("gem-command", "paperx givegem {world} {x} {y} {z} {denomination}")
                .replace("{world}", loc.getWorld().getName())
                .replace("{x}", String.valueOf(loc.getBlockX()))
                .replace("{y}", String.valueOf(loc.getBlockY()))
                .replace("{z}", String.valueOf(loc.getBlockZ()))
                .replace("{denomination}", denomination);
        
        getServer().dispatchCommand(getServer().getConsoleSender(), command);
    }
    
    /**
     * Uses the gem-denominations table keyed by the money generator's own level, separate from the
     * gem generator table, so both generator kinds can produce different gems at the same level.
     */
    private void spawnGemsFromMoneyGen(Generator gen) {
        Location loc = gen.getLocation().clone().add(0.5, 1.2, 0.5);
        String denomination = getGemDenominationForLevel(gen.getLevel());
        
        String command = config.getString("gem-command", "paperx givegem {world} {x} {y} {z} {denomination}")
                .replace("{world}", loc.getWorld().getName())
                .replace("{x}", String.valueOf(loc.getBlockX()))
                .replace("{y}", String.valueOf(loc.getBlockY()))
                .replace("{z}", String.valueOf(loc.getBlockZ()))
                .replace("{denomination}", denomination);
        
        getServer().dispatchCommand(getServer().getConsoleSender(), command);
    }
    
    // Returns the spawn time in ticks
    private int getGeneratorSpawnTime(int level, boolean isGemGenerator) {
        // Money and gem generators read separate tables. A missing level falls back to 6.0 seconds
        // (120 ticks). The cast truncates, so 2.75 s gives 55 ticks and 0.33 s gives 6 ticks, not
        // 6.6.
        String path = isGemGenerator ? "gem-spawn-times." + level : "spawn-times." + level;
        double timeInSeconds = config.getDouble(path, 6.0);
        return (int) (timeInSeconds * 20);
    }
    
    private String getMoneyDenominationForLevel(int level) {
        return config.getString("money-denominations." + level, "one");
    }
    
    private String getGemDenominationForLevel(int level) {
        return config.getString("gem-denominations." + level, "one");
    }
    
    private String getGemGeneratorDenominationForLevel(int level) {
        return config.getString("gem-generator-denominations." + level, "one");
    }
    
    /**
     * Turns a denomination word into its number for the lore's rate figure, ignoring case; any
     * word not listed counts as 1.0, so "TEN" gives 10.0 and "twenty" gives 1.0.
     */
    private double getDenominationValue(String denomination, boolean isMoney) {
        switch (denomination.toLowerCase()) {
            case "one": return 1.0;
            case "two": return 2.0;
            case "three": return 3.0;
            case "four": return 4.0;
            case "five": return 5.0;
            case "ten": return 10.0;
            case "fifty": return 50.0;
            case "hundred": return 100.0;
            case "thousand": return 1000.0;
            case "tenthousand": return 10000.0;
            default: return 1.0;
        }
    }
    
    /**
     * The argument is the level being upgraded from; a missing entry costs 500.
     */
    private double calculateUpgradeCost(int currentLevel) {
        return config.getDouble("upgrade-costs." + currentLevel, 500.0);
    }
    
    private double calculateGemGenUpgradeCost(int currentLevel) {
        return config.getDouble("gem-upgrade-costs." + currentLevel, 50000000.0);
    }
    
    /**
     * Gem generators use a fixed material for levels 1 to 5 and fall back to amethyst for any
     * other level. Money generators read generator-decorations.level-N.block-type, uppercased
     * before lookup so "stone" resolves to STONE. A name that is not a Material is logged and
     * replaced by white stained glass.
     */
    private Material getGeneratorBlockType(int level, boolean isGemGenerator) {
        if (isGemGenerator) {
            switch (level) {
                case 1: return Material.AMETHYST_BLOCK;
                case 2: return Material.PRISMARINE;
                case 3: return Material.SEA_LANTERN;
                case 4: return Material.END_STONE_BRICKS;
                case 5: return Material.PURPUR_BLOCK;
                default: return Material.AMETHYST_BLOCK;
            }
        }
        
        String blockTypeStr = config.getString("generator-decorations.level-" + level + ".block-type", 
                "WHITE_STAINED_GLASS");
        try {
            return Material.valueOf(blockTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            getLogger().warning(messagesManager.getConsoleMessage("console-invalid-block-type",
                MessagesManager.builder()
                    .add("type", blockTypeStr)
                    .add("level", level)
                    .build()));
            return Material.WHITE_STAINED_GLASS;
        }
    }
    
    /**
     * Only the block's material changes here; the generator record and its task are left as they
     * are.
     */
    private void updateGeneratorAppearance(Location loc, int level, boolean isGemGenerator) {
        Block block = loc.getBlock();
        Material blockType = getGeneratorBlockType(level, isGemGenerator);
        block.setType(blockType);
    }
    
    /**
     * The item's material matches the placed block for that level. The three data tags are what
     * make placement recognise it as a generator. The lore is built from the same lookups as the
     * running generator, so it reflects the current config. At max level the cost placeholder is 0
     * and the lore shows the max-level line instead of the upgrade cost.
     */
    private ItemStack createGeneratorItem(int level, boolean isGemGenerator) {
        Material blockType = getGeneratorBlockType(level, isGemGenerator);
        ItemStack item = new ItemStack(blockType);
        ItemMeta meta = item.getItemMeta();
        
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(generatorKey, PersistentDataType.BYTE, (byte) 1);
        pdc.set(generatorLevelKey, PersistentDataType.INTEGER, level);
        pdc.set(gemGeneratorKey, PersistentDataType.BYTE, isGemGenerator ? (byte) 1 : (byte) 0);
        
        if (isGemGenerator) {
            // Ticks are turned back to seconds for display, so a 55-tick interval shows as "2.8".
            double spawnTime = getGeneratorSpawnTime(level, true) / 20.0;
            String denomination = getGemGeneratorDenominationForLevel(level);
            int maxLevel = config.getInt("max-gem-generator-level", 5);
            double upgradeCost = level < maxLevel ? calculateGemGenUpgradeCost(level) : 0;
            
            Map<String, String> placeholders = MessagesManager.builder()
                    .add("level", level)
                    .add("value", denomination)
                    .add("time", String.format("%.1f", spawnTime))
                    .add("cost", String.format("%.0f", upgradeCost))
                    .build();
            
            meta.setDisplayName(messagesManager.getMessage("gem-generator-item-name", placeholders));
            
            List<String> lore = new ArrayList<>();
            lore.add(messagesManager.getMessage("gem-generator-item-lore-place", placeholders));
            lore.add(messagesManager.getMessage("gem-generator-item-lore-level", placeholders));
            lore.add(messagesManager.getMessage("gem-generator-item-lore-produces", placeholders));
            lore.add(messagesManager.getMessage("gem-generator-item-lore-every", placeholders));
            lore.add(messagesManager.getMessage("gem-generator-item-lore-upgrade", placeholders));
            
            if (level < maxLevel) {
                lore.add(messagesManager.getMessage("gem-generator-item-lore-upgrade-cost", placeholders));
            } else {
                lore.add(messagesManager.getMessage("gem-generator-item-lore-max-level", placeholders));
            }
            
            meta.setLore(lore);
        } else {
            String denomination = getMoneyDenominationForLevel(level);
            double denominationValue = getDenominationValue(denomination, true);
            double spawnTime = getGeneratorSpawnTime(level, false) / 20.0;
            // For example, denomination "ten" every 5.0 seconds shows a rate of "2.00" per second;
            // the gem chance line shows the configured percentage.
            double cashPerSecond = denominationValue / spawnTime;
            double gemChance = config.getDouble("gem-spawn-chance", 1.0);
            int maxLevel = config.getInt("max-generator-level", 20);
            double upgradeCost = level < maxLevel ? calculateUpgradeCost(level) : 0;
            
            Map<String, String> placeholders = MessagesManager.builder()
                    .add("level", level)
                    .add("value", String.format("%.0f", denominationValue))
                    .add("time", String.format("%.1f", spawnTime))
                    .add("rate", String.format("%.2f", cashPerSecond))
                    .add("chance", String.format("%.1f", gemChance))
                    .add("cost", String.format("%.0f", upgradeCost))
                    .build();
            
            meta.setDisplayName(messagesManager.getMessage("generator-item-name", placeholders));
            
            List<String> lore = new ArrayList<>();
            lore.add(messagesManager.getMessage("generator-item-lore-place", placeholders));
            lore.add(messagesManager.getMessage("generator-item-lore-level", placeholders));
            lore.add(messagesManager.getMessage("generator-item-lore-produces", placeholders));
            lore.add(messagesManager.getMessage("generator-item-lore-every", placeholders));
            lore.add(messagesManager.getMessage("generator-item-lore-rate", placeholders));
            lore.add(messagesManager.getMessage("generator-item-lore-gem-chance", placeholders));
            lore.add(messagesManager.getMessage("generator-item-lore-upgrade", placeholders));
            
            if (level < maxLevel) {
                lore.add(messagesManager.getMessage("generator-item-lore-upgrade-cost", placeholders));
            } else {
                lore.add(messagesManager.getMessage("generator-item-lore-max-level", placeholders));
            }
            
            meta.setLore(lore);
        }
        
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Only the main tag is checked, so any item carrying it counts as a generator, whatever its
     * material.
     */
    private boolean isGenerator(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(generatorKey, PersistentDataType.BYTE);
    }
    
    /**
     * Items without the level tag are treated as level 1.
     */
    private int getGeneratorLevel(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return 1;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        if (pdc.has(generatorLevelKey, PersistentDataType.INTEGER)) {
            return pdc.get(generatorLevelKey, PersistentDataType.INTEGER);
        }
        return 1;
    }
    
    /**
     * Only a stored byte of exactly 1 marks a gem generator; a missing tag means a money
     * generator.
     */
    private boolean isGemGenerator(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        if (pdc.has(gemGeneratorKey, PersistentDataType.BYTE)) {
            return pdc.get(gemGeneratorKey, PersistentDataType.BYTE) == 1;
        }
        return false;
    }
    
    /**
     * The first matching permission wins and the bonuses are not summed: a player with
     * zenbevex.slots.2 and zenbevex.slots.6 gets 6, and zenbevex.slots.all overrides both with
     * permission-slots.all (default 16).
     */
    public int getExtraGenSlotsFromPermissions(Player player) {
        if (player.hasPermission("zenbevex.slots.all")) {
            return config.getInt("permission-slots.all", 16);
        }
        if (player.hasPermission("zenbevex.slots.6")) {
            return 6;
        }
        if (player.hasPermission("zenbevex.slots.4")) {
            return 4;
        }
        if (player.hasPermission("zenbevex.slots.2")) {
            return 2;
        }
        return 0;
    }
    
    public Economy getEconomy() {
        return economy;
    }
    
    /**
     * Only "gens_placed" is answered, as "placed/limit" built from the same limit sum as
     * placement, e.g. "3/6"; any other identifier returns null.
     */
    public String getPlaceholder(Player player, String identifier) {
        if (identifier.equals("gens_placed")) {
            int placed = generatorManager.getPlayerGeneratorCount(player.getUniqueId());
            int baseLimit = config.getInt("base-generator-limit", 4);
            int extraFromPermissions = getExtraGenSlotsFromPermissions(player);
            int extraFromCommand = config.getInt("players." + player.getUniqueId() + ".extra-slots", 0);
            int maxGens = baseLimit + extraFromPermissions + extraFromCommand;
            
            return placed + "/" + maxGens;
        }
        return null;
    }
    
    public GeneratorManager getGeneratorManager() {
        return generatorManager;
    }
    
    public MessagesManager getMessagesManager() {
        return messagesManager;
    }
    
    // Guarda cada 5 min
    private void startAutoSaveTask() {
        // First run after 6000 ticks, then every 6000; each run saves all generator data and logs
        // a line. The task is not kept in generatorTasks, so reload and shutdown do not cancel it
        // through that map.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (generatorManager != null) {
                    generatorManager.forceSave();
                    getLogger().info(messagesManager.getConsoleMessage("console-auto-saved"));
                }
            }
        }.runTaskTimer(this, 6000L, 6000L); // 5 minutos = 6000 ticks
    }
    
    /**
     * Block coordinates make every Location inside one block map to the same key, e.g.
     * "world,10,64,-3"; the world name keeps equal coordinates in different worlds apart.
     */
    private String locationToString(Location loc) {
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }
}
