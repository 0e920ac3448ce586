/*
 * Runs battle overlays from static state, and render moves each one step per call: a two-colour
 * flash, a bombing run that changes the phases of BattleScreen.enemies, and a timed animation that
 * keeps every enemy's finished flag true until it ends. startBombing and startTimeEffect arm the
 * last two and load their animations on first use, and reset drops those animations. Screen shake
 * is separate: shake sets a countdown that applyShake spends. The flash and the bombing run share
 * flashTimer, so while both run each one changes the other's countdown.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleEffects {
   private static Random random;
   private static boolean initialized;
   private static BattleEffects instance;
   private static Image effectImage1;
   private static Image effectImage2;
   private static Image effectImage3;
   private static Image effectImage4;
   private static int flashColor;
   private static int flashColorEven;
   private static int flashColorOdd;
   /**
    * Counted down by 1 per render for the flash and by 12 per render in bombing phase 1, which
    * also uses the value as each new bomb's y; startBombing sets it to 300.
    */
   private static int flashTimer;
   private static boolean flashing;
   public static boolean shaking;
   private static boolean unused;
   /**
    * Calls of applyShake left; shake overwrites it rather than adding to it.
    */
   private static short shakeTime;
   private static int bombLimit;
   private static Image backgroundImage;
   private static boolean ready;
   private static int[] scratch;
   private static boolean paused;
   private static boolean finished;
   private static int tick;
   private static int duration;
   private static byte stage;
   private static int[][] slots;
   private static Image[] frames;
   private static short count;
   private static short index;
   private static boolean loaded;
   public static boolean bombing;
   public static boolean timeEffectShowing;
   private static boolean timeEffectVisible;
   /**
    * Height at which apEffect is drawn in bombing phase 0; it starts at screenHeight and drops 30
    * per render.
    */
   private static int yPos;
   /**
    * Bombing step: 0 moves apEffect up, 1 drops bombs, and 2 and 3 change enemy phases on two
    * renders in a row.
    */
   public static byte phase;
   // three ints per bomb: active flag, x, y
   private static int[] bombPositions;
   private static Animator[] buildEffects;
   private static Animator[] bombEffects;
   private static Animator timeEffect;
   private static byte timeEffectTimer;

   static {
      random = new Random();
      initialized = false;
      instance = null;
      effectImage1 = null;
      effectImage2 = null;
      effectImage3 = null;
      effectImage4 = null;
      flashing = false;
      shaking = false;
      unused = false;
      bombLimit = 80;
      backgroundImage = null;
      ready = false;
      scratch = null;
      paused = false;
      finished = false;
      tick = 0;
      duration = 300;
      stage = -1;
      slots = new int[20][5];
      frames = new Image[3];
      index = 0;
      loaded = false;
      bombing = false;
      timeEffectShowing = false;
      timeEffectVisible = false;
      yPos = 0;
      phase = 0;
      bombPositions = new int[30];
      buildEffects = null;
      bombEffects = null;
      timeEffect = null;
      timeEffectTimer = 120;
   }

   /**
    * Updates and draws the flash, then the bombing run, then the time effect; each advances once
    * per call, so the call rate sets their speed.
    */
   public static void render(Graphics g) {
      if (flashing) {
         g.setColor(flashColor);
         g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
         // The colour filled on this call was picked on the previous one; the two indexes then
         // alternate by the parity of flashTimer.
         switch(flashTimer % 2) {
         case 0:
            flashColor = colorForIndex(flashColorEven);
            break;
         case 1:
            flashColor = colorForIndex(flashColorOdd);
         }

         // A timer of n gives n + 1 fills, the last at 0, before flashing turns off.
         if (flashTimer > 0) {
            --flashTimer;
         } else {
            flashTimer = 0;
            flashing = false;
         }
      }

      if (bombing) {
         switch(phase) {
         case 0:
            // With a screen height of 320 this takes 15 calls, since 320 - 15 * 30 = -130 is the
            // first value under -100.
            if ((yPos -= 30) < -100) {
               phase = 1;
            }
            break;
         case 1:
            for(int i = 0; i < 10; ++i) {
               bombEffects[i].nextFrame();
               buildEffects[i].nextFrame();
            }

            int bombX = GameUtils.randomRange(10, GameUtils.screenWidth - 20);
            // Both bounds are flashTimer, so the bomb's y is the countdown itself: 300, 288 and so
            // on down to 0 over 26 calls, after which -12 moves to phase 2.
            int bombY = GameUtils.randomRange(flashTimer, flashTimer);

            // put the new bomb into the first free slot
            for(int slot = 0; slot < 10; ++slot) {
               int offset = slot * 3;
               // A slot counts as free only when its flag is exactly 0; startBombing sets flags to
               // -400, so a slot opens only after the draw step below clears it, and with no free
               // slot the new bomb is dropped.
               if (bombPositions[offset] == 0) {
                  bombPositions[offset] = 1;
                  bombPositions[offset + 1] = bombX;
                  bombPositions[offset + 2] = bombY;
                  break;
               }
            }

            shake((short)5);
            if ((flashTimer -= 12) < 0) {
               phase = 2;
            }
            break;
         case 2:
            // Phase 2 sets every enemy, the children of kind 9 enemies and any getWeapon() target
            // to phase 5 for a single call. Phase 3 sets them back to 0 on the next call and ends
            // the bombing.
            for(int i = 0; i < BattleScreen.enemies.length; ++i) {
               if (BattleScreen.enemies[i].getKind() == 9) {
                  for(int child = 0; child < BattleScreen.enemies[i].weapons.length; ++child) {
                     if (BattleScreen.enemies[i].weapons != null) {
                        BattleScreen.enemies[i].weapons[child].setPhase((byte)5);
                        BattleScreen.enemies[i].weaponIndex = 0;
                     }
                  }
               }

               BattleScreen.enemies[i].setPhase((byte)5);
               if (null != BattleScreen.enemies[i].getWeapon()) {
                  BattleScreen.enemies[i].getWeapon().setPhase((byte)5);
               }
            }

            phase = 3;
            break;
         case 3:
            // Only the children and getWeapon() targets are set back to 0 here; each enemy's own
            // phase keeps the 5 from phase 2.
            for(int i = 0; i < BattleScreen.enemies.length; ++i) {
               if (BattleScreen.enemies[i].getKind() == 9) {
                  for(int child = 0; child < BattleScreen.enemies[i].weapons.length; ++child) {
                     if (BattleScreen.enemies[i].weapons != null) {
                        BattleScreen.enemies[i].weapons[child].setPhase((byte)0);
                     }
                  }
               }

               if (null != BattleScreen.enemies[i].getWeapon()) {
                  BattleScreen.enemies[i].getWeapon().setPhase((byte)0);
               }
            }

            // With bombing false this block is skipped until startBombing runs; phase stays at 3
            // until then.
            bombing = false;
            break;
         }

         // Drawing follows the update, so phase 0 draws at the yPos just lowered; phases 2 and 3
         // draw nothing.
         if (BattleScreen.apEffect != null) {
            switch(phase) {
            case 0:
               BattleScreen.apEffect.draw(g, GameUtils.screenWidth >> 1, yPos);
               break;
            case 1:
               for(int i = 0; i < 10; ++i) {
                  int offset = i * 3;
                  bombEffects[i].draw(g, bombPositions[offset + 1], bombPositions[offset + 2]);
                  // The flame gets a new random offset on each call, -50 to 50 in x and -10 to 30
                  // in y.
                  buildEffects[i].draw(g, bombPositions[offset + 1] + GameUtils.randomRange(-50, 50), bombPositions[offset + 2] + GameUtils.randomRange(-10, 30));
                  // The slot is freed when either of its animations has completed a cycle.
                  if (buildEffects[i].cycled) {
                     bombPositions[offset] = 0;
                  }

                  if (bombEffects[i].cycled) {
                     bombPositions[offset] = 0;
                  }
               }
            }
         }
      }

      if (timeEffectShowing) {
         // While Tutorial.subStep is 2 the animation and countdown are frozen, but the current
         // frame is still drawn.
         if (Tutorial.subStep != 2) {
            timeEffect.nextFrame();
            // After one cycle the animation is hidden, yet the countdown continues and enemies
            // stay finished.
            if (timeEffect.cycled) {
               timeEffectVisible = false;
            }

            // The value is tested before the decrement: from 120 the values 120 down to 0 pass,
            // and the 122nd advancing call, seeing -1, ends the effect.
            if (timeEffectTimer-- < 0) {
               timeEffectShowing = false;

               for(int i = 0; i < BattleScreen.enemies.length; ++i) {
                  BattleScreen.enemies[i].finished = false;
               }
            }
         }

         if (timeEffect != null && timeEffectVisible) {
            timeEffect.draw(g, GameUtils.screenWidth >> 1, GameUtils.screenHeight >> 1);
         }
      }

   }

   /**
    * Maps colour indexes 0 to 4 to the RGB int that setColor takes; any other index gives 0.
    */
   private static int colorForIndex(int index) {
      switch(index) {
      case 0:
         return 0;
      case 1:
         return -1;
      case 2:
         return 16711680;
      case 3:
         return 65280;
      case 4:
         return 255;
      default:
         return 0;
      }
   }

   public static void shake(short duration) {
      shakeTime = duration;
      shaking = true;
   }

   /**
    * Each call with time left spends one unit and moves the origin by nextInt() % 3 and % 4, that
    * is -2 to 2 in x and -3 to 3 in y, since a negative int keeps its sign under %; the first call
    * with none left clears shaking.
    */
   public static void applyShake(Graphics g) {
      if (shakeTime > 0) {
         --shakeTime;
         g.translate(random.nextInt() % 3, random.nextInt() % 4);
      } else {
         shakeTime = 0;
         shaking = false;
      }
   }

   /**
    * Drops the bomb animators and releases the time animator, so the next startBombing or
    * startTimeEffect loads them again.
    */
   public static void reset() {
      if (buildEffects != null) {
         buildEffects = null;
         bombEffects = null;
      }

      if (timeEffect != null) {
         timeEffect.release();
         timeEffect = null;
      }
      timeEffectShowing = false;

      instance = null;
      backgroundImage = null;
      flashing = false;
      initialized = false;
      shaking = false;
      ready = false;
      scratch = null;
      count = 0;
      index = 0;
      loaded = false;
      System.gc();
   }

   /**
    * Animators are created once and reused by later runs, while positions are reset on every call.
    */
   public static void startBombing() {
      if (buildEffects == null) {
         buildEffects = new Animator[10];
         bombEffects = new Animator[10];

         for(int i = 0; i < buildEffects.length; ++i) {
            buildEffects[i] = Animator.load("tank-effect-build-flame2.ani", (byte)0);
            bombEffects[i] = Animator.load("tank-effect-bomb-flame.ani", (byte)0);
         }
      }

      for(int i = 0; i < 30; ++i) {
         bombPositions[i] = -400;
      }

      bombing = true;
      yPos = GameUtils.screenHeight;
      phase = 0;
      flashTimer = 300;
   }

   /**
    * Loads the time animation once, restarts it, and marks every enemy in BattleScreen.enemies
    * finished until the countdown in render clears them.
    */
   public static void startTimeEffect() {
      if (timeEffect == null) {
         timeEffect = Animator.load("tank-effect-time.ani", (byte)0);
      }

      timeEffect.play(0, 1, 0, 0);
      timeEffectShowing = true;
      timeEffectVisible = true;
      timeEffectTimer = 120;

      for(int i = 0; i < BattleScreen.enemies.length; ++i) {
         BattleScreen.enemies[i].finished = true;
      }

   }
}
