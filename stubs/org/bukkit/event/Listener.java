// Stand-in for the Bukkit/Spigot API (no registry serves it): marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
