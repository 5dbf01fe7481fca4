/*
 * Maps device key codes to numeric actions and keeps which of four game actions are held as bits
 * in one shared static short. Callers turn a key code into an action with toAction, then pass it
 * to pressKey or releaseKey; getKeyState reads the mask and clearKeys empties it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyMapper {
   private static short keyState = 0;
   // first column is the action, the rest are the key codes mapped to it
   private static final short[][] keyCodeTable = new short[][]{{11, 49}, {12, 50}, {13, 51}, {14, 52}, {15, 53}, {16, 54}, {17, 55}, {18, 56}, {19, 57}, {5, -6}, {6, -7}, {2, -1}, {0, -3}, {1, -4}, {3, -2}, {4, -5, 42}, {9, -10, 35}, {10, 48}};
   // action and its bit in the key state
   private static final short[][] gameKeyTable = new short[][]{{0, 4}, {1, 8}, {2, 2}, {3, 16}};

   static {
      new Canvas() {
         public final void paint(Graphics graphics) {
         }
      };
   }

   public static short getKeyState() {
      return keyState;
   }

   /**
    * Only actions 0 to 3 have a bit: action 2 sets mask 2 and action 0 sets mask 4. The -99 from
    * an unmapped key, or any other action, leaves the state alone.
    */
   public static void pressKey(short action) {
      if(action != -99) {
         for(int index = 0; index < gameKeyTable.length; ++index) {
            if(action == gameKeyTable[index][0]) {
               keyState = (short)(keyState | gameKeyTable[index][1]);
               return;
            }
         }

      }
   }

   public static void releaseKey(short action) {
      for(int index = 0; index < gameKeyTable.length; ++index) {
         if(action == gameKeyTable[index][0]) {
            keyState = (short)(keyState & ~gameKeyTable[index][1]);
            return;
         }
      }

   }

   public static void clearKeys() {
      keyState = 0;
   }

   /**
    * Scans every row without stopping, so a code listed twice would take the later row's action;
    * for example 42 gives action 4, and an unmapped code gives -99.
    */
   public static short toAction(short keyCode) {
      short action = -99;

      for(int row = 0; row < keyCodeTable.length; ++row) {
         for(int column = 1; column < keyCodeTable[row].length; ++column) {
            if(keyCode == keyCodeTable[row][column]) {
               action = keyCodeTable[row][0];
            }
         }
      }

      return action;
   }
}
