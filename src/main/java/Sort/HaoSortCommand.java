/*
 * Holds one sorting step as an immutable value: a command string, a delay, a player and a radix,
 * all set once by the constructor and afterwards only read through the getters.
 */
package Sort;

import org.bukkit.entity.Player;

//单步排序指令
public class HaoSortCommand {
   private final String command;
   private final Long delay;
   private final Player player;
   private final Integer radix;
   public HaoSortCommand(String command, Long delay, Player player, Integer radix) {
      this.command = command;
      this.delay = delay;
      this.player = player;
      this.radix = radix;
   }
   public String getCommand() {
      return command;
   }
   public Long getDelay() {
      return delay;
   }
   public Player getPlayer() {
      return player;
   }
   public Integer getRadix() {
      return radix;
   }
}
