package com.game.cfph.screen;

import java.util.Vector;

/**
 * A screen stack, with screenIds holding each screen's screenId in the same order as screens.
 * Every change must keep the two in step.
 */
public final class SceneManager {

   private static SceneManager instance;
   public Vector screens = null;
   public byte[] screenIds = null;
   public Screen current;
   public byte drawFromIndex;


   public SceneManager() {
      instance = this;
   }

   /**
    * Returns the most recently constructed manager, or null before any manager exists.
    */
   public static SceneManager getInstance() {
      return instance;
   }

   /**
    * Sets drawFromIndex to the topmost opaque screen. If no screen is opaque, the previous value
    * is kept.
    */
   private void updateTopIndex(Screen screen) {
      if(this.screens != null && !this.screens.isEmpty()) {
         if(!screen.opaque) {
            for(byte i = (byte)(this.screens.size() - 1); i >= 0; --i) {
               if(((Screen)this.screens.elementAt(i)).opaque) {
                  this.drawFromIndex = i;
                  return;
               }
            }

         } else {
            this.drawFromIndex = (byte)(this.screenIds.length - 1);
         }
      }
   }

   /**
    * Screens are matched by screenId, and if no screen has that id nothing changes; of several
    * with that id, the topmost goes. Removing the only screen resets the whole stack.
    */
   public final void removeScreen(byte screenId) {
      byte i = 0;

      byte found;
      for(found = -1; i < this.screenIds.length; ++i) {
         if(screenId == this.screenIds[i]) {
            found = i;
         }
      }

      if(found != -1) {
         if(this.screenIds.length == 1) {
            ((Screen)this.screens.elementAt(this.screens.size() - 1)).destroy();
            this.screens.remove(this.screens.size() - 1);
            this.current = null;
            this.screens = null;
            this.screenIds = null;
            this.drawFromIndex = 0;
         } else {
            byte[] ids = this.screenIds;
            this.screenIds = new byte[ids.length - 1];
            byte newIdx = -1;
            byte k = -1;

            for(byte j = 0; j < ids.length; ++j) {
               if(j == found) {
                  k = j;
               } else {
                  ++newIdx;
                  this.screenIds[newIdx] = ids[j];
               }
            }

            if(k != -1) {
               ((Screen)this.screens.elementAt(k)).destroy();
               this.screens.remove(k);
               this.current = (Screen)this.screens.elementAt(this.screens.size() - 1);
               this.updateTopIndex(this.current);
            }

         }
      }
   }

   /**
    * Grows screenIds by one per push. For example, [11] becomes [11, 22] when a screen with
    * screenId 22 is pushed.
    */
   public final void pushScreen(Screen screen) {
      if(this.screens == null) {
         this.screens = new Vector(1, 1);
      }

      byte[] oldIds;
      if(this.screenIds == null) {
         this.screenIds = new byte[1];
         this.screenIds[0] = screen.screenId;
      } else {
         oldIds = this.screenIds;
         this.screenIds = new byte[oldIds.length + 1];
         System.arraycopy(oldIds, 0, this.screenIds, 0, oldIds.length);
         this.screenIds[oldIds.length] = screen.screenId;
      }

      this.screens.addElement(screen);
      this.current = screen;
      this.updateTopIndex(this.current);
   }

   /**
    * Destroys screens bottom to top. It needs a non-null stack.
    */
   public final void clearScreens() {
      for(byte i = 0; i < this.screens.size(); ++i) {
         ((Screen)this.screens.elementAt(i)).destroy();
      }

      this.current = null;
      this.screens = null;
      this.screenIds = null;
      this.drawFromIndex = 0;
   }

   /**
    * Drops the top screen and its id. The stack must not be empty.
    */
   public final void popScreen() {
      byte[] oldIds = this.screenIds;
      this.screenIds = new byte[oldIds.length - 1];
      System.arraycopy(oldIds, 0, this.screenIds, 0, oldIds.length - 1);
      ((Screen)this.screens.elementAt(this.screens.size() - 1)).destroy();
      this.screens.remove(this.screens.size() - 1);
      if(this.screens.isEmpty()) {
         this.current = null;
         this.screens = null;
         this.drawFromIndex = 0;
      } else {
         this.current = (Screen)this.screens.elementAt(this.screens.size() - 1);
         this.updateTopIndex(this.current);
      }

      System.gc();
   }
}
