/*
 * Hooks generator blocks into a Bukkit server that must have a Vault economy. Admins hand out
 * generator items, players place them within a slot limit, and each placed generator runs a
 * repeating task that dispatches a configured console command to spawn a gem or money drop above
 * it. onEnable must find the economy before it creates the managers, registers the listeners and
 * binds the two commands; otherwise it returns early. Placement is checked one tick after the
 * place event, breaking a generator returns its item, and a sneaking right-click buys an upgrade.
 * The cached config, the GeneratorManager and the economy are shared by every handler and task.
 */
package com.zenbevex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts as both command executor and event listener, so the handlers below are registered against
 * this same instance.
 */
public class ZenbeVex extends JavaPlugin implements Listener {

    /**
     * Same object that getConfig returns, so values /genslots sets here are seen at once by the
     * limit checks and placeholders, and saveConfig writes them to disk.
     */
    private FileConfiguration config;
    /**
     * Stays null if onEnable stops at the economy check, which is why onDisable and the auto-save
     * task test it.
     */
    private GeneratorManager generatorManager;
    private PlaceholderManager placeholderManager;
    /**
     * Shared by every generator task for its gem-or-money roll.
     */
    private Random random = new Random();
    /**
     * Set only by setupEconomy; upgrades read balances and withdraw through it.
     */
    private Economy economy = null;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet, so server edits are kept.
        saveDefaultConfig();
        config = getConfig();

        // Nothing after this runs without an economy, so generatorManager stays null.
        if (!setupEconomy()) {
            getLogger().severe("Vault or an Economy plugin not found! Disabling ZenbeVex!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        generatorManager = new GeneratorManager(this);
        placeholderManager = new PlaceholderManager(this);

        getServer().getPluginManager().registerEvents(this, this);

        // Both commands must be declared in the plugin description for getCommand to find them.
        getCommand("gengive").setExecutor(this);
        getCommand("genslots").setExecutor(this);

        startAutoSaveTask();

        getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "ZenbeVex has been enabled!");
    }

