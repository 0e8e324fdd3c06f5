// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.command;

public class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
