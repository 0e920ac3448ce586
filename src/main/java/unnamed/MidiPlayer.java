/*
 * Plays one MIDI resource at a time, /audio/<id>.mid, through an MMAPI Player, closing the
 * previous player before the next one starts. musicId and loopCount record the track in play and
 * read -1 while a switch is under way; disabled makes play do nothing and return false.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
   private Player player = null;
   private VolumeControl volumeControl = null;
   public boolean disabled = false;
   public int loopCount = -1;
   public int musicId = -1;

   /**
    * Returns false when disabled, when both arguments are -1, or when no resource exists for
    * musicType.
    */
   public final boolean play(int musicType, int loops) {
      try {
         if (this.disabled) {
            return false;
         }

         if (musicType == -1 && loops == -1) {
            return false;
         } else {
            InputStream is;
            if ((is = this.getClass().getResourceAsStream(new StringBuffer("/audio/").append(musicType).append(".mid").toString())) == null) {
               return false;
            } else {
               this.release();
               this.musicId = -1;
               this.loopCount = -1;
               this.player = Manager.createPlayer(is, "audio/midi");
               this.player.realize();
               this.player.prefetch();
               if (this.player == null) {
                  return false;
               } else {
                  this.musicId = musicType;
                  this.loopCount = loops;
                  // A loop count of -1 repeats without end.
                  this.player.setLoopCount(loops);
                  this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
                  this.volumeControl.setLevel(100);
                  if (this.player.getState() == 100) {
                     this.player.realize();
                  }

                  if (this.player.getState() == 200) {
                     this.player.prefetch();
                  }

                  this.player.start();
                  is.close();
                  return true;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return true;
      }
   }

   /**
    * A started player (state 400) is stopped, which leaves it prefetched (300), so the second
    * check then deallocates it before close.
    */
   public final void release() throws MediaException {
      if (this.player != null) {
         if (this.player.getState() == 400) {
            this.player.stop();
         }

         if (this.player.getState() == 300) {
            this.player.deallocate();
         }

         this.player.close();
         this.player = null;
         this.volumeControl = null;
      }

   }
}