    /**
     * Returns true only when the Vault plugin is loaded and some plugin has registered an Economy
     * provider with the services manager.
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
        if (generatorManager != null) {
            generatorManager.saveGenerators();
        }
        getServer().getConsoleSender().sendMessage(ChatColor.RED + "ZenbeVex has been disabled!");
    }

    /**
     * Handles /gengive, which takes a level, a target player and an amount in two argument orders,
     * and /genslots, which sets a player's bonus slot count. Every branch reports its own errors
     * and returns true, so false is returned only for other commands.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("gengive")) {
            if (args.length < 1 || args.length > 3) {
                sender.sendMessage(ChatColor.RED + "Usage: /gengive <level> [player] [amount]");
                sender.sendMessage(ChatColor.RED + "       /gengive <player> <level> [amount]");
                return true;
            }

            // Level and amount default to 1 when those arguments are absent.
            Player targetPlayer = null;
            int level = 1;
            int amount = 1;

            // Parse arguments - handle both /gengive <player> <level> and /gengive <level> [player] [amount]
            if (args.length == 1) {
                // Only level specified, give to sender
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Console must specify a target player: /gengive <player> <level> [amount]");
                    return true;
                }
                // A one-argument call always gives to the sender, since only a player has an
                // inventory to receive it.
                targetPlayer = (Player) sender;
                try {
                    level = Integer.parseInt(args[0]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "Level must be a number!");
                    return true;
                }
            } else if (args.length >= 2) {
                // Check if first argument is a number (level) or player name
                try {
                    // Try to parse first arg as level
                    level = Integer.parseInt(args[0]);
                    // First arg is level, second should be player
                    targetPlayer = getServer().getPlayer(args[1]);
                    // The first argument is tried as a level first: /gengive 5 Steve 10 gives
                    // Steve ten Level 5 items, while /gengive Steve 5 fails that parse, falls into
                    // the catch below and gives Steve one. A player whose name is all digits is
                    // therefore read as a level.
                    if (targetPlayer == null) {
                        sender.sendMessage(ChatColor.RED + "Player '" + args[1] + "' not found!");
                        return true;
                    }
                    // Third arg is amount if provided
                    if (args.length == 3) {
                        // The amount parse has its own try, so a bad amount is reported here and
                        // never reaches the outer catch that reinterprets the first argument as a
                        // player name.
                        try {
                            amount = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + "Amount must be a number!");
                            return true;
                        }
                    }
                } catch (NumberFormatException e) {
                    // First arg is not a number, so it should be player name and second should be level
                    targetPlayer = getServer().getPlayer(args[0]);
                    if (targetPlayer == null) {
                        sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' not found!");
                        return true;
                    }
                    // Second arg should be level
                    try {
                        level = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e2) {
                        sender.sendMessage(ChatColor.RED + "Level must be a number!");
                        return true;
                    }
                    // Third arg is amount if provided
                    if (args.length == 3) {
                        try {
                            amount = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e3) {
                            sender.sendMessage(ChatColor.RED + "Amount must be a number!");
                            return true;
                        }
                    }
                }
            }

            // Validate level
            if (level < 1 || level > config.getInt("max-generator-level", 15)) {
                // The upper bound is max-generator-level (15 if unset); levels outside 1 to that
                // bound are rejected before any item is built.
                sender.sendMessage(ChatColor.RED + "Level must be between 1 and " + config.getInt("max-generator-level", 15) + "!");
                return true;
            }

            // Validate amount
            if (amount < 1 || amount > 64) {
                // The whole amount goes into a single ItemStack below, hence the one-stack
                // ceiling.
                sender.sendMessage(ChatColor.RED + "Amount must be between 1 and 64!");
                return true;
            }

            // Check permissions
            if (sender instanceof Player) {
                // Permission is checked only after parsing, and only for players; the console
                // always passes.
                Player player = (Player) sender;
                if (!player.hasPermission("zenbevex.gengive")) {
                    player.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                    return true;
                }
            }

            // Give the generator(s)
            ItemStack item = createGeneratorItem(level);
            item.setAmount(amount);
            
            // Check if player has inventory space
            if (targetPlayer.getInventory().firstEmpty() == -1) {
                // If inventory is full, give what fits and report the rest
                HashMap<Integer, ItemStack> leftover = targetPlayer.getInventory().addItem(item);
                // firstEmpty returns -1 only when no slot is empty, yet addItem can still merge
                // into partial stacks of the same generator item, so part or all of it may fit.
                // The leftover map is keyed by the index of the argument given to addItem, hence
                // key 0 for this single stack. Example: amount 10 with room for 6 leaves 4 at key
                // 0 and reports 6 given.
                if (!leftover.isEmpty()) {
                    int given = amount - leftover.get(0).getAmount();
                    sender.sendMessage(ChatColor.YELLOW + "Gave " + targetPlayer.getName() + " " + given + " Level " + level + " Generator(s). " + leftover.get(0).getAmount() + " couldn't fit in inventory!");
                    targetPlayer.sendMessage(ChatColor.YELLOW + "Received " + given + " Level " + level + " Generator(s) from " + sender.getName() + "! Some items couldn't fit in your inventory.");
                } else {
                    sender.sendMessage(ChatColor.GREEN + "Gave " + targetPlayer.getName() + " " + amount + " Level " + level + " Generator(s)!");
                    targetPlayer.sendMessage(ChatColor.GREEN + "Received " + amount + " Level " + level + " Generator(s) from " + sender.getName() + "!");
                }
            } else {
                targetPlayer.getInventory().addItem(item);
                sender.sendMessage(ChatColor.GREEN + "Gave " + targetPlayer.getName() + " " + amount + " Level " + level + " Generator(s)!");
                targetPlayer.sendMessage(ChatColor.GREEN + "Received " + amount + " Level " + level + " Generator(s) from " + sender.getName() + "!");
            }
            return true;
        } else if (cmd.getName().equalsIgnoreCase("genslots")) {
            // Unlike /gengive, permission is checked before parsing and for every kind of sender.
            if (!sender.hasPermission("zenbevex.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                return true;
            }

            if (args.length != 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /genslots <player> <amount>");
                return true;
            }

            Player target = getServer().getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found!");
                return true;
            }

            int amount;
            try {
                amount = Integer.parseInt(args[1]);
                // Zero is accepted and clears a player's bonus; only negatives are refused.
                if (amount < 0) {
                    sender.sendMessage(ChatColor.RED + "Amount must be positive!");
                    return true;
                }
                
                // Check max extra slots limit
                int maxExtraSlots = config.getInt("max-extra-slots", 16);
                // The ceiling is max-extra-slots, 16 if unset.
                if (amount > maxExtraSlots) {
                    sender.sendMessage(ChatColor.RED + "Maximum extra slots allowed is " + maxExtraSlots + "!");
                    return true;
                }
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Amount must be a number!");
                return true;
            }

            // Sets rather than adds: running /genslots Steve 3 twice leaves 3 extra slots, not 6.
            // The value lives under players.<uuid>.extra-slots in the main config, where the
            // placement limit and the placeholders read it.
            config.set("players." + target.getUniqueId() + ".extra-slots", amount);
            // Writes the whole config to disk right away.
            saveConfig();
            sender.sendMessage(ChatColor.GREEN + "Gave " + target.getName() + " " + amount + " extra generator slots!");
            target.sendMessage(ChatColor.GREEN + "You received " + amount + " extra generator slots!");
            return true;
        }
        return false;
    }

    /**
     * A quick display-name check skips ordinary blocks, then getGeneratorLevel confirms the exact
     * name and lore. Validation is deferred one tick so handlers running after this one, such as
     * protection plugins, can still cancel the event; the deferred task then decides whether the
     * placement stands and registers the generator.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName() && item.getItemMeta().getDisplayName().contains("Generator")) {
            Player player = event.getPlayer();

            int level = getGeneratorLevel(item);
            // Zero means the item only resembles a generator, so it places as an ordinary block.
            if (level <= 0) return;

            // Only continue if the event was not cancelled by other plugins
            // Don't cancel immediately, let the block place happen first
            if (event.isCancelled()) return;

            // Store the location and player for later checks
            Location loc = event.getBlockPlaced().getLocation();
            
            // Schedule a task to check after the block is placed
            getServer().getScheduler().runTaskLater(this, new Runnable() {
                @Override
                public void run() {
                    // Check if the block was actually placed in a protected area
                    Block placedBlock = loc.getBlock();
                    // The event object is still reachable here, so its final cancelled state after
                    // all handlers is visible; an AIR block covers placements that were undone.
                    if (event.isCancelled() || placedBlock.getType() == Material.AIR) {
                        // Cancelled by a later handler, or the block is gone: the placement did not go through
                        player.sendMessage(ChatColor.RED + "Cannot place generators in protected areas!");
                        return;
                    }
                    
                    // Check generator limit
                    int currentGens = generatorManager.getPlayerGeneratorCount(player.getUniqueId());
                    // The limit is base-generator-limit (default 4) plus the single permission
                    // bonus plus the /genslots value. Example: base 4, zenbevex.slots.2 and 3
                    // command slots give 9, so a placement with 9 already counted is refused.
                    int baseLimit = config.getInt("base-generator-limit", 4);
                    int extraFromPermissions = getExtraGenSlotsFromPermissions(player);
                    int extraFromCommand = config.getInt("players." + player.getUniqueId() + ".extra-slots", 0);
                    int maxGens = baseLimit + extraFromPermissions + extraFromCommand;

                    if (currentGens >= maxGens) {
                        player.sendMessage(ChatColor.RED + "You have reached your generator limit! (" + currentGens + "/" + maxGens + ")");
                        // The placed item was consumed by the placement, so a freshly built item
                        // is returned, and whatever the inventory can't hold drops at the block.
                        placedBlock.setType(Material.AIR); // Remove the placed block
                        ItemStack generatorItem = createGeneratorItem(level);
                        player.getInventory().addItem(generatorItem).values().forEach(left -> player.getWorld().dropItemNaturally(loc, left));
                        return;
                    }

                    // Update appearance based on configured decoration
                    try {
                        // Turns the placed block into this level's configured material; the type
                        // check after it treats a block that did not change as a refused location.
                        updateGeneratorAppearance(loc, level);
                        // If the block did not take the configured type, the area is protected
                        String expectedBlockType = config.getString("generator-decorations.level-" + level + ".block-type", "WHITE_STAINED_GLASS");
                        // Resolved exactly as in updateGeneratorAppearance, so both agree on the
                        // fallback material.
                        Material expectedMaterial;
                        try {
                            expectedMaterial = Material.valueOf(expectedBlockType.toUpperCase());
                        } catch (IllegalArgumentException e) {
                            expectedMaterial = Material.GLASS; // Fallback
                        }
                        if (placedBlock.getType() != expectedMaterial) {
                            player.sendMessage(ChatColor.RED + "Cannot place generators in protected areas!");
                            placedBlock.setType(Material.AIR);
                            ItemStack generatorItem = createGeneratorItem(level);
                            player.getInventory().addItem(generatorItem).values().forEach(left -> player.getWorld().dropItemNaturally(loc, left));
                            return;
                        }
                    } catch (Exception e) {
                        // Any failure is treated as a protected location
                        player.sendMessage(ChatColor.RED + "Cannot place generators in protected areas!");
                        placedBlock.setType(Material.AIR);
                        ItemStack generatorItem = createGeneratorItem(level);
                        player.getInventory().addItem(generatorItem).values().forEach(left -> player.getWorld().dropItemNaturally(loc, left));
                        return;
                    }

                    // Create and add generator
                    Generator gen = new Generator(loc, level, player.getUniqueId());
                    // Registered only after every check passed; startGeneratorTask then begins its
                    // payouts.
                    generatorManager.addGenerator(loc, gen);
                    startGeneratorTask(gen);
                    // The count shows currentGens + 1 because the counter was read before this
                    // generator was added.
                    player.sendMessage(ChatColor.GREEN + "Generator placed! (" + (currentGens + 1) + "/" + maxGens + ")");
                }
            }, 1L); // Run 1 tick later
        }
    }

    /**
     * Any player who breaks a generator block gets its item back at its current level, upgrades
     * included, and the owner, if online, is told. The event is cancelled so no normal drop
     * happens, and the block is cleared by hand below.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Location loc = block.getLocation();

        if (generatorManager.isGenerator(loc)) {
            event.setCancelled(true);
            Generator gen = generatorManager.getGenerator(loc);
            Player player = event.getPlayer();
            UUID owner = gen.getOwner();

            // Remove generator
            generatorManager.removeGenerator(loc);

            // Give the generator item to the breaking player, or drop what doesn't fit
            ItemStack item = createGeneratorItem(gen.getLevel());
            // The item goes to the breaker, not the owner; anything that doesn't fit drops at the
            // block.
            player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(loc, left));

            // Remove the generator block/decoration
            block.setType(Material.AIR);

            if (player.getUniqueId().equals(owner)) {
                player.sendMessage(ChatColor.GREEN + "You broke your generator!");
            } else {
                player.sendMessage(ChatColor.GREEN + "You broke someone else's generator!");
                Player ownerPlayer = getServer().getPlayer(owner);
                if (ownerPlayer != null && ownerPlayer.isOnline()) {
                    ownerPlayer.sendMessage(ChatColor.RED + "Someone broke your generator!");
                }
            }
        }
    }

    /**
     * A sneaking right-click on a generator spends money to raise its level by one. The event is
     * cancelled for both hands so neither hand places or uses an item, but the upgrade runs only
     * for the main-hand event, since the server can fire this event once per hand.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!event.getPlayer().isSneaking()) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        Location loc = block.getLocation();
        if (generatorManager.isGenerator(loc)) {
            event.setCancelled(true);
            if (event.getHand() != EquipmentSlot.HAND) return; // upgrade once, not again for the off hand
            Player player = event.getPlayer();
            Generator gen = generatorManager.getGenerator(loc);

            // Only the owner may upgrade, although anyone may break the generator.
            if (!player.getUniqueId().equals(gen.getOwner())) {
                player.sendMessage(ChatColor.RED + "You can't upgrade someone else's generator!");
                return;
            }

            int maxLevel = config.getInt("max-generator-level", 15);
            if (gen.getLevel() >= maxLevel) {
                player.sendMessage(ChatColor.RED + "This generator is already at maximum level!");
                return;
            }

            // The price is keyed by the current level, so a level 3 generator reads
            // upgrade-costs.3; a missing key costs 1000.0.
            double upgradeCost = config.getDouble("upgrade-costs." + gen.getLevel(), 1000.0);
            if (economy.getBalance(player) < upgradeCost) {
                player.sendMessage(ChatColor.RED + "You need $" + upgradeCost + " to upgrade this generator!");
                return;
            }

            // Deduct money
            economy.withdrawPlayer(player, upgradeCost);

            // Upgrade generator
            gen.setLevel(gen.getLevel() + 1);
            // Re-applies the block material for the new level, then saves generator data at once
            // rather than waiting for the auto-save.
            updateGeneratorAppearance(loc, gen.getLevel());
            generatorManager.saveGenerators();

            player.sendMessage(ChatColor.GREEN + "Generator upgraded to level " + gen.getLevel() + "!");
        }
    }

    /**
     * Starts a repeating task tied to one Generator object: first run after 20 ticks, then at the
     * interval gen.getSpawnTimeInTicks returns when the task starts. Each run rolls once and
     * dispatches either the gem or the money command as the console.
     */
    public void startGeneratorTask(Generator gen) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Stops once this generator is gone, even if another now stands at its block
                if (generatorManager.getGenerator(gen.getLocation()) != gen) {
                    // Compared by identity: once this generator is removed or replaced at its
                    // location, the lookup returns something else and the task cancels itself on
                    // its next run.
                    cancel();
                    return;
                }

