/*
 * Gives players carrying a chair item passive buffs and, on right-click, a timed ability with
 * type-specific effects: explorer double jumps, extra drops from ores for wealth, and halved
 * villager prices for wealth. onInteract checks the timer and cooldown maps, then activateAbility
 * records the type, applies effects and schedules deactivate after ACTIVE_TICKS. The other
 * handlers treat a player as active only when both activeChair and timerTasks hold their UUID.
 * Death and quit go through cleanup, which cancels the timer and undoes effects. startPassiveTasks
 * must be called once after construction to start the repeating buffs.
 */
package com.example.chairsmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ChairListener implements Listener {

    /**
     * Used to schedule every task and to reach the shared PlayerData in the heart methods.
     */
    private final ChairSMP plugin;

    // player UUID → active ability type
    private final Map<UUID, String> activeChair = new HashMap<>();
    // player UUID → expiry timer task
    private final Map<UUID, BukkitTask> timerTasks = new HashMap<>();
    // player UUID → cooldown end time (ms)
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    // player UUID → jumps remaining (explorer double-jump)
    private final Map<UUID, Integer> jumpsLeft = new HashMap<>();
    // villager UUID → original unmodified recipes (for wealth undiscount)
    private final Map<UUID, List<MerchantRecipe>> savedRecipes = new HashMap<>();

    /**
     * Length of an activated ability in seconds.
     */
    private static final int ACTIVE_SECS  = 20;
    /**
     * At 20 server ticks per second, 20 s becomes 400 ticks, used both for potion durations and
     * for the expiry task.
     */
    private static final int ACTIVE_TICKS = ACTIVE_SECS * 20;
    /**
     * Wall-clock milliseconds counted from activation, not from expiry, so the next use is allowed
     * 5 s after a 20 s ability ends.
     */
    private static final int COOLDOWN_MS  = 25_000;

    /**
     * Only blocks of these types give a wealth player extra drops; any other block gets nothing
     * extra.
     */
    private static final Set<Material> ORES = Set.of(
        Material.COAL_ORE,       Material.DEEPSLATE_COAL_ORE,
        Material.IRON_ORE,       Material.DEEPSLATE_IRON_ORE,
        Material.COPPER_ORE,     Material.DEEPSLATE_COPPER_ORE,
        Material.GOLD_ORE,       Material.DEEPSLATE_GOLD_ORE,
        Material.REDSTONE_ORE,   Material.DEEPSLATE_REDSTONE_ORE,
        Material.EMERALD_ORE,    Material.DEEPSLATE_EMERALD_ORE,
        Material.LAPIS_ORE,      Material.DEEPSLATE_LAPIS_ORE,
        Material.DIAMOND_ORE,    Material.DEEPSLATE_DIAMOND_ORE,
        Material.NETHER_GOLD_ORE,Material.NETHER_QUARTZ_ORE,
        Material.ANCIENT_DEBRIS
    );

    public ChairListener(ChairSMP plugin) {
        this.plugin = plugin;
    }

    // ── passive task ────────────────────────
    public void startPassiveTasks() {
        // Every 3s: passive effects for Explorer and Guardian
        new BukkitRunnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    // A null type means no chair was found, and that player gets no passive buff
                    // on this pass.
                    String type = ChairCommand.getChairTypeFromItem(
                            ChairCommand.findChairInInventory(p));
                    if (type == null) continue;
                    switch (type) {
                        // A 120-tick effect refreshed every 60 ticks overlaps the previous one by
                        // 60 ticks, so the buff does not lapse while the chair stays in the
                        // inventory; the flags make it ambient with no particles and no icon.
                        case "explorer" -> p.addPotionEffect(new PotionEffect(
                                PotionEffectType.SPEED, 120, 0, true, false, false));
                        case "guardian" -> {
                            p.addPotionEffect(new PotionEffect(
                                    PotionEffectType.RESISTANCE, 120, 0, true, false, false));
                            p.addPotionEffect(new PotionEffect(
                                    PotionEffectType.SPEED, 120, 0, true, false, false));
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 60L);

        // Every 2 ticks: clear the shield cooldown of players with an active guardian ability
        new BukkitRunnable() {
            @Override public void run() {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    UUID u = p.getUniqueId();
                    // Checks both maps, the same active test the other handlers use; repeating
                    // every 2 ticks keeps the shield usable almost at once after it has been
                    // disabled.
                    if ("guardian".equals(activeChair.get(u)) && timerTasks.containsKey(u)) {
                        p.setCooldown(Material.SHIELD, 0);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    // ── activate on right-click ─────────────
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Only right-clicks go on; left-clicks and physical actions are left untouched.
        if (e.getAction() != Action.RIGHT_CLICK_AIR &&
            e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = e.getItem();
        if (!ChairCommand.isChairItem(item)) return;

        // Cancelled as soon as the item is known to be a chair, so its normal use is blocked even
        // when the ability is refused below.
        e.setCancelled(true);
        Player p = e.getPlayer();
        UUID u = p.getUniqueId();
        String type  = ChairCommand.getChairTypeFromItem(item);
        int    level = ChairCommand.getChairLevelFromItem(item);

        // A pending timer means an ability is running; this is checked before the cooldown,
        // because activation also sets the cooldown.
        if (timerTasks.containsKey(u)) {
            p.sendMessage(Component.text("Ability already active!", NamedTextColor.YELLOW));
            return;
        }
        long now = System.currentTimeMillis();
        Long cdEnd = cooldowns.get(u);
        if (cdEnd != null && now < cdEnd) {
            p.sendMessage(Component.text(
                    "Cooldown: " + ((cdEnd - now) / 1000 + 1) + "s", NamedTextColor.RED));
            return;
        }
        activateAbility(p, type, level);
    }

    private void activateAbility(Player p, String type, int level) {
        UUID u = p.getUniqueId();
        // Recorded so that deactivate and cleanup know which effects to remove.
        activeChair.put(u, type);
        applyEffects(p, type, level);

        p.sendMessage(Component.text(ChairCommand.cap(type) + " ability active for " + ACTIVE_SECS + "s!",
                NamedTextColor.GREEN));
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.2f);

        // The task holds this Player object; cleanup cancels it on death or quit so it does not
        // fire afterwards.
        BukkitTask t = new BukkitRunnable() {
            @Override public void run() { deactivate(p); }
        }.runTaskLater(plugin, ACTIVE_TICKS);
        timerTasks.put(u, t);
        cooldowns.put(u, System.currentTimeMillis() + COOLDOWN_MS);
    }

    private void deactivate(Player p) {
        UUID u = p.getUniqueId();
        // A null type skips removing effects, but the expiry message is still sent.
        String type = activeChair.remove(u);
        timerTasks.remove(u);
        if (type != null) removeEffects(p, type);
        p.sendMessage(Component.text("Ability expired.", NamedTextColor.GRAY));
    }

    private void applyEffects(Player p, String type, int level) {
        switch (type) {
            // Levels are compared with >=, so any level from 2 up acts as level 2: Haste II in
            // place of Haste I, added Speed, and 4 extra max-health points (two hearts) in place
            // of 2.
            case "builder" -> {
                p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE,
                        ACTIVE_TICKS, level >= 2 ? 1 : 0, true, true));
                if (level >= 2)
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                            ACTIVE_TICKS, 0, true, true));
                addHearts(p, level >= 2 ? 4 : 2);
            }
            case "strength" -> p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH,
                    ACTIVE_TICKS, level >= 2 ? 1 : 0, true, true));

            case "healer" -> p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,
                    ACTIVE_TICKS, level >= 2 ? 1 : 0, true, true));

            // Allowing flight makes the client's double-tap of jump fire PlayerToggleFlightEvent,
            // which onToggleFlight turns into a boost; level 1 gets one jump and level 2 or higher
            // gets two.
            case "explorer" -> {
                int jumps = (level >= 2) ? 2 : 1;
                jumpsLeft.put(p.getUniqueId(), jumps);
                p.setAllowFlight(true);
                p.sendMessage(Component.text(
                        "Double-jump ready (" + jumps + "x)!", NamedTextColor.AQUA));
            }
            case "wealth" -> {
                p.addPotionEffect(new PotionEffect(PotionEffectType.LUCK,
                        ACTIVE_TICKS, 0, true, true));
                if (level >= 2)
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION,
                            ACTIVE_TICKS, 0, true, true));
            }
            // Slowness shows particles, while the Resistance and Speed added here are hidden in
            // the same way as the passive guardian buffs.
            case "guardian" -> {
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,
                        ACTIVE_TICKS, 0, true, true));
                p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE,
                        ACTIVE_TICKS, 0, true, false, false));
                p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                        ACTIVE_TICKS, 0, true, false, false));
            }
        }
    }

    /**
     * Effects are removed by type, so a matching effect from any other source, such as the passive
     * Speed, is removed as well.
     */
    private void removeEffects(Player p, String type) {
        switch (type) {
            case "builder" -> {
                p.removePotionEffect(PotionEffectType.HASTE);
                p.removePotionEffect(PotionEffectType.SPEED);
                removeHearts(p);
            }
            case "strength" -> p.removePotionEffect(PotionEffectType.STRENGTH);
            case "healer"   -> p.removePotionEffect(PotionEffectType.REGENERATION);
            case "explorer" -> {
                jumpsLeft.remove(p.getUniqueId());
                // Creative and spectator players keep the flight their game mode grants.
                if (p.getGameMode() != GameMode.CREATIVE &&
                    p.getGameMode() != GameMode.SPECTATOR) {
                    p.setAllowFlight(false);
                    p.setFlying(false);
                }
            }
            case "wealth" -> {
                p.removePotionEffect(PotionEffectType.LUCK);
                p.removePotionEffect(PotionEffectType.SATURATION);
            }
            case "guardian" -> {
                p.removePotionEffect(PotionEffectType.SLOWNESS);
            }
        }
    }

    // ── hearts ──────────────────────────────
    private void addHearts(Player p, int extra) {
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        // Stores the exact amount added so removeHearts can subtract the same value.
        d.extraHearts = extra;
        // Max health is capped at 40 (20 hearts); with the default 20, level 2 raises it to 24.
        p.setMaxHealth(Math.min(40.0, p.getMaxHealth() + extra));
    }

    private void removeHearts(Player p) {
        PlayerData d = plugin.getPlayerData(p.getUniqueId());
        if (d.extraHearts > 0) {
            // The floor of 2.0 keeps at least one heart; current health is then clamped, because
            // it may be above the lowered maximum.
            p.setMaxHealth(Math.max(2.0, p.getMaxHealth() - d.extraHearts));
            if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
            // Resetting to 0 makes a second call do nothing.
            d.extraHearts = 0;
        }
    }

    // ── explorer: double jump ────────────────
    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent e) {
        Player p = e.getPlayer();
        UUID u = p.getUniqueId();
        // Only players holding an explorer jump counter are handled here; everyone else toggles
        // flight normally.
        if (!jumpsLeft.containsKey(u)) return;
        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return;

        // Cancelling keeps the player out of flight mode; an upward velocity of 1.0 takes the
        // place of flight.
        e.setCancelled(true);
        int rem = jumpsLeft.get(u);
        // A counter at zero means the jumps are spent: flight permission is withdrawn and the
        // counter dropped, so the containsKey check ignores later toggles.
        if (rem <= 0) {
            p.setAllowFlight(false);
            jumpsLeft.remove(u);
            return;
        }
        p.setVelocity(p.getVelocity().setY(1.0));
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 0.5f, 1.5f);
        jumpsLeft.put(u, rem - 1);
        // Level 2 starts at 2: the first toggle leaves 1 and the second leaves 0, which schedules
        // flight to be withdrawn 40 ticks (2 s) later unless the player is flying by then.
        if (rem - 1 <= 0) {
            new BukkitRunnable() {
                @Override public void run() { if (!p.isFlying()) p.setAllowFlight(false); }
            }.runTaskLater(plugin, 40);
        }
    }

    // ── wealth: double drops ─────────────────
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        UUID u = p.getUniqueId();
        // MONITOR with ignoreCancelled runs after other listeners and only for breaks that went
        // through.
        if (!"wealth".equals(activeChair.get(u)) || !timerTasks.containsKey(u)) return;

        Block block = e.getBlock();
        if (!ORES.contains(block.getType())) return;

        // The drops for the held tool and the block's centre point are captured now; the items
        // spawn 2 ticks later as an extra copy alongside the normal drops.
        Collection<ItemStack> bonus = block.getDrops(p.getInventory().getItemInMainHand(), p);
        Location loc = block.getLocation().add(0.5, 0.5, 0.5);
        new BukkitRunnable() {
            @Override public void run() {
                for (ItemStack drop : bonus) {
                    if (drop != null && drop.getType() != Material.AIR)
                        loc.getWorld().dropItemNaturally(loc, drop.clone());
                }
            }
        }.runTaskLater(plugin, 2);
    }

    // ── wealth: half-price villagers ────────
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!(e.getPlayer() instanceof Player p)) return;
        if (!(e.getInventory() instanceof MerchantInventory mi)) return;
        UUID u = p.getUniqueId();
        if (!"wealth".equals(activeChair.get(u)) || !timerTasks.containsKey(u)) return;

        Merchant merchant = mi.getMerchant();
        if (!(merchant instanceof Villager v)) return;

        List<MerchantRecipe> originals = merchant.getRecipes();
        // The unmodified list is kept under the villager's UUID until onInventoryClose puts it
        // back.
        savedRecipes.put(v.getUniqueId(), new ArrayList<>(originals));

        List<MerchantRecipe> discounted = new ArrayList<>();
        for (MerchantRecipe r : originals) {
            // Result, uses, max uses, XP reward, villager XP and price multiplier carry over
            // unchanged; only ingredient amounts differ.
            MerchantRecipe cheap = new MerchantRecipe(
                    r.getResult(), r.getUses(), r.getMaxUses(),
                    r.hasExperienceReward(), r.getVillagerExperience(), r.getPriceMultiplier());
            for (ItemStack ing : r.getIngredients()) {
                if (ing != null && ing.getType() != Material.AIR) {
                    ItemStack half = ing.clone();
                    // Integer halving with a minimum of 1: 64 becomes 32, 5 becomes 2 and 1 stays
                    // 1.
                    half.setAmount(Math.max(1, ing.getAmount() / 2));
                    cheap.addIngredient(half);
                } else {
                    // Empty slots stay as AIR, so the second ingredient keeps its position.
                    cheap.addIngredient(new ItemStack(Material.AIR));
                }
            }
            discounted.add(cheap);
        }
        merchant.setRecipes(discounted);
        p.sendMessage(Component.text("Wealth: villager prices halved!", NamedTextColor.GOLD));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        // Runs for anyone closing a villager screen, so the prices are restored even if the
        // ability expired during trading.
        if (!(e.getInventory() instanceof MerchantInventory mi)) return;
        Merchant merchant = mi.getMerchant();
        if (!(merchant instanceof Villager v)) return;
        // remove makes the restore happen once per saved copy. The uses made at the halved price
        // are carried over, so used-up trades stay used up.
        List<MerchantRecipe> orig = savedRecipes.remove(v.getUniqueId());
        if (orig != null) {
            List<MerchantRecipe> used = merchant.getRecipes();
            for (int i = 0; i < orig.size(); i++) orig.get(i).setUses(used.get(i).getUses());
            merchant.setRecipes(orig);
        }
    }

    // ── death / quit cleanup ────────────────
    @EventHandler
    public void onDeath(PlayerDeathEvent e) { cleanup(e.getEntity()); }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) { cleanup(e.getPlayer()); }

    private void cleanup(Player p) {
        UUID u = p.getUniqueId();
        // Cancelling the timer means deactivate never runs for a dead or departed player;
        // cooldowns are left in place, so dying does not reset them.
        BukkitTask t = timerTasks.remove(u);
        if (t != null) t.cancel();
        String type = activeChair.remove(u);
        if (type != null) removeEffects(p, type);
        jumpsLeft.remove(u);
        // Unlike removeEffects, this withdraws flight from every survival or adventure player,
        // whatever the chair type.
        if (p.getGameMode() != GameMode.CREATIVE && p.getGameMode() != GameMode.SPECTATOR) {
            p.setAllowFlight(false);
            p.setFlying(false);
        }
    }
}
