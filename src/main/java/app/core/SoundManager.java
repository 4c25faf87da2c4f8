/*
 * Keeps a static list of media players indexed by load order, and plays them only while enabled.
 * loadPlayer opens a sound resource, realizes and prefetches a player, and appends it; the
 * returned index is the handle that playSound takes. Playback is off until enable is called.
 * disable turns it off again and stops each stored player whose state is not 0.
 */
package app.core;

import com.dravovex.host.AppController;
import com.dravovex.host.DeviceLoader;
import com.evrarex.runtime.device.impl.components.SilentPlayer;
import midp.api.media.MediaException;
import midp.api.media.Player;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SoundManager {

   private static Vector players = new Vector(10);
   private static boolean started;

   /**
    * Returns the new index. The sound is read from the assets. On IOException a silent player is
    * still stored, so later indexes stay aligned with load order.
    */
   public static int loadPlayer(String name, String mimeType) {
      Player player = new SilentPlayer();

      try {
         InputStream resource = AppController.openResource(SoundManager.class, name);
         // The device player replaces the silent default before realize and prefetch run, so if
         // either of them throws IOException the device player is still the one stored.
         player = DeviceLoader.device.createPlayer(resource, mimeType);
         player.realize();
         player.prefetch();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Inserting at the current size appends, so the returned index stays valid for as long as
      // the list only grows.
      int index = players.size();
      players.insertElementAt(player, index);
      return index;
   }

   public static void enable() {
      started = true;
   }

   public static void playSound(int playerIndex, int times) {
      if (started) {
         // Indexes past the end of the list are ignored without an error.
         if (playerIndex < players.size()) {
            Player player = (Player) players.elementAt(playerIndex);
            // A player in state 400 is skipped, so its loop count and playback are left as they
            // are.
            if (player.getState() != 400) {
               player.setLoopCount(times);

               try {
                  player.start();
               } catch (IllegalStateException e) {
                  e.printStackTrace();
               } catch (MediaException e) {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   public static void disable() {
      // Clearing the switch before the stop loop makes every later playSound call do nothing until
      // enable is called again.
      started = false;
      int i = 0;

      for (int count = players.size(); i < count; i++) {
         Player player = (Player) players.elementAt(i);
         if (player.getState() != 0) {
            try {
               player.stop();
            } catch (IllegalStateException e) {
               e.printStackTrace();
            } catch (MediaException e) {
               e.printStackTrace();
            }
         }
      }
   }
}
