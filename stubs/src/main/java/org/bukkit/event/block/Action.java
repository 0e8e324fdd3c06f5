// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
