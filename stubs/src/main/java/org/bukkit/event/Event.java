// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.event;

/** A cancelled event stops the server's own default action. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
