// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, SLOWNESS, HASTE, STRENGTH, REGENERATION, RESISTANCE, LUCK, SATURATION }
