/*
 * Animates sorting algorithms for a player. Each instance is a thread that, once started, walks
 * its command collections, loads each collection's Integer array and runs the named algorithms on
 * it in place, one command after another on the same array. After each comparison or move, an
 * algorithm records the highlighted indices and note pitches in per-instance lists and calls
 * displaySort, which draws the array as colored bars, plays the pitches and sleeps for the step
 * delay. Running state lives in the static MAP keyed by owner: start registers the owner,
 * interrupt removes it, and the algorithms poll isRunning to stop early. Static setters tune debug
 * output, the chat threshold, the sound and its volume for every instance.
 */
package Sort;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * A Thread subclass, so each instance runs its command list once; the owner must be set before
 * start.
 */
public class HaoSorting extends Thread {

    /**
     * Maps each owner to the sorter currently registered for it. Presence of the owner key is the
     * only "running" flag that isRunning checks, so removing the entry stops a sorter.
     */
    private static final ConcurrentHashMap<Player, HaoSorting> MAP = new ConcurrentHashMap<>();
    /**
     * When true, sorts echo the thread name, volume and array to the player, add the running state
     * to the bar, and report interrupted sleeps.
     */
    private static Boolean debug = false;
    /**
     * Arrays with at least this many elements are drawn as a plain chat line instead of an
     * action-bar component.
     */
    private static Integer maxActionBarLength = 332;
    /**
     * Sound key passed to playSound for every nonzero pitch of a frame.
     */
    private static String sound = "minecraft:block.note_block.pling";
    /**
     * Volume shared by all sorters, used for every note.
     */
    private static Float soundValue = 0.1F;

    /**
     * The array being sorted. run replaces it with each collection's array, and every command of
     * that collection keeps working on the same array, so a shuffle followed by a sort sorts the
     * shuffled values.
     */
    private Integer[] arr;
    private String command;
    /**
     * Ordered work for run: each entry supplies an array and a list of commands to apply to it.
     */
    private final ArrayList<HaoSortCommandCollection> commandCollection = new ArrayList<>();
    /**
     * Viewer of the current command. Copied from each command, so it can differ from the owner;
     * when it is null, run skips that command.
     */
    private Player player;
    /**
     * Sleep in milliseconds after each frame. Copied from each command, or derived from the array
     * length when the command gives none.
     */
    private Long delay;

    /**
     * Pitches for the next frame. Algorithms overwrite this list before each displaySort, and
     * playSortingSound plays one note per entry.
     */
    private final LinkedList<Float> pitch = new LinkedList<>();
    /**
     * Indices drawn in the highlight color on the next frame. Values outside 0..length-1, such as
     * -1 or the array length, match no bar.
     */
    private final LinkedList<Integer> index = new LinkedList<>();
    private String title;
    /**
     * Key of this sorter in MAP; also the identity isRunning looks for.
     */
    private Player owner;

    @Override
    public void start() {
        // Registers before the thread begins, so isRunning is already true on the first step of
        // run. ConcurrentHashMap rejects null keys, so a null owner makes this line throw.
        HaoSorting.getMap().put(getOwner(), this);
        super.start();
    }

    public Player getOwner() {
        return owner;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }

    public String getTitle() {
        return title;
    }

    public static ConcurrentHashMap<Player, HaoSorting> getMap() {
        return MAP;
    }

    public static void setDebug(Boolean debug) {
        HaoSorting.debug = debug;
    }

    public static void setMaxActionBarLength(Integer n) {
        maxActionBarLength = n;
    }

    public static void setSound(String sound) {
        HaoSorting.sound = sound;
    }

    public static void setSoundValue(Float value) {
        soundValue = value;
    }

    /**
     * Copies the pitch list into an array for displaySort, keeping its order.
     */
    private Float[] getPitch() {
        Float[] out = new Float[this.pitch.size()];
        for (int ii = 0; ii < pitch.size(); ii++) {
            out[ii] = pitch.get(ii);
        }
        return out;
    }

    /**
     * Unboxes the index list into the int[] form that displaySort expects.
     */
    private int[] getIndex() {
        return index.stream().mapToInt((ii) -> ii).toArray();
    }

    public Player getPlayer() {
        return this.player;
    }

