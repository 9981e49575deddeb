/*
 * Holds an Integer array together with an ordered list of HaoSortCommand objects, filled from
 * constructor varargs or replaced through setters.
 */
package Sort;

import java.util.ArrayList;
import java.util.Arrays;

//接口储存
public class HaoSortCommandCollection {
   private ArrayList<HaoSortCommand> commandList = new ArrayList<>();
   private Integer[] array;
   public HaoSortCommandCollection(Integer[] arr, HaoSortCommand... hsc) {
      // The array is kept by reference, so later changes by the caller or any command show up
      // here.
      array = arr;
      commandList.clear();
      commandList.addAll(Arrays.asList(hsc));
   }
   public HaoSortCommandCollection(){}
   /**
    * Replaces the list reference without copying, so the caller's list becomes shared.
    */
   public void setCommandList(ArrayList<HaoSortCommand> commandList) {
      this.commandList = commandList;
   }
   public Integer[] getArray() {
      return array;
   }
   public void setArray(Integer[] array) {
      this.array = array;
   }
   public ArrayList<HaoSortCommand> getCommandList() {
      return commandList;
   }
}
