/*
 * Tests the sort plug-in end to end by starting a MinecraftServer in a temporary folder with
 * operator Steve online, typing console lines, and capturing everything printed to System.out.
 * Each run types a command, waits one tick for a sort to begin, then polls HaoSorting.getMap()
 * until it is empty. The printed lines are parsed into frames, which are lists of bar colours
 * decoded from ANSI 24-bit colour escapes. rainbow computes the colour each value should have, and
 * an all-GREEN frame shows that the final sweep ran. Output capture is installed before each test
 * and restored only after the server has stopped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import Sort.HaoSorting;
import server.MinecraftServer;

// Drives HaoSort as the stand-in server loads it, and reads what the players see and hear
class HaoSortTest {

    /**
     * Matches a truecolor foreground escape ESC[38;2;r;g;bm, optionally followed by bold ESC[1m,
     * and then the bar character '|'. Groups 1 to 3 hold red, green and blue, and a frame line has
     * one match per bar.
     */
    private static final Pattern BAR = Pattern.compile("\u001b\\[38;2;(\\d+);(\\d+);(\\d+)m(?:\u001b\\[1m)?\\|");
    /**
     * Every bar takes this colour during the final sweep, so a frame of n copies of it proves the
     * sweep happened.
     */
    private static final int GREEN = 0x00AA00;
    /**
     * The parameterized test does not expect these types to end in order, so it only checks that
     * their last frame holds all n colours.
     */
    private static final List<String> NOT_SORTING = Arrays.asList("random_sort", "finish", "invert");

    /**
     * JUnit gives each test a fresh folder, so the plug-in starts without a config.yml unless
     * start writes one.
     */
    @TempDir
    Path folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private MinecraftServer server;

    @BeforeEach
    void captureOutput() {
        stdout = System.out;
        // Autoflush pushes each printed line into out at once, which lets the polling loops see
        // frames while a sort is still running.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stopServer() {
        // Null when start never ran or when the test already stopped the server itself, so stop is
        // not called twice.
        if (server != null) {
            server.stop();
        }
        // Restored after stop so that lines printed during shutdown still land in the buffer
        // rather than the console.
        System.setOut(stdout);
    }

    // Starts the server with operator Steve online; each setting ("Key: value") replaces its line of config.yml
    private void start(String... settings) throws Exception {
        // Without settings the plug-in is left to copy its own default config, which the enable
        // test compares with the resource.
        if (settings.length > 0) {
            String config;
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            for (String setting : settings) {
                // In multiline mode ^ and $ match at each line, so the whole line for that key is
                // replaced. For example, "MaxActionBarArrayLength: 6" takes the key
                // "MaxActionBarArrayLength" and overwrites that line with the setting.
                config = config.replaceAll("(?m)^" + setting.split(":")[0] + ":.*$", setting);
            }
            // Written before the server starts, so saveDefaultConfig finds a file there and leaves
            // it as it is.
            Files.createDirectories(folder.resolve("plugins/HaoSort"));
            Files.writeString(folder.resolve("plugins/HaoSort/config.yml"), config);
        }
        server = new MinecraftServer(folder.toFile());
        server.start();
        server.console("join Steve");
        // Steve's commands pass the permission check because he is made operator, while Alex joins
        // later without op and is refused.
        server.console("op Steve");
    }

    // Types a console line and waits for the next tick, when a sort it asked for has begun
    private void type(String line) throws InterruptedException {
        server.console(line);
        CountDownLatch tick = new CountDownLatch(1);
        // Scheduled on the server's single main thread about 50 ms ahead, so the await returns
        // only after that tick has run.
        server.runTaskLater(tick::countDown, 1);
        tick.await();
    }

    // Types a console line, waits until no sort runs, and returns the lines printed meanwhile
    private List<String> run(String line) throws InterruptedException {
        // Cleared first so that the returned lines belong only to this command.
        out.reset();
        type(line);
        // Polls at most 1500 times at 20 ms each, about 30 s. A command that starts no sort leaves
        // the map empty, so the loop ends at once, and a sort still running at the limit is simply
        // cut off.
        for (int i = 0; i < 1500 && !HaoSorting.getMap().isEmpty(); i++) {
            Thread.sleep(20);
        }
        return printed();
    }

    private List<String> printed() {
        // The split drops a trailing empty string, so the buffer's final newline adds no blank
        // line.
        return Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\n"));
    }

    // The colours of the bars that each frame shows to whom (e.g. "[Steve action bar] ")
    private static List<List<Integer>> frames(List<String> lines, String whom) {
        List<List<Integer>> frames = new ArrayList<>();
        for (String line : lines) {
            Matcher bar = BAR.matcher(line);
            List<Integer> colours = new ArrayList<>();
            // Checking whom inside the loop condition gives lines addressed to others no colours,
            // so they are skipped. The prefix "[Steve" matches both Steve's chat lines and his
            // action-bar lines.
            while (line.startsWith(whom) && bar.find()) {
                // Packs the three groups as 0xRRGGBB; for example, 0;170;0 gives 0x00AA00, which
                // equals GREEN.
                colours.add(Integer.parseInt(bar.group(1)) << 16 | Integer.parseInt(bar.group(2)) << 8 | Integer.parseInt(bar.group(3)));
            }
            if (!colours.isEmpty()) {
                frames.add(colours);
            }
        }
        return frames;
    }

    // The bars' colours for 1..n as HaoSorting draws them
    private static List<Integer> rainbow(int... values) {
        int n = values.length;
        // Color.getHSBColor keeps only the fractional part of the hue. For n=4, v=1 gives 3.75,
        // hue 0.75, while v=4 gives 3.0, hue 0, pure red. The mask removes the alpha byte that
        // getRGB sets.
        return IntStream.of(values).mapToObj(v -> Color.getHSBColor(n - (float) v / n, 1, 1).getRGB() & 0xFFFFFF).collect(Collectors.toList());
    }

    private static int[] upTo(int n) {
        return IntStream.rangeClosed(1, n).toArray();
    }

    // Checks that the run began in order, was shuffled and swept green, and returns the frame it ended on
    private static List<Integer> assertShuffledAndSwept(List<List<Integer>> frames, int n) {
        List<Integer> ordered = rainbow(upTo(n));
        // Before any shuffling, the first frame must show 1..n in order.
        assertEquals(ordered, frames.get(0));
        // shuffled: some bar, not one of the marked ones, shows another value than its place's
        assertTrue(frames.stream().anyMatch(f -> IntStream.range(0, n).anyMatch(p -> ordered.contains(f.get(p)) && !f.get(p).equals(ordered.get(p)))));
        // At least one frame must be entirely green.
        assertTrue(frames.contains(Collections.nCopies(n, GREEN)));
        // The last frame is returned so that callers can decide whether it must be ordered, since
        // some types do not sort.
        return frames.get(frames.size() - 1);
    }

    private static void assertShuffledSortedAndSwept(List<List<Integer>> frames, int n) {
        assertEquals(rainbow(upTo(n)), assertShuffledAndSwept(frames, n));
    }

    private static boolean shows(List<String> lines, String whom, String text) {
        return lines.stream().anyMatch(l -> l.startsWith(whom) && l.contains(text));
    }

    private void assertNoMoreFrames() throws InterruptedException {
        // The first pause lets a frame already being drawn finish printing, and the reset then
        // throws it away. Only the 1.2 s window after that must stay free of frames.
        Thread.sleep(100);
        out.reset();
        Thread.sleep(1200);
        assertTrue(frames(printed(), "[Steve").isEmpty());
    }

    static List<String> sortTypes() {
        // Each entry of Main.sorttype becomes one run of the parameterized test.
        return Main.sorttype;
    }

    @Test
    void enableSavesTheConfigAndDisableStopsTheSorts() throws Exception {
        start();
        Path config = folder.resolve("plugins/HaoSort/config.yml");
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            // No settings were given, so the saved file must match the bundled config.yml exactly.
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), Files.readString(config));
        }
        // A 1000 ms delay keeps the sort running long enough to be found in the map.
        type("sort bubble 1000 Steve 8");
        assertFalse(HaoSorting.getMap().isEmpty());
        server.stop();
        server = null;
        // Stopping the server must itself empty the map and end all drawing.
        assertTrue(HaoSorting.getMap().isEmpty());
        assertNoMoreFrames();
    }

    @ParameterizedTest
    @MethodSource("sortTypes")
    void sortShufflesSortsAndSweepsGreenWithSounds(String type) throws Exception {
        start();
        // bogo runs on 4 bars; every other type runs on 8.
        int n = type.equals("bogo") ? 4 : 8;
        // Radix takes a base before the length, so the line reads "sort radix 0 Steve 4 8", while
        // other types read, for example, "sort bubble 0 Steve 8".
        List<String> lines = run("sort " + type + " 0 Steve " + (type.equals("radix") ? "4 " : "") + n);
        List<Integer> last = assertShuffledAndSwept(frames(lines, "[Steve action bar] "), n);
        if (NOT_SORTING.contains(type)) {
            assertTrue(last.containsAll(rainbow(upTo(n))) && last.size() == n);
        } else {
            assertEquals(rainbow(upTo(n)), last);
        }
        // Every type must play the pling sound at volume 0.1 at least once.
        assertTrue(shows(lines, "[Steve sound] ", "minecraft:block.note_block.pling volume 0.1 pitch "));
    }

    @Test
    void javaSortOfTwoHundredEndsWithExactlyOneToTwoHundred() throws Exception {
        start();
        List<List<Integer>> frames = frames(run("sort java 0 Steve 200"), "[Steve action bar] ");
        // With 200 bars the final frame must still be exactly 1..200 in order.
        assertEquals(rainbow(upTo(200)), frames.get(frames.size() - 1));
    }

    @Test
    void sortReachesEveryoneWithAtA_longArraysGoToChat_andANewSortReplacesTheRunningOne() throws Exception {
        // With the limit at 6, a 6-bar array is drawn in chat ("[Steve] ") and nothing reaches the
        // action bar.
        start("MaxActionBarArrayLength: 6");
        server.console("join Alex");
        List<String> lines = run("sort bubble 0 @a 6");
        assertShuffledSortedAndSwept(frames(lines, "[Steve] "), 6);
        assertShuffledSortedAndSwept(frames(lines, "[Alex] "), 6);
        assertTrue(frames(lines, "[Steve action bar] ").isEmpty());

        // the stopped sort may still draw the frame it was drawing
        type("sort bubble 1000 Steve 5");
        // This insertion sort replaces the running bubble sort, so the frames end with its sweep
        // and its sorted array, not with bubble's.
        List<List<Integer>> frames = frames(run("sort insertion 0 Steve 5"), "[Steve action bar] ");
        assertTrue(frames.contains(Collections.nCopies(5, GREEN)));
        assertEquals(rainbow(upTo(5)), frames.get(frames.size() - 1));
        assertNoMoreFrames();
    }

    @Test
    void radixSortsInTheGivenBaseAndRefusesABaseBelowTwo() throws Exception {
        start();
        // Base 3 on 9 bars.
        assertShuffledSortedAndSwept(frames(run("sort radix 0 Steve 3 9"), "[Steve action bar] "), 9);
        assertTrue(shows(run("sort radix 0 Steve 1"), "[console] ", "Radix can't lower than 2!"));
        // A refused base starts no sort.
        assertTrue(HaoSorting.getMap().isEmpty());
    }

    @Test
    void customRunsItsStepsInOrderAndStopsAtAnUnknownStep() throws Exception {
        start();
        // Steps are separated by ';'. Like radix, custom takes a 4 before the length of 8.
        List<List<Integer>> frames = frames(run("sort custom:random;insertion;invert;finish 0 Steve 4 8"), "[Steve action bar] ");
        // insertion sorts the array and invert then reverses it, so the last frame is 8 down to 1
        // even after finish has swept green.
        assertEquals(rainbow(8, 7, 6, 5, 4, 3, 2, 1), frames.get(frames.size() - 1));
        assertTrue(frames.contains(Collections.nCopies(8, GREEN)));

        List<String> lines = run("sort custom:random;nope;finish 0 Steve 4 8");
        assertTrue(shows(lines, "[Steve action bar] ", "Sort command not found"));
        // The unknown step halts the chain before finish, so no all-green frame appears.
        assertFalse(frames(lines, "[Steve action bar] ").contains(Collections.nCopies(8, GREEN)));
    }

    @Test
    void autoRunsTheTypesInTurnWithTheirDefaultLengths() throws Exception {
        start();
        server.console("sort auto 0 Steve");
        // Polls every 200 ms, up to about 60 s, until a 200-bar frame appears, which means auto
        // has moved on to its next type.
        for (int i = 0; i < 300 && frames(printed(), "[Steve action bar] ").stream().noneMatch(f -> f.size() == 200); i++) {
            Thread.sleep(200);
        }
        server.console("sort stop");
        List<List<Integer>> frames = frames(printed(), "[Steve action bar] ");
        // get() fails the test if no 200-bar frame was ever seen.
        int second = frames.indexOf(frames.stream().filter(f -> f.size() == 200).findFirst().get());
        // Before the switch, every frame has 100 bars and one of them is a full green sweep. This
        // shows the first type ran to its end at its default length.
        assertTrue(frames.subList(0, second).stream().allMatch(f -> f.size() == 100));
        assertTrue(frames.subList(0, second).contains(Collections.nCopies(100, GREEN)));
    }

    @Test
    void randomRunsSomeType() throws Exception {
        start();
        List<List<Integer>> frames = frames(run("sort random 0 Steve 4"), "[Steve action bar] ");
        // The chosen type varies, so only the ordered start and the green sweep are checked.
        assertEquals(rainbow(upTo(4)), frames.get(0));
        assertTrue(frames.contains(Collections.nCopies(4, GREEN)));
    }

    @Test
    void stopStopsOneOrAllSortsAndSaysWhenItCannot() throws Exception {
        start();
        // With nothing running, each form of stop answers with its own error.
        assertTrue(shows(run("sort stop"), "[console] ", "Command error : Cannot find player."));
        assertTrue(shows(run("sort stop @a"), "[console] ", "Command error : Cannot find player."));
        assertTrue(shows(run("sort stop Steve"), "[console] ", "Command error : Can't stop target sort."));
        assertTrue(shows(run("sort stop Nobody"), "[console] ", "Command error : Player not found."));
        // Each form, including Steve typing it as a player, must end a running sort and its
        // drawing.
        for (String stop : Arrays.asList("sort stop", "sort stop @a", "sort stop Steve", "Steve: /sort stop")) {
            type("sort bubble 1000 Steve 8");
            run(stop);
            assertTrue(HaoSorting.getMap().isEmpty());
            assertNoMoreFrames();
        }
    }

    @Test
    void reloadTakesTheChangedConfig() throws Exception {
        start();
        Path config = folder.resolve("plugins/HaoSort/config.yml");
        // Only the sound key in the file on disk is changed; the plug-in sees it only after
        // reload.
        Files.writeString(config, Files.readString(config).replace("minecraft:block.note_block.pling", "minecraft:block.note_block.harp"));
        assertTrue(shows(run("sort reload"), "[console] ", "Reload finish"));
        List<String> lines = run("sort bubble 0 Steve 4");
        assertTrue(shows(lines, "[Steve sound] ", "minecraft:block.note_block.harp volume 0.1"));
        // After reload, no printed line may still name the old sound.
        assertFalse(lines.stream().anyMatch(l -> l.contains("pling")));
    }

    @Test
    void sortdebugShowsTheRunningSorts() throws Exception {
        start();
        // An empty map prints as "{}".
        assertTrue(shows(run("sortdebug"), "[console] ", "{}"));
        type("sort bubble 1000 Steve 8");
        out.reset();
        server.console("sortdebug");
        // The running sort is listed under Steve's Player as its key.
        assertTrue(shows(printed(), "[console] {Player{Steve}=", "Steve sort"));
    }

    @Test
    void tabCompletesTypesChainsNumbersAndHints() throws Exception {
        start();
        // A trailing "\t" asks for completion, and the suggestions come back as one "[tab] " line
        // separated by commas.
        assertTrue(run("sort bu\t").contains("[tab] bubble"));
        assertTrue(run("sort c\t").contains("[tab] cocktail, custom:"));
        assertTrue(run("sort custom:random;in\t").contains("[tab] custom:random;insertion;, custom:random;inplace_merge;, custom:random;invert;"));
        // An empty delay slot shows a hint, whereas a typed digit lists numbers such as 50 to 59.
        assertTrue(run("sort bubble \t").contains("[tab] <Delay (number)>"));
        assertTrue(run("sort bubble 5\t").contains("[tab] 50, 51, 52, 53, 54, 55, 56, 57, 58, 59"));
        assertTrue(run("sort bubble 5 St\t").contains("[tab] Steve"));
        assertTrue(run("sort radix 5 Steve \t").contains("[tab] [<radix (number)>]"));
        assertTrue(run("sort custom:bubble; 5 Steve 4 \t").contains("[tab] [<length>]"));
        assertTrue(run("sort bubble 5 Steve \t").contains("[tab] [<length>]"));
    }

    @Test
    void aPlayerWhoLeavesHasTheirSortStopped() throws Exception {
        start();
        type("sort bubble 1000 Steve 8");
        server.console("quit Steve");
        // Checked at once, without waiting a tick, so the quit must remove the sort before console
        // returns.
        assertTrue(HaoSorting.getMap().isEmpty());
        assertNoMoreFrames();
    }

    @Test
    void refusalsAreShownWithTheErrorSound() throws Exception {
        start();
        server.console("join Alex");
        List<String> lines = run("Alex: /sort bubble 0 Steve 4");
        // Each refusal plays the bass sound at pitch 0.5 to the person who typed the command.
        assertTrue(lines.contains("[Alex sound] minecraft:block.note_block.bass volume 1.0 pitch 0.5"));
        assertTrue(shows(lines, "[Alex] ", "You don't have permission to run this command."));
        // The refusal also includes the usage line.
        assertTrue(shows(lines, "[Alex] ", "/sort <type> <delay(miliseconds)> <player> [<length>]"));

        lines = run("Steve: /sort bubble 0 Nobody");
        assertTrue(lines.contains("[Steve sound] minecraft:block.note_block.bass volume 1.0 pitch 0.5"));
        assertTrue(shows(lines, "[Steve] ", "Command error : Player not found."));

        // A delay that is not a number is rejected with the console usage message.
        assertTrue(shows(run("sort bubble fast Steve"), "[console] ", "Command error. To use this command /sort <type>"));
        lines = run("sort bitonic 0 Steve 6");
        assertTrue(shows(lines, "[Steve] ", "This algorithm works only when size of input is a power of 2."));
        assertTrue(lines.contains("[Steve sound] minecraft:block.note_block.bass volume 1.0 pitch 0.5"));
        assertTrue(frames(lines, "[Steve").isEmpty());
        // A length of 0 is refused, and the map staying empty shows that no sort started.
        assertTrue(shows(run("sort bubble 0 Steve 0"), "[Steve] ", "The length of the array must be greater than 0!"));
        assertTrue(HaoSorting.getMap().isEmpty());
    }
}
