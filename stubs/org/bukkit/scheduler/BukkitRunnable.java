// Stand-in for the Bukkit/Spigot API (no registry serves it): a task for the server's main thread.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskLater(JavaPlugin plugin, long ticks) {
        Bukkit.getServer().runTaskLater(this, ticks);
    }
}
