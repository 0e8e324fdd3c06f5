// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.event;

/** Handlers run in this order; MONITOR last. */
public enum EventPriority { NORMAL, MONITOR }