    public Long getDelay() {
        return this.delay;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Varargs form used by the algorithms with a few loose int indices; a call passing an int[]
     * picks the overload below.
     */
    private void setIndex(Integer... x) {
        this.index.clear();
        this.index.addAll(Arrays.asList(x));
    }

    private void setIndex(int[] x) {
        this.index.clear();
        for (int i = 0; i < x.length; i++) {
            this.index.add(x[i]);
        }
    }

    private void setArr(Integer[] arr) {
        this.arr = arr;
    }

    private void setCommand(String command) {
        this.command = command;
    }

    /**
     * Replaces the whole work list; run reads it once, when the thread starts.
     */
    public void setCommand(HaoSortCommandCollection... command) {
        this.commandCollection.clear();
        this.commandCollection.addAll(Arrays.asList(command));
    }

    private void setPlayer(Player p) {
        this.player = p;
    }

    private void setDelay(Long delay) {
        this.delay = delay;
    }

    /**
     * Digit base for radix sort; run sets it to 4 when a command gives none.
     */
    private Integer radix;

    private void setRadix(Integer radix) {
        this.radix = radix;
    }

    /**
     * Draws one frame for this sorter, then pauses. The chosen color applies only to highlighted
     * bars.
     */
    private void displaySort(Integer[] arr, ChatColor indexColor, long delay) {
        this.displaySort(this, arr, indexColor);
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ex) {
            // An interrupt only ends the pause. Stopping relies on the owner's MAP entry being
            // gone, which the algorithms see on their next isRunning check; this branch just
            // reports it when debug is on.
            if (debug) {
                this.player.sendMessage(ChatColor.YELLOW + "Thread Interrupted!");
                this.player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new ComponentBuilder("Sort Interruped").create());
                Bukkit.getLogger().log(Level.INFO, "Thread : {0} > interrupted.", this.player.getName());
            }

        }

    }

    /**
     * The default frame: black highlights and the current command's delay.
     */
    private void displaySort(Integer[] arr) {
        this.displaySort(arr, ChatColor.BLACK, this.delay);
    }

    /**
     * Replaces the previous frame's pitches instead of adding to them.
     */
    private void setPitch(Float... in) {
        this.pitch.clear();

        this.pitch.addAll(Arrays.asList(in));
    }

    @Override
    public void run() {
        // Collections and their commands run strictly in order on this one thread.
        this.commandCollection.forEach(t -> {
            // Inside forEach a return only ends this element, so once stopped each remaining
            // collection and command is skipped one by one.
            if (!this.isRunning()) {
                return;
            }
            this.setArr(t.getArray());
            t.getCommandList().forEach(c -> {
                if (!this.isRunning()) {
                    return;
                }
                // Every field is reloaded per command, so a value left from an earlier command
                // never carries over, except through the defaults below.
                this.setPlayer(c.getPlayer());
                this.setCommand(c.getCommand());
                this.setDelay(c.getDelay());
                this.setRadix(c.getRadix());
                // A missing radix becomes base 4.
                if (this.radix == null) {
                    this.setRadix(4);
                }
                if (this.delay == null) {
                    // Default delay is half of getTimeDelay, using long division: 100 elements
                    // give 3360/100 = 33, capped to 20, then 10 ms; 1000 elements give 3, then 1
                    // ms.
                    this.setDelay(HaoSorting.getTimeDelay(this.arr.length) / 2);
                }
                // A command with no viewer is skipped, because every frame is sent to this player.
                if (this.player == null) {
                    return;
                }
                // A null command becomes "", which no case matches, so it reaches the default
                // branch and stops the sorter.
                if (this.command == null) {
                    this.setCommand("");
                }
                this.filter();
            });

        });
        // Deregisters the owner once all work is done, so a later sorter for the same owner is not
        // mistaken for this one.
        stopSort();
    }

    private void filter() {

        if (debug) {
            this.player.sendMessage("Thread name : " + this.getName());
            this.player.sendMessage(ChatColor.YELLOW + "Sound Value : " + HaoSorting.soundValue);
            this.player.sendMessage(Arrays.toString(this.arr));
        }

        // Chooses the algorithm by exact, case-sensitive command text. Each case sorts this.arr in
        // place over its full range.
        switch (this.command) {
            case "selection":
                this.selectsort(this.arr);
                break;
            case "quick":
                this.qsort(this.arr, 0, this.arr.length - 1);
                break;
            case "insertion":
                this.inssort(this.arr);
                break;
            case "merge":
                this.mergesort(this.arr, 0, this.arr.length - 1);
                break;
            case "bubble":
                this.bubbleSort(this.arr);
                break;
            case "cocktail":
                this.cocktailSort(this.arr);
                break;
            case "shell":
                this.shellsort(this.arr);
                break;
            case "heap":
                this.heapsort(this.arr);
                break;
            case "radix":
                if (this.radix == null) {
                    this.radix = 4;
                }

                this.radixsort(this.arr, this.arr.length);
                break;
            case "bogo":
                this.bogoSort(this.arr);
                break;
            // Stops this sorter; the rest of the queued commands are then skipped by run.
            case "stop":
                this.stopSort();
                break;
            case "bitonic":
                this.bitonicSort(this.arr, 0, this.arr.length, 1);
                break;
            // "random" and "random_sort" both shuffle, using the command's delay.
            case "random":
                this.randomize(this.arr, this.arr.length, this.delay);
                break;
            case "slow":
                this.slowSort(this.arr, 0, this.arr.length - 1);
                break;
            case "stooge":
                this.stoogesort(this.arr, 0, this.arr.length - 1);
                break;
            case "java":
                this.javasort(this.arr, 0, this.arr.length - 1, true);
                break;
            case "inplace_merge":
                this.inplaceMergeSort(this.arr, 0, this.arr.length - 1);
                break;
            case "random_sort":
                this.randomize(this.arr, this.arr.length, this.delay);
                break;
            case "invert":
                this.invert(this.arr);
                break;
            case "finish":
                this.finish(this.arr);
                break;
            // An unknown command stops the sorter, then tells the player once, in chat or the
            // action bar by the same length threshold as the frames.
            default:
                TextComponent text = new TextComponent("Sort command not found");
                text.setColor(ChatColor.RED);
                text.setBold(true);
                this.stopSort();
                if (this.arr.length >= HaoSorting.maxActionBarLength) {
                    this.player.spigot().sendMessage(ChatMessageType.CHAT, text);
                    break;
                }

                this.player.spigot().sendMessage(ChatMessageType.ACTION_BAR, text);
                break;
        }
    }

    //Random algorithm
    private void randomize(Integer[] arr, int n, Long delay) {
        // Shuffles by swapping each position i, from the end down, with a random j below it.
        // Because j < i strictly (nextInt(i) excludes i), every element moves; this produces a
        // single-cycle permutation. The first frame is drawn with red highlights.
        this.index.clear();
        this.displaySort(this, this.arr, ChatColor.RED);
        int i = n - 1;
        Boolean loop = true;
        while (loop) {
            if (!this.isRunning()) {
                return;
            }
            // nextInt(i) needs i > 0, which the if below ensures.
            Random r = new Random();
            if (i > 0) {
                int j = r.nextInt(i);

                int temp = arr[i];
                arr[i] = arr[j];
                arr[j] = temp;
                // Pitches are computed from positions i-1 and j-1, not from values.
                this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), i - 1), soundPCal(0.5F, Float.valueOf(arr.length), j - 1));
                i--;
                // Highlights the next position to be filled.
                this.setIndex(i);
                this.displaySort(arr, ChatColor.BLACK, delay);
            } else {
                loop = false;
            }
        }
        this.index.clear();
        this.pitch.clear();
    }

    //Selection sort
    private void selectsort(Integer[] arr) {
        // Selection sort: for each i, scans the rest for the smallest value, drawing every
        // comparison with i, the scan index and the current minimum highlighted.
        int n = arr.length;
        for (int i = 0; i < n - 1; i++) {
            if (this.isRunning()) {
                int min_idx = i;
                for (int j = i + 1; j < n; j++) {
                    if (!this.isRunning()) {
                        return;
                    }

                    if (j < n) {

                        this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[j]));
                        this.setIndex(i, j, min_idx);
                        this.setTitle("Sorting");
                        this.displaySort(arr);
                        if (arr[j] < arr[min_idx]) {
                            min_idx = j;
                        }

                    }
                }

                // One swap per outer pass puts the minimum at i; when min_idx == i it swaps the
                // element with itself.
                int temp = arr[min_idx];
                arr[min_idx] = arr[i];
                arr[i] = temp;
            }

        }

        // Final frame showing the finished array.
        this.displaySort(arr);

    }

    //Quick sort
    private int partition(Integer[] arr, int low, int high) {

        // Lomuto partition around the last element. After the loop, arr[low..i] are below the
        // pivot and arr[i+1..high-1] are not. Example: [3,1,2] with low 0 and high 2 moves 1 to
        // index 0, then puts pivot 2 at index 1 and returns 1.
        int pivot = arr[high];

        // index of smaller element and indicates
        // the right position of pivot found so far
        int i = (low - 1);

        for (int j = low; j < high; j++) {
            // If current element is smaller than the pivot
            if (!this.isRunning()) {
                // On stop it returns 0; qsort checks isRunning before recursing, so that value is
                // not used to split further.
                return 0;
            }
            this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[j]), soundPCal(0.5F, Float.valueOf(arr.length), arr[i + 1]));
            // i starts at low-1, so with low 0 the first frames highlight only j.
            this.setIndex(i, j);
            this.setTitle("Sorting");
            this.displaySort(arr);

            if (!this.isRunning()) {
                return 0;
            }

            if (arr[j] < pivot) {

                // Increment index of smaller element
                i++;
                int temp = arr[i];
                arr[i] = arr[j];
                arr[j] = temp;
            }
        }

        // Shows where the pivot will land before the swap that places it.
        this.setIndex(i);
        this.displaySort(arr);

        int temp = arr[i + 1];
        arr[i + 1] = arr[high];
        arr[high] = temp;

        // The pivot now sits at its final index; everything left of it is smaller.
        return i + 1;
    }

    private void qsort(Integer[] arr, int low, int high) {
        if (!this.isRunning()) {
            return;
        }
        // Ranges of zero or one element are already sorted.
        if (low < high) {

            int pi = partition(arr, low, high);

            // Separately sort elements before
            // partition and after partition
            this.qsort(arr, low, pi - 1);
            this.qsort(arr, pi + 1, high);
        }
    }

    //insertion sort
    private void inssort(Integer[] arr) {
        if (!this.isRunning()) {
            return;
        }
        int n = arr.length;
        for (int i = 1; i < n; ++i) {
            if (!this.isRunning()) {
                return;
            }
            // Insertion sort: saves arr[i] and shifts larger elements of the sorted prefix right
            // by one until its slot is found. A frame is drawn before each shift, so an element
            // already in place makes no frame.
            int key = arr[i];

            int j = i - 1;

            /*
			 * Move elements of arr[0..i-1], that are
			 * greater than key, to one position ahead
			 * of their current position
             */
            while (j >= 0 && arr[j] > key) {
                if (!this.isRunning()) {
                    return;
                }

                // The pitch follows the value being shifted.
                this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[j]));
                this.setIndex(i, j);
                this.setTitle("Sorting");
                this.displaySort(arr);

                arr[j + 1] = arr[j];
                j = j - 1;
            }
            arr[j + 1] = key;
        }
    }

    //Merge sort
    private void merge(Integer[] arr, int l, int m, int r) {
        // Merges the sorted runs arr[l..m] and arr[m+1..r] through two int copies, writing the
        // smaller head back at k each step. Because L is taken when equal, equal values keep their
        // order.
        if (!this.isRunning()) {
            return;
        }
        // Find sizes of two subarrays to be merged
        int n1 = m - l + 1;
        int n2 = r - m;

        /* Create temp arrays */
        int L[] = new int[n1];
        // The copies unbox the Integers, so null elements would fail here.
        int R[] = new int[n2];

        /*Copy data to temp arrays*/
        for (int i = 0; i < n1; ++i) {
            if (!this.isRunning()) {
                return;
            }
            L[i] = arr[l + i];
        }

        for (int j = 0; j < n2; ++j) {
            if (!this.isRunning()) {
                return;
            }
            R[j] = arr[m + 1 + j];
        }

        /* Merge the temp arrays */
        // Initial indexes of first and second subarrays
        int i = 0, j = 0;
        // Initial index of merged subarray array
        int k = l;
        // Draws one frame per element written while both runs still have items.
        while (i < n1 && j < n2) {
            if (!this.isRunning()) {
                return;
            }

            if (L[i] <= R[j]) {
                arr[k] = L[i];
                i++;

                this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), L[i - 1]));
                // Highlights the next unread element of the right run; the line after the if adds
                // the next write position k.
                this.setIndex(j + m + 1);

            } else {
                arr[k] = R[j];
                j++;

                this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), R[j - 1]));
                this.setIndex(j + m + 1);

            }
            k++;
            this.index.add(k);
            this.displaySort(arr);
        }

        /* Copy remaining elements of L[] if any */
        while (i < n1) {
            if (!this.isRunning()) {
                return;
            }

            // Only one of these tail loops runs, since the loop above ends when one run is empty.
            arr[k] = L[i];
            i++;
            k++;

            this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[k - 1]));
            this.setIndex(k);
            this.setTitle("Sorting");
            this.displaySort(arr);

        }

        /* Copy remaining elements of R[] if any */
        while (j < n2) {
            if (!this.isRunning()) {
                return;
            }
            arr[k] = R[j];

            j++;
            k++;

            this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[k - 1]));
            this.setIndex(k);
            this.setTitle("Sorting");
            this.displaySort(arr);

        }
    }

    /**
     * Merges two adjacent sorted runs without a buffer: when the right head is smaller, the left
     * run is shifted right one slot and the value is put at start. Example: [1,4,2,3] with start
     * 0, mid 1, end 3 becomes [1,2,4,3], then [1,2,3,4].
     */
    private void inplaceMerge(Integer[] arr, int start, int mid, int end) {
        if (!this.isRunning()) {
            return;
        }
        int start2 = mid + 1;

        // If the last of the left run is no greater than the first of the right run, the whole
        // range is already ordered and nothing is drawn.
        if (arr[mid] <= arr[start2]) {
            return;
        }

        while (start <= mid && start2 <= end) {
            if (!this.isRunning()) {
                return;
            }

            if (arr[start] <= arr[start2]) {
                int[] pitchArr = {arr[start], arr[start2]};
                this.setPitch(HaoSorting.soundPCal(0.5F, 2F, Float.valueOf(arr.length), pitchArr));
                this.setIndex(start, start2);
                this.displaySort(arr);
                start++;
            } else {
                // Saves the right head before the shift overwrites its slot.
                int value = arr[start2];
                int shiftIndex = start2;

                // Shift the run right by one to make room for value
                while (shiftIndex != start) {
                    if (!this.isRunning()) {
                        return;
                    }
                    int[] pitchArr = {arr[shiftIndex]};
                    this.setPitch(HaoSorting.soundPCal(0.5F, 2F, Float.valueOf(arr.length), pitchArr));
                    this.setIndex(start, start2, shiftIndex);
                    this.displaySort(arr);
                    // Each shift is drawn before it is made, so the frame still shows the value
                    // about to move.
                    arr[shiftIndex] = arr[shiftIndex - 1];
                    shiftIndex--;
                }

                arr[start] = value;
                start++;
                // After an insertion the left run has grown by one, so mid and start2 move right
                // with it.
                mid++;
                start2++;
            }
        }
    }

    /**
     * Top-down merge sort splitting at (l+r)/2; a stop between halves leaves the range partly
     * sorted.
     */
    private void mergesort(Integer[] arr, int l, int r) {
        if (l < r) {
            if (!this.isRunning()) {
                return;
            }

            // Find the middle point
            int m = (l + r) / 2;

            // Sort first and second halves
            this.mergesort(arr, l, m);
            if (!this.isRunning()) {
                return;
            }

            this.mergesort(arr, m + 1, r);

            this.merge(arr, l, m, r);

            // Clears the highlights and pitches so the next frame of the parent merge starts
            // clean.
            this.pitch.clear();
            this.index.clear();
        }
    }

    /**
     * Same splitting as mergesort, but merges in place through shifting, so a merge costs
     * quadratic time but needs no extra arrays.
     */
    private void inplaceMergeSort(Integer[] arr, int l, int r) {
        if (l < r) {
            if (!this.isRunning()) {
                return;
            }

            // Find the middle point
            int m = (l + r) / 2;

            // Sort first and second halves
            this.inplaceMergeSort(arr, l, m);
            if (!this.isRunning()) {
                return;
            }

            this.inplaceMergeSort(arr, m + 1, r);

            this.inplaceMerge(arr, l, m, r);

            this.pitch.clear();
            this.index.clear();
        }
    }

    //Bubble sort
    private void bubbleSort(Integer[] arr) {
        // Bubble sort: each pass pushes the largest remaining value to index n-1-i.
        int n = arr.length;
        for (int i = 0; i < n - 1; i++) {
            if (!this.isRunning()) {
                return;
            }

            for (int j = 0; j < n - i - 1; j++) {
                if (!this.isRunning()) {
                    return;
                }

                // Pitches for arr[j] and, after the first step, for arr[j-1].
                this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[j]));

                if (j != 0) {
                    this.pitch.add(soundPCal(0.5F, Float.valueOf(arr.length), arr[j - 1]));
                }

                // Highlights the end of the unsorted part and the element before j; with j 0 that
                // second index is -1 and marks no bar.
                this.setIndex(n - 1 - i, j - 1);
                this.setTitle("Sorting");
                this.displaySort(arr);

                if (!this.isRunning()) {
                    return;
                }

                // Only strictly greater pairs swap, so equal values keep their order.
                if (arr[j] > arr[j + 1]) {
                    // swap arr[j+1] and arr[j]
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
    }

    //Cocktail sort
    private void cocktailSort(Integer[] a) {
        // Cocktail sort: alternating bubble passes, forward then backward, shrinking the unsorted
        // window [start, end) from both sides. It ends when a forward pass makes no swap.
        Boolean swapped = true;
        int start = 0;
        int end = a.length;

        while (swapped) {
            // reset the swapped flag on entering the 
            // loop, because it might be true from a 
            // previous iteration.
            swapped = false;

            // loop from bottom to top same as the 
            // bubble sort
            for (int i = start; i < end - 1; ++i) {
                if (!this.isRunning()) {
                    return;
                }

                this.setPitch(HaoSorting.soundPCal(0.5F, Float.valueOf(a.length), a[i]));
                if (i != 0) {
                    this.pitch.add(HaoSorting.soundPCal(0.5F, Float.valueOf(a.length), a[i - 1]));
                }

                // Highlights the scan position and both window bounds; end starts at the array
                // length, which marks no bar.
                this.setIndex(i, end, start);
                this.setTitle("Sorting...");
                this.displaySort(a);
                if (!this.isRunning()) {
                    return;
                }

                if (a[i] > a[i + 1]) {
                    int temp = a[i];
                    a[i] = a[i + 1];
                    a[i + 1] = temp;
                    swapped = true;
                }
            }

            // if nothing moved, then array is sorted. 
            if (!swapped) {
                break;
            }

            // otherwise, reset the swapped flag so that it 
            // can be used in the next stage 
            swapped = false;

            // move the end point back by one, because 
            // item at the end is in its rightful spot 
            end = end - 1;

            // from top to bottom, doing the 
            // same comparison as in the previous stage 
            for (int i = end - 1; i >= start; i--) {
                if (!this.isRunning()) {
                    return;
                }

                this.setPitch(HaoSorting.soundPCal(0.5F, Float.valueOf(a.length), a[i]));

                if (i != 0) {
                    this.pitch.add(HaoSorting.soundPCal(0.5F, Float.valueOf(a.length), a[i - 1]));
                }

                this.setIndex(i, end, start);
                this.setTitle("Sorting");
                this.displaySort(a);
                if (!this.isRunning()) {
                    return;
                }

                if (a[i] > a[i + 1]) {
                    int temp = a[i];
                    a[i] = a[i + 1];
                    a[i + 1] = temp;
                    swapped = true;
                }
            }

            // increase the starting point, because 
            // the last stage would have moved the next 
            // smallest number to its rightful spot. 
            start = start + 1;
        }

    }

    //Shell sort
    private int shellsort(Integer[] arr) {
        // Start with a big gap, then reduce the gap
        int n = arr.length;
        // Gaps halve from n/2 down to 1 using integer division: for 10 elements they are 5, 2,
        // then 1. The final gap-1 pass is an ordinary insertion sort, so the result is fully
        // sorted.
        for (int gap = n / 2; gap > 0; gap /= 2) {
            // Do a gapped insertion sort for this gap size.
            // The first gap elements a[0..gap-1] are already in gapped order
            // keep adding one more element until the entire array is
            // gap sorted 
            for (int i = gap; i < n; i += 1) {
                // add a[i] to the elements that have been gap sorted
                // save a[i] in temp and make a hole at position i
                int temp = arr[i];

                // shift earlier gap-sorted elements up until the correct 
                // location for a[i] is found
                int j;
                // Shifts larger elements one gap to the right until temp's slot is found; a frame
                // is drawn before each shift.
                for (j = i; j >= gap && arr[j - gap] > temp; j -= gap) {
                    if (!this.isRunning()) {
                        return 0;
                    }

                    // The first pitch comes from the position j, the second from its value.
                    this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), j), soundPCal(0.5F, Float.valueOf(arr.length), arr[j]));
                    this.setIndex(i, j);
                    this.setTitle("Sorting");
                    this.displaySort(arr);
                    if (!this.isRunning()) {
                        return 0;
                    }

                    arr[j] = arr[j - gap];
                }

                // put temp (the original a[i]) in its correct location
                arr[j] = temp;
            }
        }
        // Always 0; filter ignores the result.
        return 0;
    }

    //Heap sort
    //building heap
    private void heapsort(Integer[] arr) {
        // Heap sort: builds a max-heap, then moves the root to the end of the shrinking heap.
        int n = arr.length;

        // Starts at the last parent, n/2-1, since the leaves are already trivial heaps.
        for (int i = n / 2 - 1; i >= 0; i--) {
            if (!this.isRunning()) {
                return;
            }

            this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), i), soundPCal(0.5F, Float.valueOf(arr.length), arr[i]));
            // n equals the array length here, so only i is highlighted.
            this.setIndex(i, n);
            this.setTitle("Sorting");
            this.displaySort(arr);
            if (!this.isRunning()) {
                return;
            }

            heapify(arr, n, i);
        }

        // Each step swaps the maximum at index 0 to position i, then restores the heap over the
        // first i elements.
        for (int i = n - 1; i > 0; i--) {
            if (!this.isRunning()) {
                return;
            }

            this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), i), soundPCal(0.5F, Float.valueOf(arr.length), arr[i]));
            this.setIndex(i, n);
            this.setTitle("Sorting");
            this.displaySort(arr);
            if (!this.isRunning()) {
                return;
            }

            int temp = arr[0];
            arr[0] = arr[i];
            arr[i] = temp;

            heapify(arr, i, 0);
        }
    }

    /**
     * Sifts arr[i] down within the first n elements, swapping with the larger child until neither
     * child is larger. Children of i sit at 2i+1 and 2i+2.
     */
    private void heapify(Integer[] arr, int n, int i) {
        if (!this.isRunning()) {
            return;
        }

        int largest = i; // Initialize largest as root
        int l = 2 * i + 1; // left = 2*i + 1
        int r = 2 * i + 2; // right = 2*i + 2

        // If left child is larger than root
        if (l < n && arr[l] > arr[largest]) {

            largest = l;
        }

        // If right child is larger than largest so far
        if (r < n && arr[r] > arr[largest]) {

            largest = r;
        }

        // If largest is not root
        if (largest != i) {
            int swap = arr[i];
            arr[i] = arr[largest];
            arr[largest] = swap;

            // Recursively heapify the affected sub-tree
            heapify(arr, n, largest);

        }

        // Drawn after the recursive call, so frames appear from the deepest level back up to i. n
        // is highlighted as the heap's end, marking the first sorted slot.
        this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), i), soundPCal(0.5F, Float.valueOf(arr.length), arr[i]));
        this.setIndex(i, largest, n);
        this.setTitle("Sorting");
        this.displaySort(arr);
    }

    //count sort
    private int getMax(Integer[] arr, int n) {
        // Reads arr[0] first, so it needs at least one element.
        int mx = arr[0];
        for (int i = 1; i < n; i++) {
            if (arr[i] > mx) {
                mx = arr[i];
            }
        }

        return mx;
    }

    /**
     * One stable counting pass on the base-radix digit chosen by exp, followed by an animated copy
     * back. Example with radix 4: for 13 and exp 4 the digit is (13/4)%4 = 3.
     */
    private void countSort(Integer[] arr, int n, int exp) {
        Integer[] output = new Integer[n]; // output array 
        Integer[] count = new Integer[this.radix];

        Arrays.fill(count, 0);

        for (int i = 0; i < n; i++) {
            if (!this.isRunning()) {
                return;
            }

            // Counting is drawn element by element; the prefix sums and the placement below run
            // without frames.
            count[(arr[i] / exp) % this.radix]++;
            this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[i]));
            this.setIndex(i, n);
            this.setTitle("Sorting");
            this.displaySort(arr);
            if (!this.isRunning()) {
                return;
            }
        }

        // After the prefix sums, count[d] is one past the last output slot for digit d.
        for (int i = 1; i < this.radix; i++) {
            count[i] += count[i - 1];
        }

        // Walking backwards keeps equal digits in their original order, which later digit passes
        // depend on.
        for (int i = n - 1; i >= 0; i--) {
            output[count[(arr[i] / exp) % this.radix] - 1] = arr[i];
            count[(arr[i] / exp) % this.radix]--;
        }

        // Buckets here are equal slices of the array, not digit groups: each copy step writes one
        // slot in every slice.
        int[] buckets = new int[this.radix];
        for (int i = 0; i < this.radix; i++) {
            buckets[i] = i;
        }

        // For each slice, holds the slot just written and, at radix + slice, that slice's start,
        // so both are highlighted.
        int[] highlighted = new int[this.radix * 2];

        // Copy the output back in interleaved steps, one slot per bucket at a time
        for (int i = 0; i < Math.ceil(n / this.radix) + (((double) n / this.radix != (int) ((double) n / this.radix)) ? 1 : 0); i++) {
            if (!this.isRunning()) {
                return;
            }

            for (int bucket : buckets) {
                if (!this.isRunning()) {
                    return;
                }
                // Slice b starts at b*n/radix, and the outer loop runs ceil(n/radix) times. For n
                // 10 and radix 4 the starts are 0, 2, 5, 7 over 3 steps, so every index 0..9 is
                // written, some twice with the same value, and the largest index reached is
                // exactly n-1.
                int bucketStart = bucket * n / this.radix;
                arr[bucketStart + i] = output[bucketStart + i];
                highlighted[bucket] = bucketStart + i;
                highlighted[this.radix + bucket] = bucketStart;
                this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[bucketStart + i]));
                this.setIndex(highlighted);
                this.setTitle("Sorting");
                this.displaySort(arr);
                if (!this.isRunning()) {
                    return;
                }
            }
        }
    }

    //Radix sort 
    private void radixsort(Integer[] arr, int n) {
        // Passes continue while the max still has a digit at exp. Example with radix 4 and max
        // 100: exp runs through 1, 4, 16 and 64, then 256 ends the loop, giving 4 passes.
        int m = this.getMax(arr, n);

        for (int exp = 1; m / exp > 0; exp *= this.radix) {
            if (!this.isRunning()) {
                return;
            }

            this.countSort(arr, n, exp);

        }

    }

    //bogo sort
    private void bogoSort(Integer[] a) {
        // Shuffles until isSorted passes; isSorted returns true once stopped, which also ends this
        // loop.
        while (!this.isSorted(a)) {
            if (!this.isRunning()) {
                return;
            }

            this.shuffle(a);
        }
    }

    private void shuffle(Integer[] a) {

        for (int i = 0; i < a.length; i++) {
            if (!this.isRunning()) {
                return;
            }

            // random is in [0, i), and is 0 when i is 0, so the first step swaps element 0 with
            // itself.
            int random = (int) (Math.random() * i);

            this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), a[i]), soundPCal(0.5F, Float.valueOf(a.length), a[random]));
            this.setIndex(i, random);
            this.setTitle("Sorting");
            this.displaySort(a);
            if (!this.isRunning()) {
                return;
            }

            this.swap(a, i, random);
        }
    }

    /**
     * Swaps through an int, unboxing a[i].
     */
    private void swap(Integer[] a, int i, int j) {
        int temp = a[i];

        a[i] = a[j];
        a[j] = temp;
    }

    /*
	 * Check if the array is in sorted order
     */
    private boolean isSorted(Integer[] a) {
        // Returns true when stopped, so the bogo loop ends rather than shuffling again.
        if (!this.isRunning()) {
            return true;
        }

        for (int i = 1; i < a.length; i++) {
            // Each pair checked is drawn before it is compared; the scan stops at the first
            // descent.
            this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), i), soundPCal(0.5F, Float.valueOf(a.length), a[i - 1]));
            this.setIndex(i);
            this.displaySort(a);
            if (!this.isRunning()) {
                return true;
            }

            if (a[i] < a[i - 1]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops the sorter. Removing the MAP entry through interrupt is what makes the algorithms
     * exit.
     */
    public void stopSort() {
        interrupt();
    }

    @Override
    public void interrupt() {
        // Any interrupt, even one from another thread, deregisters the owner first, then wakes a
        // sleeping displaySort.
        HaoSorting.getMap().remove(this.getOwner());
        super.interrupt();
    }

    //bitonic sort
    private void compAndSwap(Integer[] a, int i, int j, int dir) {
        // Orders a[i] and a[j]: dir 1 puts the larger value at j, dir 0 puts it at i. Frames are
        // drawn only when a swap happens.
        if (!this.isRunning()) {
            return;
        }

        if ((a[i] > a[j] && dir == 1) || (a[i] < a[j] && dir == 0)) {
            int temp = a[i];
            a[i] = a[j];
            a[j] = temp;

            this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), a[i]));
            this.setIndex(i, j);
            this.setTitle("Sorting");
            this.displaySort(a);
        }
    }

    /**
     * Compares each element of the first half with its partner k positions on, then merges both
     * halves the same way in the same direction.
     */
    private void bitonicMerge(Integer[] a, int low, int cnt, int dir) {
        if (!this.isRunning()) {
            return;
        }

        if (cnt > 1) {
            int k = cnt / 2;

            for (int i = low; i < low + k; i++) {
                this.compAndSwap(a, i, i + k, dir);
            }

            this.bitonicMerge(a, low, k, dir);
            this.bitonicMerge(a, low + k, k, dir);

        }
    }

    /**
     * Sorts the first half ascending and the second descending to form a bitonic sequence, then
     * merges the whole range in direction dir; filter passes dir 1 for ascending.
     */
    private void bitonicSort(Integer[] a, int low, int cnt, int dir) {
        if (cnt > 1) {
            int k = cnt / 2;

            this.bitonicSort(a, low, k, 1);
            this.bitonicSort(a, low + k, k, 0);

            this.bitonicMerge(a, low, cnt, dir);
        }
    }

    //stooge sort
    private void stoogesort(Integer[] arr, int l, int h) {
        if (!this.isRunning()) {
            return;
        }

        // One or zero elements: nothing to do.
        if (l >= h) {
            return;
        }

        if (!this.isRunning()) {
            return;
        }

        // If first element is larger  
        // than last, swap them  
        if (arr[l] > arr[h]) {
            if (!this.isRunning()) {
                return;
            }

            int temp = arr[l];
            arr[l] = arr[h];
            arr[h] = temp;
        }

        // If there are more than 2 elements in  
        // the array 
        if (h - l + 1 > 2) {
            if (!this.isRunning()) {
                return;
            }

            // t is a third of the range, rounded down. Example: l 0 and h 8 give t 3, so the calls
            // cover [0,5], [3,8], then [0,5] again.
            int t = (h - l + 1) / 3;

            if (!this.isRunning()) {
                return;
            }
            // Recursively sort first 2/3 elements 
            this.stoogesort(arr, l, h - t);

            if (!this.isRunning()) {
                return;
            }
            // Recursively sort last 2/3 elements 
            this.stoogesort(arr, l + t, h);

            if (!this.isRunning()) {
                return;
            }
            // Recursively sort first 2/3 elements again 
            this.stoogesort(arr, l, h - t);
            // Only ranges longer than two are drawn, and only after all three recursive calls.
            this.setIndex(l, h);
            this.setPitch(soundPCal(0.5F, Float.valueOf(arr.length), arr[l]), soundPCal(0.5F, Float.valueOf(arr.length), arr[h]));
            this.setTitle("Sorting");
            this.displaySort(arr);
        }
    }

    //slow sort
    private void slowSort(Integer[] a, int i, int j) {
        if (!this.isRunning()) {
            return;
        }

        // Slow sort: sorts both halves, moves the larger of their maxima to j, then sorts [i, j-1]
        // again. Empty or single ranges return.
        if (i >= j) {
            return;
        }
        int m = i + (j - i) / 2; // Find mid 

        if (!this.isRunning()) {
            return;
        }
        this.slowSort(a, i, m); // Sort first and second halves 

        if (!this.isRunning()) {
            return;
        }
        this.slowSort(a, m + 1, j);

        // After both halves are sorted, a[m] and a[j] are their maxima, so this swap puts the
        // range maximum at j.
        if (a[j] < a[m]) {
            if (!this.isRunning()) {
                return;
            }

            int temp = a[j];
            a[j] = a[m];
            a[m] = temp;

        }

        this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), a[i]), HaoSorting.soundPCal(0.5F, Float.valueOf(a.length), a[j]));
        this.setIndex(i, j);

        this.displaySort(a);

        if (!this.isRunning()) {
            return;
        }

        // Recurses on all but the last slot, which is why the running time grows much faster than
        // any polynomial.
        this.slowSort(a, i, j - 1);
    }

    //dual-pivot quick sort
    private void javasort(Integer[] a, int left, int right, boolean leftmost) {
        // Dual-pivot quicksort over a[left..right]. leftmost tells whether a smaller element is
        // known to sit at a[left-1], which the pair insertion sort below relies on as a sentinel.
        int length = right - left + 1;

        // Use insertion sort on tiny arrays
        if (length < 47) {
            // Without a left neighbor, each step must check for j reaching left.
            if (leftmost) {
                		/*
				 * Traditional (without sentinel) insertion sort
				 * is used in case of the leftmost part.
                 */
                int i = left, j = i;
                // i is the end of the sorted prefix; ai = a[i+1] is shifted left past larger
                // elements.
                while (i < right) {
                    if (!this.isRunning()) {
                        return;
                    }

                    Integer ai = a[i + 1];
                    while (ai < a[j]) {
                        this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), a[j]));
                        this.setIndex(i, j);

                        this.displaySort(a);

                        if (!this.isRunning()) {
                            return;
                        }

                        a[j + 1] = a[j];
                        // Compares then decrements: after shifting a[left], j becomes left-1 and
                        // ai lands at a[left].
                        if (j-- == left) {
                            break;
                        }
                    }
                    a[j + 1] = ai;
                    j = ++i;
                }
            } else {
                /*
				 * Skip the longest ascending sequence.
                 */
                do {
                    // A range already ascending to its end is returned as is.
                    if (left >= right) {
                        return;
                    }
                } while (a[++left] >= a[left - 1]);

                /*
				 * Every element from adjoining part plays the role
				 * of sentinel, therefore this allows us to avoid the
				 * left range check on each iteration. Two elements
				 * are inserted per step (pair insertion sort).
				 */
                for (int k = left; ++left <= right; k = ++left) {
                    // Inserts two elements per step, larger first, then continues the smaller
                    // one's search from where the larger one stopped. The smaller element left of
                    // the range stops both searches, so no bound check is needed.
                    if (!this.isRunning()) {
                        return;
                    }
                    // Orders the pair so that a1 holds the larger value.
                    Integer a1 = a[k], a2 = a[left];

                    if (a1 < a2) {
                        a2 = a1;
                        a1 = a[left];
                    }
                    while (a1 < a[--k]) {
                        if (!this.isRunning()) {
                            return;
                        }

                        this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), a[k]));
                        this.setIndex(k);
                        this.displaySort(a);

                        if (!this.isRunning()) {
                            return;
                        }

                        a[k + 2] = a[k];
                    }
                    a[++k + 1] = a1;

                    while (a2 < a[--k]) {
                        if (!this.isRunning()) {
                            return;
                        }

                        this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), a[k]));
                        this.setIndex(k);
                        this.displaySort(a);

                        if (!this.isRunning()) {
                            return;
                        }

                        a[k + 1] = a[k];
                    }
                    a[k + 1] = a2;
                }

                // With an odd count, one last element remains and is inserted on its own.
                Integer last = a[right];

                while (last < a[--right]) {
                    if (!this.isRunning()) {
                        return;
                    }

                    this.setPitch(soundPCal(0.5F, Float.valueOf(a.length), a[right]));
                    this.setIndex(last, right, left);
                    this.displaySort(a);

                    if (!this.isRunning()) {
                        return;
                    }

                    a[right + 1] = a[right];
                }
                a[right + 1] = last;

            }
            //stop sort here(return).
            return;
        }
        // Inexpensive approximation of length / 7
        int seventh = (length >> 3) + (length >> 6) + 1;

		/*
		 * Sort five evenly spaced elements around (and including) the
		 * center element in the range. These elements will be used for
		 * pivot selection as described below.
         */
        int e3 = (left + right) >>> 1; // The midpoint
        // seventh approximates length/7 as length/8 + length/64 + 1. Example: left 0 and right 99
        // give length 100, seventh 14, and sample points 21, 35, 49, 63 and 77.
        int e2 = e3 - seventh;
        int e1 = e2 - seventh;
        int e4 = e3 + seventh;
        int e5 = e4 + seventh;

        // Sort these elements using insertion sort
        if (a[e2] < a[e1]) {
            // These nested swaps insertion-sort the five samples in place, so a[e1] <= ... <=
            // a[e5] afterwards.
            Integer t = a[e2];
            a[e2] = a[e1];
            a[e1] = t;
        }

        if (a[e3] < a[e2]) {
            Integer t = a[e3];
            a[e3] = a[e2];
            a[e2] = t;
            if (t < a[e1]) {
                a[e2] = a[e1];
                a[e1] = t;
            }
        }
        if (a[e4] < a[e3]) {
            Integer t = a[e4];
            a[e4] = a[e3];
            a[e3] = t;
            if (t < a[e2]) {
                a[e3] = a[e2];
                a[e2] = t;
                if (t < a[e1]) {
                    a[e2] = a[e1];
                    a[e1] = t;
                }
            }
        }
        if (a[e5] < a[e4]) {
            Integer t = a[e5];
            a[e5] = a[e4];
            a[e4] = t;
            if (t < a[e3]) {
                a[e4] = a[e3];
                a[e3] = t;
                if (t < a[e2]) {
                    a[e3] = a[e2];
                    a[e2] = t;
                    if (t < a[e1]) {
                        a[e2] = a[e1];
                        a[e1] = t;
                    }
                }
            }
        }

		// Pointers
        int less = left; // The index of the first element of center part
        // less and great start at the range ends and move inward as the outer parts grow.
        int great = right; // The index before the first element of right part

        // Objects.equals compares the boxed values; == on Integer compares references, which can
        // differ for equal values outside the small cached range.
        if (!Objects.equals(a[e1], a[e2]) && !Objects.equals(a[e2], a[e3]) && !Objects.equals(a[e3], a[e4]) && !Objects.equals(a[e4], a[e5])) {
            // Takes the second and fourth samples as pivots and moves the range ends into their
            // slots, so the pivots are out of the way during partitioning.
            Integer pivot1 = a[e2];
            Integer pivot2 = a[e4];
            a[e2] = a[left];
            a[e4] = a[right];
		    /*
		     * The first and the last elements to be sorted are moved to the
		     * locations formerly occupied by the pivots. When partitioning
		     * is complete, the pivots are swapped back into their final
		     * positions, and excluded from subsequent sorting.
             */

			/*
	        * Partitioning:
	        *
	        *   left part           center part                   right part
	        * +--------------------------------------------------------------+
	        * |  < pivot1  |  pivot1 <= && <= pivot2  |    ?    |  > pivot2  |
	        * +--------------------------------------------------------------+
	        *               ^                          ^       ^
	        *               |                          |       |
	        *              less                        k     great
	        *
	        * Invariants:
	        *
	        *              all in (left, less)   < pivot1
	        *    pivot1 <= all in [less, k)     <= pivot2
	        *              all in (great, right) > pivot2
	        *
	        * Pointer k is the first index of ?-part.
             */
            while (a[++less] < pivot1);
            while (a[--great] > pivot2);

            // Labeled so the inner great-scan can end the whole partition when it meets k.
            outer:
            for (int k = less - 1; ++k <= great;) {
                if (!this.isRunning()) {
                    return;
                }

                Integer ak = a[k];
                if (ak < pivot1) { // Move a[k] to left part
                    int[] pitchVar = {a[k], a[less], a[great]};
                    this.setPitch(soundPCal(0.5F, 2F, Float.valueOf(a.length), pitchVar));
                    this.setIndex(k, left, right, less, great);
                    this.displaySort(a);

                    if (!this.isRunning()) {
                        return;
                    }

                    a[k] = a[less];
                    a[less] = ak;
                    ++less;
                } else if (ak > pivot2) { // Move a[k] to right part
                    while (a[great] > pivot2) {
                        int[] pitchVar = {a[k], a[less], a[great]};
                        this.setPitch(soundPCal(0.5F, 2F, Float.valueOf(a.length), pitchVar));
                        this.setIndex(k, left, right, less, great);
                        this.displaySort(a);

                        if (!this.isRunning()) {
                            return;
                        }
                        // Compares then decrements; meeting k means nothing is left unclassified,
                        // so partitioning stops.
                        if (great-- == k) {
                            break outer;
                        }
                    }

                    if (a[great] < pivot1) { // a[great] <= pivot2
                        a[k] = a[less];
                        a[less] = a[great];
                        ++less;
                    } else { // pivot1 <= a[great] <= pivot2
                        a[k] = a[great];
                    }
                    a[great] = ak;

                    --great;
                }
            }

            // Swap pivots into their final positions
            a[left] = a[less - 1];
            // Restores the pivots next to their parts; the recursive calls below exclude these two
            // slots.
            a[less - 1] = pivot1;
            a[right] = a[great + 1];
            a[great + 1] = pivot2;

            // Sort left and right parts recursively, excluding known pivots
            this.javasort(a, left, less - 2, leftmost);
            // The right part always has the pivot2 slot to its left, so it is sorted with leftmost
            // false.
            this.javasort(a, great + 2, right, false);

			/*
				 * If center part is too large (comprises > 4/7 of the array),
				 * swap internal pivot values to ends.
             */
            if (less < e1 && e5 < great) {

                // Skips the runs of values equal to the pivots already at the edges of the center
                // part.
                while (Objects.equals(a[less], pivot1)) {
                    ++less;
                }

                while (Objects.equals(a[great], pivot2)) {
                    --great;
                }

				/*
				* Partitioning:
				*
				*   left part         center part                  right part
				* +----------------------------------------------------------+
				* | == pivot1 |  pivot1 < && < pivot2  |    ?    | == pivot2 |
				* +----------------------------------------------------------+
				*              ^                        ^       ^
				*              |                        |       |
				*             less                      k     great
				*
				* Invariants:
				*
				*              all in (*,  less) == pivot1
				*     pivot1 < all in [less,  k)  < pivot2
				*              all in (great, *) == pivot2
				*
				* Pointer k is the first index of ?-part.
                 */
                outer:
                for (int k = less - 1; ++k <= great;) {
                    if (!this.isRunning()) {
                        return;
                    }

                    Integer ak = a[k];
                    if (Objects.equals(ak, pivot1)) { // Move a[k] to left part
                        int[] pitchVar = {a[k], a[great], a[less]};
                        this.setPitch(soundPCal(0.5F, 2F, Float.valueOf(a.length), pitchVar));
                        this.setIndex(k, great, less, left, right);
                        this.displaySort(a);

                        if (!this.isRunning()) {
                            return;
                        }

                        a[k] = a[less];
                        a[less] = ak;
                        ++less;
                    } else if (Objects.equals(ak, pivot2)) { // Move a[k] to right part
                        while (Objects.equals(a[great], pivot2)) {
                            int[] pitchVar = {a[k], a[great], a[less]};
                            this.setPitch(soundPCal(0.5F, 2F, Float.valueOf(a.length), pitchVar));
                            this.setIndex(k, great, less, left, right);
                            if (!this.isRunning()) {
                                return;
                            }
                            this.displaySort(a);
                            if (!this.isRunning()) {
                                return;
                            }
                            if (great-- == k) {
                                break outer;
                            }
                        }
                        if (Objects.equals(a[great], pivot1)) { // a[great] < pivot2
                            a[k] = a[less];
                            a[less] = a[great];
                            ++less;
                        } else {
                            a[k] = a[great];
                            int[] pitchVar = {a[k], a[great], a[less]};
                            this.setPitch(soundPCal(0.5F, 2F, Float.valueOf(a.length), pitchVar));
                            this.setIndex(k, great, less, left, right);
                            this.displaySort(a);
                            if (!this.isRunning()) {
                                return;
                            }

                        }
                        a[great] = ak;
                        --great;
                    }
                }
            }

            if (!this.isRunning()) {
                return;
            }

            // Sorts the center part; after the optional pass it holds only values strictly between
            // the pivots.
            this.javasort(a, less, great, false);

        } else { // Partitioning with one pivot
			/*
				 * Use the third of the five sorted elements as pivot.
				 * This value is inexpensive approximation of the median.
             */
            double pivot0 = a[e3];

			// Partitioning degenerates to the traditional 3-way
			// (or "Dutch National Flag") schema:

			/*
			 *   left part    center part   right part
			 * +-------------------------------------------------+
			 * ||  < pivot||    ===    ||     ?    || > pivot||
			 * +-------------------------------------------------+
			 *                  ^               ^      ^
			 *                 less              |     great
			 *                                    k

			 * Invariants:

			 *                   all in (*, less) < pivot
			 *     pivot == all in [less, k)     = pivot
			 *                   all in (great, *) > pivot

			 * Pointer k is the first index of ?-part.
             */

            for (int k = less; k <= great; ++k) {
                if (!this.isRunning()) {
                    return;
                }

                // pivot0 is a double, so this == compares numbers after unboxing a[k], not
                // references.
                if (a[k] == pivot0) {
                    continue;
                }
                Integer ak = a[k];
                if (ak < pivot0) { // Move a[k] to left part
                    int[] pitchVar = {a[k], a[great], a[less]};
                    this.setPitch(soundPCal(0.5F, 2F, Float.valueOf(a.length), pitchVar));
                    this.setIndex(k, great, less, left, right);
                    this.displaySort(a);

                    if (!this.isRunning()) {
                        return;
                    }

                    a[k] = a[less];
                    a[less] = ak;
                    ++less;
                } else { // a[k] >pivot0 - Move a[k] to right part
                    // Moves great left past values already larger than the pivot.
                    while (a[great] > pivot0) {
                        int[] pitchVar = {a[k], a[great], a[less]};
                        this.setPitch(soundPCal(0.5F, 2F, Float.valueOf(a.length), pitchVar));
                        this.setIndex(k, great, less, left, right);
                        this.displaySort(a);

                        if (!this.isRunning()) {
                            return;
                        }

                        --great;
                    }
                    if (a[great] < pivot0) { // a[great] <= pivot0
                        a[k] = a[less];
                        a[less] = a[great];
                        ++less;
                    } else { // a[great] == pivot0
                        this.setPitch(soundPCal(Float.valueOf(a.length), a[k]));
                        this.setIndex(k);
                        this.displaySort(a);

                        if (!this.isRunning()) {
                            return;
                        }

                        a[k] = a[great];
                    }
                    a[great] = ak;
                    --great;
                }
            }
            if (!this.isRunning()) {
                return;
            }
			/*
				 * Sort left and right parts recursively.
				 * All elements from center part are equal
				 * and, therefore, already sorted.
             */
            this.javasort(a, left, less - 1, leftmost);
            // Pivot-equal values between less and great are final, so only the two outer parts
            // recurse.
            this.javasort(a, great + 1, right, false);
        }
    }

    //reversed sort!
    private void invert(Integer[] arr) {
        // Reverses the array in two animated passes: first copying it, then writing the copy back
        // in reverse. Example: [3,1,2] becomes [2,1,3].
        if (!this.isRunning()) {
            return;
        }
        Integer[] arr_copy = new Integer[arr.length];

        for (int i = 0; i <= arr_copy.length - 1; i++) {
            if (!this.isRunning()) {
                return;
            }

            arr_copy[i] = arr[i];

            this.setIndex(i);

            //add pitch;
            this.setPitch(HaoSorting.soundPCal(Float.valueOf(arr.length), arr[i]));
            this.displaySort(arr);

        }

        for (int i = arr.length - 1; i > -1; i--) {
            if (!this.isRunning()) {
                return;
            }

            // Writes from the last index down, taking copy[length-1-i], so the frames show the
            // reversed values filling from the right.
            arr[i] = arr_copy[(arr_copy.length - 1) - i];

            this.setIndex(i);

            //add pitch;
            this.setPitch(HaoSorting.soundPCal(Float.valueOf(arr.length), arr[i]));
            this.displaySort(arr);

        }
    }

    /**
     * Animation for a finished array: sweeps left to right, adding each index to the green
     * highlight and playing its value's pitch.
     */
    private void finish(Integer[] a) {
        if (!this.isRunning()) {
            return;
        }
        ArrayList<Integer> finishedIndex = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (!this.isRunning()) {
                return;
            }

            this.setPitch(HaoSorting.soundPCal(Float.valueOf(a.length), a[i]));
            // The highlight set grows by one per frame, so the last sweep frame shows every bar in
            // green.
            finishedIndex.add(i);

            this.setIndex(finishedIndex.stream().mapToInt((Integer t) -> t).toArray());
            this.setTitle("Finish");
            this.displaySort(a, ChatColor.DARK_GREEN, this.delay);
            if (!this.isRunning()) {
                return;
            }
        }
        // Clears highlights and pitches so the final frame shows plain value colors in silence.
        this.index.clear();
        this.pitch.clear();
        this.displaySort(a);
    }

    /**
     * Base delay shrinks as the array grows: 3360/length in long division, capped at 20 ms.
     * Example: 200 elements give 16, and 4000 give 0.
     */
    private static long getTimeDelay(int length) {
        long out = 3360 / length;

        // out is a long, so out <= 0.1 holds only at 0.
        return out >= 20 ? 20 : out <= 0.1 ? 0 : out;
    }

    /**
     * Renders one bar per element: highlighted indices use indexColor, and the others get a color
     * from their value. Builds a plain string for chat and a component for the action bar, then
     * sends one of them and plays the pitches.
     */
    private void displaySort(Player player, Integer[] arr, int[] selectIndex, Float[] pitch, ChatColor indexColor) {
        String message = "";
        ComponentBuilder cb = new ComponentBuilder();
        ArrayList<Integer> selected = new ArrayList<>();
        for (int j = 0; j <= selectIndex.length - 1; j++) {
            selected.add(selectIndex[j]);
        }

        for (int i = 0; i < arr.length; i++) {
            // Any int in the index list marks the bar at that position; duplicates have no extra
            // effect.
            if (selected.contains(i)) {
                message += indexColor + "|";
                cb.append("|").color(indexColor).bold(true);
            } else {
                // getHSBColor uses only the fractional part of the hue, so length - v/length acts
                // as 1 - v/length. Example: with 10 elements, the value 3 gives 9.7, so hue 0.7.
                Color color = Color.getHSBColor(arr.length - (float) arr[i] / arr.length, 1, 1);
                message += ChatColor.of(color) + "|";
                cb.append("|").color(ChatColor.of(color)).bold(true);

            }
        }

        if (debug) {
            cb.append(" running : " + this.isRunning());
        }
        // Long arrays go to chat after an empty line; shorter ones replace the action bar.
        if (arr.length >= maxActionBarLength) {
            player.sendMessage("");
            player.sendMessage(message);
        } else {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, cb.create());
        }

        HaoSorting.playSortingSound(player, pitch);
    }

    /**
     * Plays every pitch of the frame at the player's location with the shared sound and volume.
     */
    private static void playSortingSound(Player player, Float[] pitch) {
        for (Float pitchValue : pitch) {
            // Unboxes and compares numerically, so only pitches equal to 0 are skipped.
            if (pitchValue != 0) {
                player.playSound(player.getLocation(), sound, SoundCategory.MASTER, HaoSorting.soundValue, pitchValue);
            }
        }
    }

    /**
     * Reads the highlight and pitch lists of obj and sends the frame to its current player.
     */
    private void displaySort(HaoSorting obj, Integer[] arr, ChatColor indexColor) {

        this.displaySort(obj.getPlayer(), arr, obj.getIndex(), obj.getPitch(), indexColor);
    }

    /**
     * Maps n linearly from [0, length] onto [min, max]. Example: min 0.5, max 2, length 100 and n
     * 50 give 0.5 + 1.5/100*50 = 1.25.
     */
    private static Float soundPCal(Float min, Float max, Float length, Float n) {

        return min + (max - min) / length * n;
    }

    private static Float soundPCal(Float min, Float length, Float n) {

        // Fixes the top of the pitch range at 2.
        return soundPCal(min, 2F, length, n);
    }

    private static Float soundPCal(Float length, Float n) {

        return soundPCal(0.5F, 2F, length, n);
    }

    private static Float soundPCal(Float min, Float length, int n) {
        return soundPCal(min, length, Float.valueOf(n));
    }

    private static Float soundPCal(Float length, int n) {
        return soundPCal(length, Float.valueOf(n));
    }

    /**
     * Applies the linear mapping to each element and keeps the order.
     */
    private static Float[] soundPCal(Float min, Float max, Float length, Float[] n) {
        ArrayList<Float> outlist = new ArrayList<>();
        for (Float n1 : n) {
            outlist.add(soundPCal(min, max, length, n1));
        }

        Float[] out = new Float[outlist.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = outlist.get(i);
        }

        return out;
    }

    /**
     * Boxes the int values as floats, then maps them as above.
     */
    private static Float[] soundPCal(Float min, Float max, Float length, int[] n) {
        Float[] fn = new Float[n.length];
        for (int i = 0; i < fn.length; i++) {
            fn[i] = Float.valueOf(n[i]);
        }
        return soundPCal(min, max, length, fn);
    }

    /**
     * Checks whether any MAP entry has this owner as key; it scans every entry on each call.
     */
    private Boolean isRunning() {
        return getMap().entrySet().stream().anyMatch((e) -> e.getKey().equals(this.getOwner()));
    }

}
