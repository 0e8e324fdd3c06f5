// Part of the stand-in for the server API (stubs/); not the real Bukkit or Paper API.
package org.bukkit.command;

public class Command {}
