// Stand-in for the Bukkit/Spigot API (no registry serves it): an online player; what they would see and hear is printed.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

import server.MinecraftServer;

public class Player implements CommandSender {

    private final String name;
    private final Location location = new Location();
    private final Spigot spigot = new Spigot();
    private boolean op;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission follows the op flag here, unlike Bukkit, which also checks granted
        // nodes and each permission's default.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        MinecraftServer.show("[" + name + "] ", message);
    }

    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        // Prints instead of playing; location and category are ignored.
        System.out.println("[" + name + " sound] " + sound + " volume " + volume + " pitch " + pitch);
    }

    public Spigot spigot() {
        return spigot;
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }

    public class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String where = position == ChatMessageType.ACTION_BAR ? " action bar] " : "] ";
            MinecraftServer.show("[" + name + where, BaseComponent.toLegacyText(components));
        }
    }
}
