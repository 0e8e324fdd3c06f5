// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/** A player in survival mode; what it is sent is printed as "[NAME] text". */
public class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private double health = 20, maxHealth = 20;
    private boolean allowFlight, flying, op;
    private Vector velocity = new Vector(0, 0, 0);

    public Player(Server server, String name) { this.server = server; this.name = name; }

    public String getName() { return name; }

    /** As on an offline-mode server, so the same name keeps its UUID after a restart. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Server getServer() { return server; }

    @Override public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    /**
     * The permission name is ignored and only operator status counts, unlike Bukkit, where a
     * permission can be granted to non-operators or default to true.
     */
    public boolean hasPermission(String permission) { return op; }

    public void setOp(boolean op) { this.op = op; }

    public PlayerInventory getInventory() { return inventory; }

    /**
     * A fixed spot in the first world, unlike the server, which gives the player's real position.
     */
    public Location getLocation() { return new Location(server.getWorlds().get(0), 0, 64, 0); }

    /**
     * The sound is not played and nothing is printed, unlike the server, which plays it for the
     * player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {}

    public void setResourcePack(String url, String hash, boolean required, Component prompt) {
        server.print("[" + name + "] resource pack: " + url + " hash " + hash + " required " + required
                + " prompt " + PlainTextComponentSerializer.plainText().serialize(prompt));
    }

    /** As in the game: a stronger effect, or a longer one of the same strength, replaces the old one. */
    public void addPotionEffect(PotionEffect effect) {
        effects.merge(effect.getType(), effect, (old, now) -> now.getAmplifier() > old.getAmplifier()
                || now.getAmplifier() == old.getAmplifier() && now.getDuration() > old.getDuration() ? now : old);
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /**
     * Always survival in this stub, and there is no setter.
     */
    public GameMode getGameMode() { return GameMode.SURVIVAL; }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        if (!allowFlight) flying = false;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) { this.flying = flying; }

    public Vector getVelocity() { return velocity.clone(); }

    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    public double getHealth() { return health; }

    public void setHealth(double health) { this.health = health; }

    public double getMaxHealth() { return maxHealth; }

    public void setMaxHealth(double maxHealth) { this.maxHealth = maxHealth; }

    public int getCooldown(Material material) { return cooldowns.getOrDefault(material, 0); }

    public void setCooldown(Material material, int ticks) { cooldowns.put(material, ticks); }

    /** Host part: one server tick counts down effects and item cooldowns. */
    public void tick() {
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), false, false));
        effects.values().removeIf(e -> e.getDuration() <= 0);
        cooldowns.replaceAll((material, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
    }
}
