// Stand-in for the Bukkit/Spigot API (no registry serves it): where a player stands; the stand-in server has no world.
package org.bukkit;

public class Location {
}