                // Centre of the block above; only block coordinates reach the command, so a
                // generator at (10, 64, -3) yields 10 65 -3, because floor(-2.5) is -3.
                Location spawnLoc = gen.getLocation().clone().add(0.5, 1, 0.5);
                // nextInt(100) gives 0 to 99, so a chance of 10 (the default) matches 0 to 9, ten
                // rolls in a hundred; 0 never spawns gems and 100 or more always does.
                if (random.nextInt(100) < config.getInt("gem-spawn-chance", 10)) {
                    String denomination = gen.getGemDenomination(config);
                    // Placeholders are replaced literally; a template that omits one simply leaves
                    // that value out.
                    String command = config.getString("gem-command", "/paperx givegem {world} {x} {y} {z} {denomination}")
                            .replace("{world}", spawnLoc.getWorld().getName())
                            .replace("{x}", String.valueOf(spawnLoc.getBlockX()))
                            .replace("{y}", String.valueOf(spawnLoc.getBlockY()))
                            .replace("{z}", String.valueOf(spawnLoc.getBlockZ()))
                            .replace("{denomination}", denomination);
                    
                    // Remove leading slash if present
                    getServer().dispatchCommand(getServer().getConsoleSender(), 
                        command.startsWith("/") ? command.substring(1) : command);
                } else {
                    // Mirrors the gem branch with its own template and denomination.
                    String denomination = gen.getMoneyDenomination(config);
                    String command = config.getString("money-command", "/paperx givemoney {world} {x} {y} {z} {denomination}")
                            .replace("{world}", spawnLoc.getWorld().getName())
                            .replace("{x}", String.valueOf(spawnLoc.getBlockX()))
                            .replace("{y}", String.valueOf(spawnLoc.getBlockY()))
                            .replace("{z}", String.valueOf(spawnLoc.getBlockZ()))
                            .replace("{denomination}", denomination);
                    
                    // Remove leading slash if present
                    getServer().dispatchCommand(getServer().getConsoleSender(), 
                        command.startsWith("/") ? command.substring(1) : command);
                }
            }
        }.runTaskTimer(this, 20L, gen.getSpawnTimeInTicks(config));
    }

    /**
     * toUpperCase lets lowercase material names in the config match the enum; an unknown name
     * falls back to GLASS, a missing key to WHITE_STAINED_GLASS.
     */
    private void updateGeneratorAppearance(Location loc, int level) {
        Block block = loc.getBlock();
        String blockTypeStr = config.getString("generator-decorations.level-" + level + ".block-type", "WHITE_STAINED_GLASS");
        Material blockType;
        try {
            blockType = Material.valueOf(blockTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            blockType = Material.GLASS; // Fallback
        }
        block.setType(blockType);
    }

    /**
     * The display name and lore built here are the generator's fingerprint: isGeneratorItem
     * rebuilds this meta and compares it, so changing the text or colours here stops existing
     * items from being recognised. The material follows the same config lookup as the placed
     * block.
     */
    private ItemStack createGeneratorItem(int level) {
        String blockTypeStr = config.getString("generator-decorations.level-" + level + ".block-type", "WHITE_STAINED_GLASS");
        Material blockType;
        try {
            blockType = Material.valueOf(blockTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            blockType = Material.GLASS; // Fallback
        }
        ItemStack item = new ItemStack(blockType);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Level " + level + " Generator");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Place this to generate money!");
        lore.add(ChatColor.GRAY + "Level: " + level);
        lore.add(ChatColor.YELLOW + "Shift-Right click to upgrade");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Parses the level from the colour-stripped name, so "Level 7 Generator" gives 7, then
     * requires the item's meta to match a freshly built level 7 item; every other case returns 0.
     */
    private int getGeneratorLevel(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            String name = ChatColor.stripColor(item.getItemMeta().getDisplayName());
            if (name.contains("Generator")) {
                String[] parts = name.split(" ");
                for (int i = 0; i < parts.length; i++) {
                    // The first "Level" token decides; any later one is never tried.
                    if (parts[i].equalsIgnoreCase("Level") && i + 1 < parts.length) {
                        int level;
                        try {
                            level = Integer.parseInt(parts[i + 1]);
                        } catch (NumberFormatException e) {
                            return 0; // Not a generator item
                        }
                        return isGeneratorItem(item, level) ? level : 0;
                    }
                }
            }
        }
        return 0; // Not a generator item
    }

    /**
     * Levels outside 1 to max-generator-level are rejected before the reference item is built.
     * Name and lore are compared exactly, colour codes included, but the material is not, so items
     * still match after a level's configured block changes.
     */
    private boolean isGeneratorItem(ItemStack item, int level) {
        if (level < 1 || level > config.getInt("max-generator-level", 15)) {
            return false;
        }
        ItemMeta expected = createGeneratorItem(level).getItemMeta();
        ItemMeta actual = item.getItemMeta();
        return expected != null && actual != null
                && Objects.equals(expected.getDisplayName(), actual.getDisplayName())
                && Objects.equals(expected.getLore(), actual.getLore());
    }

    /**
     * The first matching permission wins and bonuses are not summed: a player holding both slots.6
     * and slots.2 gets 6. Only the slots.all bonus is configurable, through permission-slots.all
     * with a default of 16.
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
     * Answers only gens_placed, as "placed/limit" using the same limit sum as placement; any other
     * identifier gives null.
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

    /**
     * 6000 ticks is five minutes at 20 ticks per second, and the first save also comes five
     * minutes after enabling.
     */
    private void startAutoSaveTask() {
        // Auto-save generators every 5 minutes (6000 ticks)
        new BukkitRunnable() {
            @Override
            public void run() {
                if (generatorManager != null) {
                    generatorManager.forceSave();
                    getLogger().info("Auto-saved generators data");
                }
            }
        }.runTaskTimer(this, 6000L, 6000L);
    }
}
