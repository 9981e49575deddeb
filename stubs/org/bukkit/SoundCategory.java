// Stand-in for the Bukkit/Spigot API (no registry serves it): the volume slider a sound plays under.
package org.bukkit;

public enum SoundCategory {
    MASTER
}
