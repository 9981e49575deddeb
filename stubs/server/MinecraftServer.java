// Stand-in for a Minecraft server (no registry serves one): loads the plug-in that plugin.yml names, runs the lines
// typed on standard input as its console, and prints what each player would see and hear on standard output.
package server;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class MinecraftServer extends Server {

    private static final Pattern CHAT = Pattern.compile("(\\S+): /(.*)");
    private static final Pattern CODE = Pattern.compile("§x((?:§\\p{XDigit}){6})|§([0-9a-fk-or])", Pattern.CASE_INSENSITIVE);

    private final File folder;
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            show("[console] ", message);
        }
    };
    private Map<String, Map<String, Object>> commands;
    private JavaPlugin plugin;

    public MinecraftServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        MinecraftServer server = new MinecraftServer(new File("."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
        System.exit(0);
    }

    // Loads the plug-in as a server does: plugin.yml's main class, its name and data folder, then onEnable
    public void start() throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        // The main class comes from this program's own class path, whereas Bukkit loads each
        // plug-in jar through a class loader of its own.
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(name, new File(folder, "plugins/" + name));
        onMainThread(plugin::onEnable);
    }

    public void stop() {
        onMainThread(plugin::onDisable);
        mainThread.shutdownNow();
    }

    // Runs one console line on the main thread and waits for it
    public void console(String line) {
        onMainThread(() -> {
            try {
                handle(line);
            } catch (Exception e) {
                console.sendMessage(ChatColor.RED + e.toString());
            }
        });
    }

    private void handle(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ");
        Matcher chat = CHAT.matcher(line);
        if (words[0].equals("join")) {
            players.put(words[1].toLowerCase(), new Player(words[1]));
        } else if (words[0].equals("quit")) {
            getPluginManager().callEvent(new PlayerQuitEvent(online(words[1])));
            players.remove(words[1].toLowerCase());
        } else if (words[0].equals("op")) {
            online(words[1]).setOp(true);
        } else if (chat.matches()) {
            command(online(chat.group(1)), chat.group(2));
        } else {
            command(console, line);
        }
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    // A command line, or with a Tab at its end a request for completions of what stands before it
    private void command(CommandSender sender, String line) {
        boolean tab = line.endsWith("\t");
        String[] words = (tab ? line.substring(0, line.length() - 1) : line).split(" ", tab ? -1 : 0);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        String name = words[0].toLowerCase();
        // Only declared names are looked up; neither the aliases nor the permission that
        // plugin.yml may give are checked here, though Bukkit honours both.
        Map<String, Object> declared = commands.get(name);
        if (declared == null) {
            sender.sendMessage("Unknown command");
            return;
        }
        Command command = new Command(name);
        try {
            if (tab) {
                List<String> answer = plugin.onTabComplete(sender, command, words[0], args);
                if (answer == null) {
                    String last = words[words.length - 1].toLowerCase();
                    answer = players.values().stream().map(Player::getName)
                        .filter(player -> player.toLowerCase().startsWith(last)).collect(Collectors.toList());
                }
                System.out.println("[tab] " + String.join(", ", answer));
            } else if (!plugin.onCommand(sender, command, words[0], args)) {
                // The usage text is sent as written, without Bukkit's swap of <command> for the
                // typed label, and a command declared without usage sends null.
                sender.sendMessage((String) declared.get("usage"));
            }
        } catch (RuntimeException e) {
            // Only runtime exceptions get this reply here, while Bukkit wraps any throwable from
            // the executor.
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command: " + e);
        }
    }

    private void onMainThread(Runnable task) {
        try {
            mainThread.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    // Prints a line with its colour codes as 24-bit terminal colours
    public static void show(String prefix, String text) {
        Matcher code = CODE.matcher(text);
        StringBuilder out = new StringBuilder(prefix);
        while (code.find()) {
            ChatColor color = code.group(1) != null ? ChatColor.of("#" + code.group(1).replace("§", ""))
                : ChatColor.getByChar(Character.toLowerCase(code.group(2).charAt(0)));
            Color rgb = color.getColor();
            code.appendReplacement(out, rgb != null ? "\u001b[38;2;" + rgb.getRed() + ";" + rgb.getGreen() + ";" + rgb.getBlue() + "m"
                : color == ChatColor.RESET ? "\u001b[0m" : color == ChatColor.BOLD ? "\u001b[1m" : "");
        }
        code.appendTail(out);
        System.out.println(out + "\u001b[0m");
    }
}
