/*
 * Handles the /chair command: it dispatches subcommands that hand out, reroll, upgrade and
 * describe a chair item, which is a clock tagged in its persistent data container with a type
 * string and a level. The player's type and level are also written to the PlayerData held by the
 * plugin, and savePlayerData is called after each change. applyMeta is the single place that
 * writes an item's name, model data and tags. Upgrades consume items whose display name contains
 * "Chair Soul", counted and removed across the inventory. The static helpers that find and read
 * chair items are package-visible.
 */
package com.example.chairsmp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ChairCommand implements CommandExecutor {

    private final ChairSMP plugin;

    /**
     * Both keys live under the "chairsmp" namespace; only the presence of CHAIR_TYPE_KEY marks an
     * item as a chair in isChairItem, so a level tag on its own never qualifies.
     */
    static final NamespacedKey CHAIR_TYPE_KEY  = new NamespacedKey("chairsmp", "chair_type");
    static final NamespacedKey CHAIR_LEVEL_KEY = new NamespacedKey("chairsmp", "chair_level");

    /**
     * randomType picks from this list by index, so each of the six types has an equal chance.
     */
    static final List<String> VALID_TYPES = List.of(
            "builder", "strength", "healer", "explorer", "wealth", "guardian"
    );
    // CustomModelData per type
    static final Map<String, Integer> CMD_MAP = new LinkedHashMap<>();
    static {
        // There is one distinct value per VALID_TYPES entry; applyMeta and giveChair fall back to
        // 0 through getOrDefault, while cmdReroll and cmdInfo use get, which yields null for a
        // type not in the map.
        CMD_MAP.put("builder",   1001);
        CMD_MAP.put("strength",  1002);
        CMD_MAP.put("healer",    1003);
        CMD_MAP.put("explorer",  1004);
        CMD_MAP.put("wealth",    1005);
        CMD_MAP.put("guardian",  1006);
    }

    public ChairCommand(ChairSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders such as the console are refused, and every path returns true, so
        // Bukkit never shows the command's usage text.
        if (!(sender instanceof Player p)) { sender.sendMessage("Players only."); return true; }
        if (args.length == 0) { help(p); return true; }

        // Subcommands are matched case-insensitively, and any unknown word falls through to help.
        switch (args[0].toLowerCase()) {
            case "get"     -> cmdGet(p);
            case "give"    -> cmdGive(p, args);
            case "reroll"  -> cmdReroll(p);
            case "upgrade" -> cmdUpgrade(p);
            case "info"    -> cmdInfo(p);
            default        -> help(p);
        }
        return true;
    }

    // ── /chair get ────────────────────────────────────────────────────────────
    private void cmdGet(Player p) {
        // A random type is assigned only while chairType is null; later calls reuse the stored
        // type and level and add another chair item each time.
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        if (d.chairType == null) {
            d.chairType = randomType();
            plugin.savePlayerData();
        }
        giveChair(p, d.chairType, d.chairLevel);
    }

    // ── /chair give <player> <type> ───────────────────────────────────────────
    private void cmdGive(Player sender, String[] args) {
        if (!sender.hasPermission("chairsmp.admin")) {
            sender.sendMessage(Component.text("No permission.", NamedTextColor.RED)); return;
        }
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /chair give <player> <type>", NamedTextColor.RED)); return;
        }
        // The type is validated before the player lookup, and getPlayer only finds a player who is
        // online.
        String type = args[2].toLowerCase();
        if (!VALID_TYPES.contains(type)) {
            sender.sendMessage(Component.text("Invalid type. Valid: " + VALID_TYPES, NamedTextColor.RED)); return;
        }
        Player target = sender.getServer().getPlayer(args[1]);
        if (target == null) { sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return; }

        PlayerData d = plugin.getPlayerData(target.getUniqueId());
        // Giving overwrites the target's stored type and resets the level to 1, whatever the
        // target had before.
        d.chairType  = type;
        d.chairLevel = 1;
        plugin.savePlayerData();
        giveChair(target, type, 1);

        int cmd = CMD_MAP.getOrDefault(type, 0);
        sender.sendMessage(Component.text("Gave " + cap(type) + " Chair (CMD " + cmd + ") to " + target.getName(),
                NamedTextColor.GREEN));
    }

    // ── /chair reroll ─────────────────────────────────────────────────────────
    private void cmdReroll(Player p) {
        // A reroll needs a chair already in the inventory; it rewrites that stack's meta rather
        // than adding a new item, and the level resets to 1.
        ItemStack chair = findChairInInventory(p);
        if (chair == null) { p.sendMessage(Component.text("You don't have a chair!", NamedTextColor.RED)); return; }

        String newType = randomType();
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        d.chairType  = newType;
        d.chairLevel = 1;
        plugin.savePlayerData();
        applyMeta(chair, newType, 1);
        p.sendMessage(Component.text("Rerolled to " + cap(newType) + " Chair! (CMD " + CMD_MAP.get(newType) + ")",
                NamedTextColor.AQUA));
    }

    // ── /chair upgrade ────────────────────────────────────────────────────────
    private void cmdUpgrade(Player p) {
        ItemStack chair = findChairInInventory(p);
        if (chair == null) { p.sendMessage(Component.text("No chair in inventory!", NamedTextColor.RED)); return; }

        // Type and level are read from the item's tags, not from PlayerData, so the item drives
        // the upgrade.
        String type  = getChairTypeFromItem(chair);
        int    level = getChairLevelFromItem(chair);
        if (type == null) { p.sendMessage(Component.text("Invalid chair.", NamedTextColor.RED)); return; }

        // Levels run from 1 to 3, so a chair takes two upgrades of 10 souls each; for example,
        // level 1 with 12 souls becomes level 2 with 2 souls left.
        if (level >= 3) { p.sendMessage(Component.text("Already max level!", NamedTextColor.YELLOW)); return; }

        int cost = 10;
        int souls = countSouls(p);
        // The total is checked before anything is removed, so removeSouls is only called when
        // enough souls are present.
        if (souls < cost) {
            p.sendMessage(Component.text("Need " + cost + " Chair Souls (have " + souls + ").", NamedTextColor.RED));
            return;
        }

        removeSouls(p, cost);
        int newLevel = level + 1;
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        d.chairLevel = newLevel;
        plugin.savePlayerData();
        applyMeta(chair, type, newLevel);
        p.sendMessage(Component.text("Upgraded to Level " + newLevel + "!", NamedTextColor.GREEN));
    }

    // ── /chair info ───────────────────────────────────────────────────────────
    private void cmdInfo(Player p) {
        ItemStack chair = findChairInInventory(p);
        // Without a chair, type stays null and level defaults to 1, so only the "No chair" message
        // is sent.
        String type  = chair != null ? getChairTypeFromItem(chair)  : null;
        int    level = chair != null ? getChairLevelFromItem(chair) : 1;
        if (type == null) { p.sendMessage(Component.text("No chair in inventory.", NamedTextColor.GRAY)); return; }

        p.sendMessage(Component.text("=== " + cap(type) + " Chair Lv " + level + " (CMD " + CMD_MAP.get(type) + ") ===",
                NamedTextColor.GOLD));
        p.sendMessage(Component.text(desc(type, level), NamedTextColor.AQUA));
    }

    private void help(Player p) {
        // The admin-only give subcommand is not listed here.
        p.sendMessage(Component.text("--- ChairSMP 2.1 ---", NamedTextColor.GOLD));
        p.sendMessage(Component.text("/chair get",     NamedTextColor.YELLOW).append(Component.text(" - Get your chair", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair reroll",  NamedTextColor.YELLOW).append(Component.text(" - Reroll type", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair upgrade", NamedTextColor.YELLOW).append(Component.text(" - Upgrade (10 souls)", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("/chair info",    NamedTextColor.YELLOW).append(Component.text(" - Chair stats", NamedTextColor.WHITE)));
        p.sendMessage(Component.text("Right-click to activate ability!", NamedTextColor.AQUA));
    }

    // ── Item creation ─────────────────────────────────────────────────────────

    private void giveChair(Player p, String type, int level) {
        p.getInventory().addItem(buildChairItem(type, level));
        p.sendMessage(Component.text("Got " + cap(type) + " Chair Lv " + level + " (CMD " + CMD_MAP.getOrDefault(type, 0) + ")",
                NamedTextColor.GOLD));
    }

    /** Build a Clock item carrying the chair's type, level and CustomModelData */
    static ItemStack buildChairItem(String type, int level) {
        // Every chair is a clock; a resource pack can change its look through the CustomModelData
        // value set in applyMeta.
        ItemStack item = new ItemStack(Material.CLOCK);
        applyMeta(item, type, level);
        return item;
    }

    static void applyMeta(ItemStack item, String type, int level) {
        ItemMeta meta = item.getItemMeta();
        // Name, model data and both tags are rewritten together; for example, ("healer", 2) gives
        // "Healer Chair [Lv 2]" with model data 1003.
        int cmd = CMD_MAP.getOrDefault(type, 0);
        meta.displayName(Component.text(cap(type) + " Chair [Lv " + level + "]", NamedTextColor.GOLD));
        meta.setCustomModelData(cmd);
        meta.getPersistentDataContainer().set(CHAIR_TYPE_KEY,  PersistentDataType.STRING,  type);
        meta.getPersistentDataContainer().set(CHAIR_LEVEL_KEY, PersistentDataType.INTEGER, level);
        // getItemMeta returns a copy, so the changes only reach the item once the meta is set
        // back.
        item.setItemMeta(meta);
    }

    // ── Static helpers ────────────────────────────────────────────────────────

    static boolean isChairItem(ItemStack item) {
        // Cheap checks run before getItemMeta; any material carrying the type tag counts as a
        // chair.
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer()
                .has(CHAIR_TYPE_KEY, PersistentDataType.STRING);
    }

    static String getChairTypeFromItem(ItemStack item) {
        if (!isChairItem(item)) return null;
        return item.getItemMeta().getPersistentDataContainer()
                .get(CHAIR_TYPE_KEY, PersistentDataType.STRING);
    }

    static int getChairLevelFromItem(ItemStack item) {
        // Level 1 is returned both for non-chairs and for chairs without a level tag.
        if (!isChairItem(item)) return 1;
        Integer l = item.getItemMeta().getPersistentDataContainer()
                .get(CHAIR_LEVEL_KEY, PersistentDataType.INTEGER);
        return l != null ? l : 1;
    }

    static ItemStack findChairInInventory(Player p) {
        // Empty slots come back as null and are rejected by isChairItem; the first match in slot
        // order wins, and the off-hand is checked only after the contents loop.
        for (ItemStack i : p.getInventory().getContents())
            if (isChairItem(i)) return i;
        // Also check off-hand
        if (isChairItem(p.getInventory().getItemInOffHand())) return p.getInventory().getItemInOffHand();
        return null;
    }

    private int countSouls(Player p) {
        int n = 0;
        // Amounts are summed across all matching stacks; for example, stacks of 6 and 7 give 13.
        for (ItemStack i : p.getInventory().getContents())
            if (isSoul(i)) n += i.getAmount();
        return n;
    }

    private void removeSouls(Player p, int amount) {
        for (ItemStack i : p.getInventory().getContents()) {
            if (!isSoul(i)) continue;
            // Stacks are drained in slot order; for a cost of 10 with stacks of 6 and 7, the first
            // drops to 0 leaving 4 to take, then the second goes from 7 to 3.
            if (i.getAmount() >= amount) { i.setAmount(i.getAmount() - amount); return; }
            amount -= i.getAmount(); i.setAmount(0);
        }
    }

    private boolean isSoul(ItemStack i) {
        if (i == null || i.getType() == Material.AIR || !i.hasItemMeta()) return false;
        Component name = i.getItemMeta().displayName();
        if (name == null) return false;
        // Plain-text serialization drops colour and formatting, so the match is on the visible
        // text, and "Chair Soul" anywhere in the name qualifies.
        return PlainTextComponentSerializer.plainText().serialize(name).contains("Chair Soul");
    }

    static String cap(String s) {
        // Only the first character is upper-cased, so "wealth" becomes "Wealth"; an empty string
        // is returned as is.
        return s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String randomType() {
        // A new Random is created on each call, and the index is uniform over the six types.
        return VALID_TYPES.get(new Random().nextInt(VALID_TYPES.size()));
    }

    private static String desc(String type, int level) {
        // Only level < 2 is tested, so levels 2 and 3 share one text, guardian ignores the level
        // entirely, and any other type yields "Unknown.".
        return switch (type) {
            case "builder"  -> level < 2 ? "Passive: +2 HP | Active: Haste I (20s)"
                                         : "Passive: +4 HP | Active: Haste II + Speed I (20s)";
            case "strength" -> level < 2 ? "Active: Strength I (20s)"
                                         : "Active: Strength II (20s)";
            case "healer"   -> level < 2 ? "Active: Regeneration I (20s)"
                                         : "Active: Regeneration II (20s)";
            case "explorer" -> level < 2 ? "Passive: Speed I | Active: Double Jump (1x)"
                                         : "Passive: Speed I | Active: Double Jump (2x)";
            case "wealth"   -> level < 2 ? "Active: Luck I (20s)"
                                         : "Active: Luck I + Saturation I | Ore drops x2 + Trades cheaper";
            case "guardian" -> "Passive: Resistance I + Speed I | Active: Shield can't break + Slowness I (20s)";
            default         -> "Unknown.";
        };
    }
}
