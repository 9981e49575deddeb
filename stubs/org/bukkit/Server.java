// Stand-in for the Bukkit/Spigot API (no registry serves it): the server's players, plug-in manager and main thread.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {

    // Online players by lower-case name; only the main thread changes them
    protected final Map<String, Player> players = new LinkedHashMap<>();
    protected final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    // A server ticks every 50 ms; a task asked for after 0 ticks runs on the next one
    public void runTaskLater(Runnable task, long ticks) {
        mainThread.schedule(task, Math.max(ticks, 1) * 50, TimeUnit.MILLISECONDS);
    }
}
