// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_ENDER_DRAGON_FLAP }
