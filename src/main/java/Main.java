/*
 * Lets players with permission start, stop and inspect per-player sort runs through the /sort and
 * /sortdebug commands, with tab completion and sound feedback on errors. onEnable saves the
 * default config, reads it into static fields and pushes part of it into HaoSorting's static
 * settings; reload repeats that read. onCommand parses the arguments, resolves one player or every
 * online player ("@a"), and calls sort, which validates the length and hands a 1..n array to
 * startSort. startSort stops the player's entry in the map shared through HaoSorting.getMap(),
 * then on a scheduled task builds a HaoSortCommandCollection and starts a new HaoSorting.
 * stopSortAll, used by "/sort stop" and onDisable, stops every entry in that map and then empties
 * it.
 */
import Sort.HaoSortCommand;
import Sort.HaoSortCommandCollection;
import Sort.HaoSortEvent;
import Sort.HaoSorting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class Main extends JavaPlugin {

    /**
     * Filled by loadConfigValues; they are static so the static error helpers can read them, and
     * until onEnable runs they hold Java defaults (false, 0, null).
     */
    private static boolean debug;
    private static float soundValue;
    private static String sound;
    private static String errorSound;
    private static float errorSoundValue;
    private static float errorSoundPitch;
    private static Integer maxActionBarArrayLength;

    /**
     * sorttype, defaultDelay and defaultLength are parallel lists: index i of each describes the
     * same sort, and the "auto" mode reads all three by the same index, so adding or reordering a
     * type means editing all three at the same position.
     */
    public static List<String> sorttype = Arrays.asList(
        "selection",
        "quick",
        "insertion",
        "merge",
        "bubble",
        "cocktail",
        "shell",
        "heap",
        "radix",
        "bogo",
        "bitonic",
        "slow",
        "stooge",
        "java",
        "inplace_merge",
        "random_sort",
        "finish",
        "invert"
    );

    /**
     * The last three entries are null; in "auto" mode that null is passed straight to
     * HaoSortCommand as the delay.
     */
    public static List<Long> defaultDelay = Arrays.asList(
        1L, //selection
        5L, //quick
        1L, //insertion
        5L, //merge
        1L, //bubble
        1L, //cocktail
        5L, //shell
        5L, //heap
        5L, //radix
        1L, //bogo
        5L, //bitonic
        1L, //slow
        1L, //stooge
        5L, //java
        1L, //inplace_merge
        null, //random_sort
        null, //finish
        null//invert
    );

    /**
     * The "auto" path never goes through sort(), so it skips the power-of-two check; this list
     * alone keeps bitonic's input a power of two (128 = 2^7).
     */
    public static List<Integer> defaultLength = Arrays.asList(
        100, //selection
        200, //quick
        100, //insertion
        200, //merge
        100, //bubble
        100, //cocktail
        200, //shell
        200, //heap
        200, //radix
        6, //bogo
        128, //bitonic
        40, //slow
        40, //stooge
        200, //java
        200, //inplace_merge
        100, //random_sort
        100, //finish
        100//invert
    );

    public static boolean getDebugBoolean() {
        return debug;
    }

    public static float getSoundValue() {
        return soundValue;
    }

    public static String getSound() {
        return sound;
    }

    public static String getErrorSound() {
        return errorSound;
    }

    /**
     * Returns the float autoboxed as Float; the same applies to getErrorSoundPitch.
     */
    public static Float getErrorSoundValue() {
        return errorSoundValue;
    }

    public static Float getErrorSoundPitch() {
        return errorSoundPitch;
    }

    public static Integer getMaxActionBarArrayLength() {
        return maxActionBarArrayLength;
    }

    /**
     * Plays the configured error sound at the player's own location on the MASTER category, then
     * sends the text in red.
     */
    public static void error(Player player, String error) {
        player.playSound(player.getLocation(), getErrorSound(), SoundCategory.MASTER, getErrorSoundValue(), getErrorSoundPitch());
        player.sendMessage(ChatColor.RED + error);
    }

    /**
     * Console and other non-player senders get only the red message, since a sound needs a player
     * location.
     */
    public static void error(CommandSender cs, String error) {
        if (cs instanceof Player) {
            Player player = (Player) cs;
            player.playSound(player.getLocation(), getErrorSound(), SoundCategory.MASTER, getErrorSoundValue(), getErrorSoundPitch());
        }
        cs.sendMessage(ChatColor.RED + error);
    }

    /**
     * Builds an already sorted array 1..length, for example length 4 gives [1, 2, 3, 4]; length 0
     * gives an empty array.
     */
    private static Integer[] getArr(int length) {
        Integer[] arr = new Integer[length];
        for (int j = 1; j <= length; j++) {
            arr[j - 1] = j;
        }
        return arr;
    }

    /**
     * Rejects a non-positive length before anything is scheduled; with radix null the sort runs
     * with no radix.
     */
    public void sort(Player player, String type, Long delay, Integer radix, Integer length) {
        if (length <= 0) {
            error(player, ChatColor.RED + "The length of the array must be greater than 0!");
            return;
        }
        // For example 100 fails and 128 passes; "auto" and "custom:" types do not match "bitonic"
        // here, so they are not checked.
        if (type.equalsIgnoreCase("bitonic") && !isAPowerOf(length, 2)) {
            error(player, ChatColor.RED + "This algorithm works only when size of input is a power of 2.");
            return;
        }
        startSort(getArr(length), length, player, delay, type, radix);
    }

    /**
     * Overload for types that take no radix; it forwards a null radix.
     */
    public void sort(Player player, String type, Long delay, Integer length) {
        sort(player, type, delay, null, length);
    }

    /**
     * arr and n come from sort(); only the single-type and "custom:" paths use arr, while "auto"
     * builds its own arrays.
     */
    void startSort(Integer[] arr, int n, Player player, Long delay, String type, Integer radix) {
        try {
            if (getDebugBoolean()) {
                System.out.println("Try to stop " + player.getName() + " sort. : " + HaoSorting.getMap().get(player));
            }
            // get() returns null when the player has no run, so the NullPointerException is the
            // expected "nothing to stop" case and is only logged in debug mode.
            HaoSorting.getMap().get(player).stopSort();
        } catch (NullPointerException e) {
            if (getDebugBoolean()) {
                System.out.println("Cannot stop " + player.getName() + " sort. : " + e.getMessage());
            }
        }
        // Runs later on the server scheduler with no extra delay; if the map still has an entry
        // for the player when the task runs, the new sort is dropped rather than started alongside
        // the old one.
        new BukkitRunnable() {
            public void run() {
                if (HaoSorting.getMap().containsKey(player)) {
                    return;
                }
                HaoSorting hs = new HaoSorting();
                hs.setName(player.getName() + " sort");
                hs.setOwner(player);
                // "auto" ignores the given delay, radix and arr: it queues one collection per
                // entry of sorttype, each with its own default length and delay, and each wrapped
                // by getCommandArray.
                if (type.equalsIgnoreCase("auto")) {
                    HaoSortCommandCollection[] hscc = new HaoSortCommandCollection[sorttype.size()];
                    for (int i = 0; i < hscc.length; i++) {
                        hscc[i] = new HaoSortCommandCollection(getArr(defaultLength.get(i)), getCommandArray(new HaoSortCommand(sorttype.get(i), defaultDelay.get(i), player, null)));
                    }
                    hs.setCommand(hscc);
                } else if (type.startsWith("custom:")) {
                    // Strips whitespace and the "custom:" prefix, then splits on ';', so
                    // "custom:quick;heap" gives ["quick", "heap"]; every step shares one delay,
                    // one radix and the same array, and no random/finish steps are added around
                    // them.
                    List<String> t = Arrays.asList(type.replaceAll("\\s+", "").substring(7, type.length()).split(";"));
                    HaoSortCommand[] hsc = new HaoSortCommand[t.size()];
                    for (int i = 0; i < t.size(); i++) {
                        hsc[i] = new HaoSortCommand(t.get(i), delay, player, radix);
                    }
                    hs.setCommand(new HaoSortCommandCollection(arr, hsc));
                } else {
                    // A single type becomes [random, type, finish] through getCommandArray.
                    hs.setCommand(new HaoSortCommandCollection(arr, getCommandArray(new HaoSortCommand(type, delay, player, radix))));
                }
                hs.start();
            }
        }
            .runTaskLater(this, 0);
    }

    @Override
    public void onEnable() {
        // Plugin startup logic
        saveDefaultConfig();
        // Runs after saveDefaultConfig so that the config file exists before values are read.
        loadConfigValues();
        if (debug)
            Bukkit.getServer().getLogger().info("[HaoSort] Debug is on.");
        else
            Bukkit.getServer().getLogger().info("[HaoSort] Debug is off.");
        Bukkit.getServer().getLogger().info("[HaoSort] plugin is enable.");
        Bukkit.getServer().getPluginManager().registerEvents(new HaoSortEvent(), this);
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        stopSortAll();
        Bukkit.getServer().getLogger().info("[HaoSort] plugin is disable.");
    }

    @Override
    public boolean onCommand(CommandSender cs, Command cmnd, String label, String[] strings) {
        // This check comes before the command-name test, so it also guards /sortdebug.
        if (!cs.hasPermission("haosort.command")) {
            error(cs, "You don't have permission to run this command.");
            return false;
        }
        if (cmnd.getName().equalsIgnoreCase("sort")) {
            // "reload" takes no further argument; any extra argument gets the usage error.
            if (strings.length >= 1 && strings[0].equalsIgnoreCase("reload")) {
                if (strings.length == 1) {
                    reset();
                    cs.sendMessage(ChatColor.GREEN + "Reload finish");
                    return true;
                } else {
                    error(cs, "Command error. To use this command /sort reload.");
                    return true;
                }
            } else if (strings.length >= 4 && strings.length <= 5 && strings[0].toLowerCase().startsWith("custom:")) {
                ArrayList<Player> target = new ArrayList<>();
                if (strings[2].equalsIgnoreCase("@a")) {
                    Bukkit.getOnlinePlayers().forEach(t -> {
                        target.add(t);
                    });
                } else {
                    Player found = Bukkit.getPlayer(strings[2]);
                    if (found != null) {
                        target.add(found);
                    }
                }
                if (target.isEmpty()) {
                    error(cs, "Player not found");
                    return false;
                }
                target.forEach(t -> {
                    if (HaoSorting.getMap().containsKey(t)) {
                        HaoSorting.getMap().get(t).stopSort();
                    }
                    sort(t, strings[0], Long.parseLong(strings[1]), Integer.parseInt(strings[3]), strings.length == 5 ? Integer.parseInt(strings[4]) : 100);
                });
                return true;
            } else if (strings.length >= 3 && strings.length <= 4 && (!strings[0].equalsIgnoreCase("radix") || strings.length == 3) && (!strings[0].equalsIgnoreCase("music") || !debug) && !strings[0].equalsIgnoreCase("stop")) {
                try {
                    if (strings[0].equalsIgnoreCase("random")) {
                        // Picks a uniform index into sorttype, so the result can also be
                        // "random_sort", "finish" or "invert"; the replaced name is then used for
                        // the bitonic default-length test.
                        strings[0] = sorttype.get((int) (Math.random() * sorttype.size()));
                    }
                    if (strings[2].equals("@a")) {
                        Bukkit.getOnlinePlayers().forEach(p -> {
                            if (strings.length == 3) {
                                // Bitonic defaults to 128 because the usual default of 100 is not
                                // a power of two and sort() would reject it.
                                sort(p, strings[0], Long.parseLong(strings[1]), strings[0].equalsIgnoreCase("bitonic") ? 128 : 100);
                            } else {
                                sort(p, strings[0], Long.parseLong(strings[1]), Integer.parseInt(strings[3]));
                            }
                        });
                        return true;
                    } else {
                        Player target = Bukkit.getServer().getPlayer(strings[2]);
                        if (target == null) {
                            error(cs, ChatColor.RED + "Command error : Player not found.");
                            return true;
                        }
                        if (strings.length == 3) {
                            sort(target, strings[0], Long.parseLong(strings[1]), strings[0].equalsIgnoreCase("bitonic") ? 128 : 100);
                        } else {
                            sort(target, strings[0], Long.parseLong(strings[1]), Integer.parseInt(strings[3]));
                        }
                    }
                } catch (NumberFormatException e) {
                    error(cs, ChatColor.RED + "Command error. To use this command /sort <type> <delay(miliseconds)> <player> [<length>].");
                }
            } else if (strings.length >= 4 && strings[0].equalsIgnoreCase("radix") && strings.length <= 5) {
                try {
                    // The radix is checked before any player lookup, so a radix below 2 fails even
                    // for "@a".
                    if (Integer.parseInt(strings[3]) <= 1) {
                        error(cs, ChatColor.RED + "Command error : Radix can't lower than 2!");
                        return true;
                    }
                    if (strings[2].equals("@a")) {
                        Bukkit.getOnlinePlayers().forEach(p -> {
                            if (strings.length == 4) {
                                sort(p, strings[0], Long.parseLong(strings[1]), Integer.parseInt(strings[3]), 100);
                            } else {
                                sort(p, strings[0], Long.parseLong(strings[1]), Integer.parseInt(strings[3]), Integer.parseInt(strings[4]));
                            }
                        });
                        return true;
                    } else {
                        Player target = Bukkit.getServer().getPlayer(strings[2]);
                        if (target == null) {
                            error(cs, ChatColor.RED + "Command error : Player not found.");
                            return true;
                        }
                        if (strings.length == 4) {
                            sort(target, strings[0], Long.parseLong(strings[1]), Integer.parseInt(strings[3]), 100);
                        } else {
                            sort(target, strings[0], Long.parseLong(strings[1]), Integer.parseInt(strings[3]), Integer.parseInt(strings[4]));
                        }
                    }
                } catch (NumberFormatException e) {
                    error(cs, ChatColor.RED + "Command error. To use this command /sort <type> <delay(miliseconds)> <player> [<radix (Integer Number)>] [<length>].");
                }
            } else if (strings.length >= 1 && strings[0].equalsIgnoreCase("stop")) {
                // One argument stops everything; two arguments stop "@a" or one named player; more
                // arguments print usage.
                switch (strings.length) {
                case 1:
                    // An empty map means nothing is running, which is reported as an error instead
                    // of a no-op.
                    if (HaoSorting.getMap().isEmpty()) {
                        error(cs, "Command error : Cannot find player.");
                        return true;
                    }
                    stopSortAll();
                    break;
                case 2:
                    if (strings[1].equals("@a")) {
                        if (HaoSorting.getMap().isEmpty()) {
                            error(cs, "Command error : Cannot find player.");
                            return true;
                        }
                        stopSortAll();
                        return true;
                    } else {
                        Player target = Bukkit.getPlayer(strings[1]);
                        if (target != null) {
                            if (HaoSorting.getMap().containsKey(target)) {
                                // Only the target's run is stopped here; unlike stopSortAll, the
                                // map entry is not removed at this point.
                                HaoSorting.getMap().get(target).stopSort();
                            } else {
                                error(cs, "Command error : Can't stop target sort.");
                            }
                        } else {
                            error(cs, "Command error : Player not found.");
                            return true;
                        }
                    }
                    break;
                default:
                    error(cs, ChatColor.RED + "Command error. To use this command /sort stop [<player>]");
                    break;
                }
            } else {
                error(cs, ChatColor.RED + "Command error. To use this command /sort <type> <delay(miliseconds)> <player> [<length>].");
            }
        }
        if (cmnd.getName().equalsIgnoreCase("sortdebug")) {
            // Dumps the shared player-to-sort map using its toString.
            cs.sendMessage(HaoSorting.getMap().toString());
        }
        // Valid commands, and commands whose problem was already reported through error(), return
        // true, so Bukkit does not also print the plugin.yml usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender cs, Command cmnd, String label, String[] strings) {
        if (cmnd.getName().equalsIgnoreCase("sort") && cs.hasPermission("haosort.command")) {
            // Completes a "custom:" chain step by step: "custom:qu" gives c = ["qu"] and suggests
            // "custom:quick;", while "custom:quick;" splits to ["quick"] (split drops the trailing
            // empty string), so "" is appended and every type is suggested after the prefix
            // "custom:quick;".
            if (strings.length == 1 && strings[0].toLowerCase().startsWith("custom:")) {
                List<String> out = new ArrayList<>();
                List<String> c = new LinkedList<>(Arrays.asList(strings[0].substring(7).toLowerCase().split(";")));
                if (strings[0].endsWith(";")) {
                    c.add("");
                }
                String header = "custom:";
                for (int i = 0; i < c.size() - 1; i++) {
                    header = header + c.get(i) + ";";
                }
                for (String str : sorttype) {
                    if (str.startsWith(c.get(c.size() - 1))) {
                        out.add(header + str + ";");
                    }
                }
                return out;
            } else if (strings.length == 1) {
                // First argument: every sort type plus the keywords, filtered by a
                // case-insensitive prefix; "music" is offered only in debug mode.
                List<String> returntype = new ArrayList<>();
                ArrayList<String> a = new ArrayList<>();
                sorttype.forEach(type -> a.add(type));
                a.add("stop");
                a.add("reload");
                a.add("random");
                a.add("auto");
                a.add("custom:");
                a.stream().filter(type -> (type.toLowerCase().startsWith(strings[0].toLowerCase()))).forEachOrdered(type -> returntype.add(type));
                if (debug) {
                    if ("music".startsWith(strings[0].toLowerCase())) {
                        returntype.add("music");
                    }
                }
                return returntype;
            } else if (strings.length >= 2 && (strings[0].equalsIgnoreCase("stop") || strings[0].equalsIgnoreCase("reload"))) {
                // Returning null lets Bukkit fall back to its default completion of online player
                // names.
                return null;
            } else if (strings.length == 2 && (!strings[0].equalsIgnoreCase("music") || !debug)) {
                List<String> returntype = new ArrayList<>();
                // Digit-only input is completed with one more digit, for example "12" gives "120"
                // to "129"; anything else gets the placeholder hint.
                if (strings[strings.length - 1].length() != 0 && strings[strings.length - 1].matches("^[0-9]*$")) {
                    for (int i = 0; i < 10; i++) {
                        returntype.add(strings[strings.length - 1] + String.valueOf(i));
                    }
                    return returntype;
                }
                returntype.add("<Delay (number)>");
                return returntype;
            } else if (strings.length == 3) {
                // Third argument is the player, so the default player-name completion is used.
                return null;
            } else if (strings.length == 4 && (strings[0].equalsIgnoreCase("radix") || strings[0].toLowerCase().startsWith("custom:"))) {
                List<String> out = new ArrayList<>();
                if (strings[strings.length - 1].length() != 0 && strings[strings.length - 1].matches("^[0-9]*$")) {
                    for (int i = 0; i < 10; i++) {
                        out.add(strings[strings.length - 1] + String.valueOf(i));
                    }
                    return out;
                }
                out.add("[<radix (number)>]");
                return out;
            } else if (strings.length == 2 && strings[0].equalsIgnoreCase("music") && debug) {
                List<String> out = new ArrayList<>();
                out.add("-");
                return out;
            } else if ((strings.length == 4 && !strings[0].equalsIgnoreCase("radix") && !strings[0].toLowerCase().startsWith("custom:") && (!strings[0].equalsIgnoreCase("music") || !debug) && !strings[0].equalsIgnoreCase("stop")) || (strings.length == 5 && (strings[0].equalsIgnoreCase("radix") || strings[0].toLowerCase().startsWith("custom:")))) {
                List<String> out = new ArrayList<>();
                if (strings[strings.length - 1].length() != 0 && strings[strings.length - 1].matches("^[0-9]*$")) {
                    for (int i = 0; i < 10; i++) {
                        out.add(strings[strings.length - 1] + String.valueOf(i));
                    }
                    return out;
                }
                out.add("[<length>]");
                return out;
            }
        }
        return null;
    }

    /**
     * Tries base^1, base^2, ... while the power stays at or below n; for n = 128 and base 2 it
     * matches at i = 7, for n = 100 it stops after 64 with false, and n = 1 returns false because
     * the loop starts at base^1.
     */
    public static boolean isAPowerOf(int n, int base) {
        for (int i = 1; n >= Math.pow(base, i); i++) {
            if (Math.pow(base, i) == n) {
                return true;
            }
        }
        return false;
    }

    private void reset() {
        // Writes the default config first if the file is absent at this relative path, so
        // reloadConfig has a file to read.
        if (!new File("plugin/Haosort/config.yml").exists()) {
            saveDefaultConfig();
        }
        getLogger().info("reload...");
        reloadConfig();
        loadConfigValues();
        getLogger().info("reload finish.");
    }

    public void loadConfigValues() {
        sound = (String) getConfig().get("Sound");
        debug = getConfig().getBoolean("Debug");
        // Going through String.valueOf lets YAML integers and decimals both parse as float; a
        // missing key becomes "null" and parseFloat throws NumberFormatException.
        soundValue = Float.parseFloat(String.valueOf(getConfig().get("SoundValue")));
        errorSound = (String) getConfig().get("ErrorSound");
        errorSoundPitch = Float.parseFloat(String.valueOf(getConfig().get("ErrorSoundPitch")));
        errorSoundValue = Float.parseFloat(String.valueOf(getConfig().get("ErrorSoundValue")));
        maxActionBarArrayLength = getConfig().getInt("MaxActionBarArrayLength");
        // Copies debug, action-bar length, sound and volume into HaoSorting's static settings; the
        // error-sound values stay here for error().
        HaoSorting.setDebug(getDebugBoolean());
        HaoSorting.setMaxActionBarLength(getMaxActionBarArrayLength());
        HaoSorting.setSound(getSound());
        HaoSorting.setSoundValue(getSoundValue());
    }

    public static void stopSortAll() {
        // Each run is stopped before the map is emptied, so later startSort calls find no entry
        // for any player.
        HaoSorting.getMap().entrySet().forEach(entry -> {
            entry.getValue().stopSort();
        });
        HaoSorting.getMap().clear();
    }

    /**
     * Wraps each command as [random, command, finish] for the same player, with null delay and
     * radix on the added steps; one "quick" command gives three entries.
     */
    private static HaoSortCommand[] getCommandArray(HaoSortCommand... hsc) {
        ArrayList<HaoSortCommand> out = new ArrayList<>();
        for (HaoSortCommand h : hsc) {
            out.add(new HaoSortCommand("random", null, h.getPlayer(), null));
            out.add(h);
            out.add(new HaoSortCommand("finish", null, h.getPlayer(), null));
        }
        return out.toArray(new HaoSortCommand[out.size()]);
    }
}
