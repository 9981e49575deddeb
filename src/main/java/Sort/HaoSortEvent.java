/*
 * Listens for player quits and ends that player's entry in the HaoSorting map.
 */
package Sort;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

//玩家退出事件监听
public class HaoSortEvent implements Listener {
   @EventHandler
   public void onPlayerLeft(PlayerQuitEvent e){
      Player p = e.getPlayer();
      if(HaoSorting.getMap().containsKey(p)) {
         // Stops the sort before dropping the map entry.
         HaoSorting.getMap().get(p).stopSort();
         HaoSorting.getMap().remove(p);
      }
   }
}
