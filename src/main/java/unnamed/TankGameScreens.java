/*
 * Builds and runs the menu screens around the battle, from main menu, shops and mission pickers to
 * settlement, bonus roll, pause, ranking, credits and a typed tip box. On entering a state,
 * loadScreen loads missing images and paints the fixed parts into the shared backBuffer;
 * releaseScreen zeroes the shared cursor fields and drops the images of the state left. Each
 * screen pairs a paint method, which blits backBuffer and adds cursor and dialogs, with an update
 * method that reads KeyFlags and calls GameCanvas.changeState. loadCommonImages must run first, as
 * it creates backBuffer and the frame and button images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TankGameScreens {
  /**
   * Screen-sized off-screen image created once by loadCommonImages. loadScreen and the draw
   * helpers paint each screen's unchanging parts into it, and nearly every paint method copies it
   * to the screen first, so it must exist before any loadScreen case runs.
   */
  public static Image backBuffer = null;
  /**
   * Loaded in loadCommonImages and not cleared by releaseScreen. Its width places the second
   * column of the prepare screen's 2x2 button grid, and the pause background stacks four copies of
   * it 40 pixels apart.
   */
  private static Image selectButtonBg = null;

  /**
   * Corner pieces for the three frame styles: green and red for the bottom corners in
   * drawFrameBox, black for drawCornerBox and gray for drawShadowBox. loadCommonImages loads all
   * four together but only tests cornerGreen for null.
   */
  private static Image cornerGreen = null;
  private static Image cornerRed = null;
  private static Image cornerBlack = null;
  private static Image cornerGray = null;

  /**
   * A strip of 11 equal-height rows; drawTitleBar cuts out row index, so its height divided by 11
   * is the height of one title.
   */
  private static Image titles1 = null;

  /**
   * Drawn twice by paintTankShop, once plain and once mirrored, each shifted by 0 to 2 pixels with
   * animationFrame so the pair jiggles.
   */
  private static Image markImage = null;

  /**
   * Three-cell badge strips. drawBadgeSegment uses group1Image while the state is 20 or 32 and
   * groupImage in every other state, so the same index can look different on different screens.
   */
  private static Image groupImage = null;
  private static Image group1Image = null;

  /**
   * Seven equal rows of menu labels. The main menu shows row selectedIndex, and the pause
   * background reuses rows 1, 3, 4 and 6 for its four buttons.
   */
  private static Image strMainImage = null;
  private static Image arrowsImage = null;
  private static Image mainImage = null;

  /**
   * Drawn three times, 65 pixels apart, behind the three tanks of the tank chooser that loadScreen
   * builds in its case 17.
   */
  private static Image beijingImage = null;

  /**
   * sceneImage and sceneNamesImage hold five equal rows each, one per chapter; the chapter picker
   * shows rows scrollPage and scrollPage + 1 in its two slots.
   */
  private static Image sceneButtonBg = null;
  private static Image sceneImage = null;
  private static Image sceneNamesImage = null;
  /**
   * lockImage is loaded from a different file by the chapter picker, the mission picker and the
   * tank shop, so whichever of those loadScreen cases ran last decides what the lock looks like.
   */
  private static Image lockImage = null;
  private static Image lockIconImage = null;
  /**
   * Loaded together, with only jiao1Image tested for null. jiao2Image is painted into the
   * background as the resting arrow, and paintSceneSelect, paintMissionSelect, paintTankShop and
   * paintGift draw jiao1Image over the same spot on the frame a move key was pressed.
   */
  private static Image jiao1Image = null;
  private static Image jiao2Image = null;

  /**
   * Mission cell background; its width spaces the three columns of the mission grid.
   */
  private static Image missionButtonBg = null;
  /**
   * Digit strip drawn by GameUtils.drawNumber. Besides mission numbers it renders gold in both
   * shops and the settlement statistics, and releaseScreen does not clear it, so once the mission
   * picker has loaded it those counters can use it.
   */
  static Image numMissionImage = null;
  /**
   * Filled and empty small stars passed to drawIconRow for each unlocked mission cell.
   */
  private static Image starSmallSolid = null;
  private static Image starSmallHollow = null;

  /**
   * titles3Image holds four equal label rows for the prepare buttons. tankNormalImage is the hero
   * portrait; its file name depends on the hero index and loadScreen drops it right after
   * painting, so every entry reloads the current hero's picture.
   */
  private static Image titles3Image = null;
  private static Image tankNormalImage = null;

  /**
   * Side pieces drawn at both ends of the tank strip in paintTankShop, one of them mirrored.
   */
  private static Image jiao3Image = null;
  /**
   * Empty and full stat bars: paintTankShop draws the back image whole and then crops the front
   * image to a width in proportion to the stat.
   */
  private static Image propertyBackImage = null;
  private static Image propertyFrontImage = null;
  private static Image ziJinbiImage = null;
  private static Image ziJiageImage = null;
  private static Image uitankImage = null;
  private static Image ziChuzhanImage = null;
  private static Image ziGoumaiImage = null;
  private static Image ziJsImage = null;
  private static Image ziCgImage = null;
  private static Image lockUiImage = null;
  /**
   * digitImage and digitImage2 are both loaded from shuzi2.png but are held and released by
   * different screens.
   */
  private static Image digitImage = null;
  private static Image yesnoButtonBg = null;
  private static Image ziYesnoImage = null;
  private static Image ziYesnoLargeImage = null;
  private static Image ziNogoldImage = null;
  private static Image ziUnlockImage = null;
  private static Image ziDoneImage = null;
  private static Image ziEquipImage = null;

  /**
   * Five equal rows, one caption per gift page, cut out by paintGift with selectedIndex.
   */
  private static Image zi8Image = null;
  /**
   * Public so code elsewhere can draw the same two message buttons; loadGiftImages loads each only
   * when it is null.
   */
  public static Image messageSelectedImage = null;
  public static Image messageUnselectImage = null;

  /**
   * Strip of 20-pixel skill icons; drawSkillPanel picks cell number field 1 of the shop item.
   */
  private static Image passiveIconImage = null;
  private static Image ziJinengImage = null;
  private static Image wrongImage = null;

  /**
   * Five gift pictures, one per gift page; loadGiftImages reloads all five on every entry and
   * releaseScreen empties the slots when that screen is left.
   */
  private static Image[] giftImages = new Image[5];

  private static Image zi3Image = null;
  private static Image starLargeHollow = null;
  private static Image ziXinjiluImage = null;

  private static Image ziMeiyuanImage = null;
  private static Image choujiangBg2 = null;
  private static Image choujiangBg1 = null;
  private static Image choujiangIcon1 = null;
  private static Image choujiangIcon2 = null;
  private static Image digitImage2 = null;

  /**
   * Red and green marks; drawSettlement shows the green one when statistic 4 is above zero and the
   * red one otherwise.
   */
  private static Image hongduihaoImage = null;
  private static Image starLargeSolid = null;
  private static Image lvduihaoImage = null;

  /**
   * Loaded when the ranking state is entered and dropped when it is left.
   */
  private static Image ziPaimingImage = null;
  private static Image ziFenshuImage = null;
  private static Image ziWanjiaImage = null;

  /**
   * Cursor position shared by every screen, with a range set by each: 0 to 6 on the main menu, 0
   * to 2 in the tank chooser, 0 to 1 for the chapter slot, 0 to 8 in the mission grid, 0 to 3 on
   * the prepare and tank shop screens and the pause menu, 0 to 13 for skills, 0 to 4 for gifts and
   * 0 to 5 for bonus cells. releaseScreen resets it to 0 on each change of state.
   */
  public static int selectedIndex = 0;
  /**
   * Choice inside the yes/no dialogs (0 the left button, 1 the right) and the tab of the help
   * screen. Several dialogs open with 1 so the right-hand button is preselected.
   */
  public static int subSelectedIndex = 0;
  /**
   * Sub-step of the current screen: 0 is normal browsing and higher values open a dialog, a notice
   * or a save and upload wait. The meaning of each value is local to the screen whose update sets
   * it.
   */
  private static int subState = 0;
  /**
   * What the last tank purchase opened: the slot 9 in the all-owned case, otherwise the tank type
   * of the slot three further on. drawDialog type 4 shows it.
   */
  private static int boughtTank = 0;

  /**
   * First visible item: the top chapter row 0 to 3 on the chapter picker (two rows shown) and the
   * first of the four visible tank slots, 0 to 6, in the tank shop. The tank shop's visible slot
   * index is selectedIndex + scrollPage.
   */
  public static int scrollPage = 0;

  /**
   * Row offset of the mission grid, 0 to 3, so the nine cells cover chapter-local missions
   * pageOffset * 3 to pageOffset * 3 + 8.
   */
  public static int pageOffset = 0;

  /**
   * Direction of the move made in the last update: -1 none, 0 the key that advances the index, 1
   * the key that steps it back. Updates set it to -1 first, so the hint arrow shows only after a
   * tick with a move.
   */
  private static byte moveDirection = -1;
  /**
   * Pixel shift of the tank strip. Each page step changes scrollPage by one and this by 41 the
   * other way, and both start at 0 and are reset together, so it stays at -41 * scrollPage; for
   * example page 3 shifts the strip 123 pixels left.
   */
  public static short scrollOffset = 0;

  /**
   * Ten display names indexed by tank type or tank slot; index 9 is the special tank.
   */
  private static String[] tankNames = {"\u53f2\u745e\u514b", "\u7c73\u72c4\u4e9a", "\u4e9a\u5df4\u987f",
    "\u8d5b\u8def\u513f", "\u5e15\u6c83\u65af", "\u52a0\u767e\u5229", "\u64ce\u5929\u67f1",
    "\u5a01\u9707\u5929", "\u94a2\u94c1\u4fa0", "T-Rex"};

  /**
   * Soft-key button backgrounds (anniu2Image is the alternative left button) and zi2Image, a strip
   * of six label rows, all used by drawFrameBox.
   */
  private static Image anniu1Image = null;
  private static Image anniu2Image = null;
  private static Image zi2Image = null;
  /**
   * Full-screen background drawn first by drawFrameBox; paintTankShop also copies two small
   * patches of it back over the scrolled tank strip.
   */
  private static Image storyBgImage = null;

  /**
   * -1 after the main menu is entered, so the next updateMainMenu starts the menu music and
   * switches to 1; other screens set 1 when they return to the menu so the music is not restarted.
   */
  private static int screenMode = -1;
  /**
   * Pixel offset of scrolling text, advanced by the paint or draw method that shows the text. The
   * tank shop's unlock notice and the credits also use it as a frame counter.
   */
  private static int textScroll = 0;

  /**
   * Help-screen control list with 24 entries, drawn 12 pixels apart; empty strings make blank rows
   * between the groups.
   */
  private static final String[] helpControls = new String[] {
    "\u64cd\u4f5c:",
    "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:\u4e0a\u79fb\u9009\u62e9\u6846",
    "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:\u4e0b\u79fb\u9009\u62e9\u6846",
    "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:\u5de6\u79fb\u9009\u62e9\u6846",
    "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:\u53f3\u79fb\u9009\u62e9\u6846",
    "\u5de6\u8f6f\u952e:\u524d\u8fdb", "\u53f3\u8f6f\u952e:\u8fd4\u56de", "", "\u5546\u5e97\u754c\u9762:",
    "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:\u5de6\u79fb\u9009\u62e9\u6846",
    "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:\u53f3\u79fb\u9009\u62e9\u6846",
    "\u6570\u5b57\u952e5:\u786e\u5b9a", "\u5de6\u8f6f\u952e:\u524d\u8fdb",
    "\u53f3\u8f6f\u952e:\u8fd4\u56de", "", "\u6218\u6597\u754c\u9762:",
    "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:\u5411\u4e0a\u79fb\u52a8",
    "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:\u5411\u4e0b\u79fb\u52a8",
    "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:\u5411\u5de6\u79fb\u52a8",
    "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:\u5411\u53f3\u79fb\u52a8",
    "\u65b9\u5411\u4e2d\u952e/\u6570\u5b57\u952e5:\u653b\u51fb",
    "\u6570\u5b57\u952e1,3,7,9,0,*,#:\u4e3b\u52a8\u6280\u80fd",
    "\u5de6\u8f6f\u952e:\u4e2d\u65ad\u83dc\u5355", "\u53f3\u8f6f\u952e:\u8fd4\u56de"
  };

  /**
   * One text per tank in the chooser, indexed by selectedIndex 0 to 2.
   */
  private static final String[] tankDescriptions = new String[] {
    "\u5df4\u8499\u7279\u65cf\u559c\u6b22\u901f\u6218\u901f\u51b3\uff0c\u9ad8\u673a\u52a8\u6027\u662f\u4ed6\u4eec\u8ffd\u6c42\u7684\u76ee\u6807\uff0c\u5176\u901f\u5ea6\u4e0a\u7684\u4f18\u52bf\u65e0\u4eba\u80fd\u654c\u3002",
    "\u7d22\u62c9\u5766\u65cf\u7684\u5408\u91d1\u6280\u672f\u4e3a\u5b87\u5b99\u6700\u5148\u8fdb\uff0c\u5176\u88c5\u7532\u575a\u97e7\u975e\u5e38\uff0c\u80fd\u591f\u6709\u6548\u9632\u5fa1\u654c\u4eba\u7684\u653b\u51fb\uff01",
    "\u6770\u8bfa\u4e01\u65cf\u64c5\u957f\u9ad8\u79d1\u6280\u6570\u5b57\u5316\u7684\u4f5c\u6218\u65b9\u5f0f\uff0c\u4ed6\u4eec\u638c\u63e1\u7740\u5b87\u5b99\u6700\u5148\u8fdb\u7684\u79d1\u6280\uff0c\u56e0\u6b64\u4f7f\u7528\u6280\u80fd\u53ef\u4eab\u53d7\u534a\u4ef7\u4f18\u60e0\u3002"
  };

  /**
   * Text that the last scrolling draw was showing; set before its line count is estimated.
   */
  private static String currentText = null;

  /**
   * One note per gift page, indexed by selectedIndex 0 to 4.
   */
  private static final String[] exchangeNotes = new String[] {
    "\u4e3a\u65b9\u4fbf\u82f1\u96c4\u4f7f\u7528\u6280\u80fd\u5361\u53ca\u88c5\u5907\u5766\u514b\uff0c\u5b87\u5b99\u8054\u76df\u94f6\u884c\u7279\u5f00\u901a\u8d27\u5e01\u5151\u6362\u4e1a\u52a1\u3002\u5f53\u524d\u6c47\u7387\u4e3a5\u5143=\u91d1\u5e01500\uff0c\u5f53\u7136\uff0c\u60a8\u6240\u5151\u6362\u7684\u91d1\u989d\u8d8a\u591a\uff0c\u4f18\u60e0\u8d8a\u5927\u54e6\uff01",
    "\u7279\u522b\u4f18\u60e0\uff01\u51e1\u5728\u5b87\u5b99\u8054\u76df\u94f6\u884c\u4e00\u6b21\u6027\u5151\u636210\u5143\uff0c\u5373\u53ef\u514d\u8d39\u8d60\u9001\u91d1\u5e01200\uff011000+200=1200\u91d1\u5e01\uff01\u53ea\u898110\u5143\u5c31\u53ef\u5151\u6362\u52301200\u91d1\u5e01\u54df\uff01",
    "\u8d85\u503c\u56de\u9988\uff01\u4e3a\u6ee1\u8db3\u82f1\u96c4\u7684\u6218\u6597\u9700\u8981\uff0c\u5b87\u5b99\u8054\u76df\u94f6\u884c\u7279\u63a8\u51fa20\u5143\u8d85\u503c\u5151\u6362\u5957\u9910\uff013000\u91d1\u5e01\u53ea\u898120\u5143\u54e6\uff0c\u5148\u5230\u5148\u5f97\uff0c\u8fc7\u65f6\u4e0d\u5019\uff01",
    "\u514d\u8d39\u5927\u793c\uff01\u51e1\u5728\u672c\u94f6\u884c\u5151\u6362\u8d27\u5e01\u81f320\u5143\uff0c\u5373\u53ef\u514d\u8d39\u83b7\u8d60\u751f\u547d\u4e0a\u9650+1\uff0c\u9002\u7528\u4e8e\u82f1\u96c4\u62e5\u6709\u7684\u6240\u6709\u5766\u514b\u54e6\uff01",
    "\u5929\u4e0b\u65e0\u654c\uff01\u5f53\u82f1\u96c4\u96c6\u9f50\u4ed3\u5e93\u4e2d\u7684\u6240\u6709\u5766\u514b\u65f6\uff0c\u5373\u53ef\u514d\u8d39\u83b7\u8d60\u8054\u76df\u5b9e\u9a8c\u5ba4\u7279\u522b\u7814\u5236\u7684\u7a76\u6781\u88c5\u7532\u8f66T-Rex\uff01\u80fd\u591f\u62e5\u6709\u4e00\u8f86T-Rex\uff0c\u4e00\u76f4\u90fd\u662f\u8054\u76df\u4e2d\u6bcf\u4e2a\u58eb\u5b98\u7684\u68a6\u60f3\uff0c\u5b83\u662f\u519b\u4eba\u7684\u6700\u9ad8\u8363\u8000\uff01\u5b83\u662f\u6700\u9ad8\u519b\u4e8b\u79d1\u6280\u7684\u7ed3\u6676\uff01\u6218\u65e0\u4e0d\u80dc\uff0c\u653b\u65e0\u4e0d\u514b\uff01"
  };

  /**
   * paintGift uses entries 0 and 1 as button labels, entry 2 + subSelectedIndex as the line
   * describing the highlighted button and entry 4 as the label of single-button notices.
   */
  public static final String[] menuTexts = new String[] { "\u5145\u503c", "\u7535\u4fe1\u79ef\u5206\u5151\u6362",
    "\u9009\u62e9\u5145\u503c\uff0c\u5151\u6362\u6e38\u620f\u5e01\u3002",
    "\u4f7f\u7528\u7535\u4fe1\u79ef\u5206\uff0c\u5feb\u901f\u5151\u6362\u6e38\u620f\u5e01\u3002",
    "\u786e\u5b9a", "\u53d6\u6d88" };
  /**
   * Shown only on the first three gift pages, as paintGift tests selectedIndex < 3.
   */
  private static String[] exchangeRates = new String[] { "5\u5143 = \u91d1\u5e01500", "10\u5143 = \u91d1\u5e011200", "20\u5143 = \u91d1\u5e013000" };

  /**
   * Lines scrolled by paintCredits 14 pixels apart. Empty strings make blank rows, and the first
   * and last entries are centred while the rest start at a fixed column.
   */
  private static final String[] credits = new String[] {
    "\u673a\u68b0\u90e8\u961f\uff0d\u75af\u72c2\u5766\u514b", "",
    "\u7b56\u3000\u5212\uff1a", "钱　程", "孙　夏", "周远航", "",
    "\u7a0b\u3000\u5e8f\uff1a", "吴　帆", "郑　岚", "",
    "\u7f8e\u3000\u672f\uff1a", "冯子谦", "陈晓橙", "褚　蓝", "蒋　鸥", "沈书枫", "",
    "\u6d4b\u3000\u8bd5\uff1a", "韩书舟", "", "\u9e23\u3000\u8c22\uff1a", "杨　柏", "朱　桐", "秦　岭", "", "", "",
    "示范游戏工作室"};

  /**
   * Seven messages indexed by tank slot minus 3, so slot 3 uses entry 0 and slot 9 uses entry 6.
   */
  private static final String[] needBuyMessages = new String[] { "\u8bf7\u5148\u8d2d\u4e70\u53f2\u745e\u514b",
    "\u8bf7\u5148\u8d2d\u4e70\u7c73\u72c4\u4e9a",
    "\u8bf7\u5148\u8d2d\u4e70\u4e9a\u5df4\u987f", "\u8bf7\u5148\u8d2d\u4e70\u585e\u8def\u5c14",
    "\u8bf7\u5148\u8d2d\u4e70\u5e15\u6c83\u65af", "\u8bf7\u5148\u8d2d\u4e70\u52a0\u767e\u5217",
    "\u96c6\u9f50\u6240\u6709\u5766\u514b\u540e\u514d\u8d39\u83b7\u5f97"
  };

  /**
   * drawPulseBorder picks its three ring colours from this array with animationFrame modulo 3, 4
   * and 5.
   */
  private static final int[] colorPalette = new int[] {65535, 65280, 16776960, 65280, 65535, 16776960};

  /**
   * Randomly chosen on entry to the chapter picker once chapter 1 or 3 is open; values 0, 1 and 2
   * all load the same body image.
   */
  private static byte girlVariant = 0;

  // Extra spacing between the lines of the typed tip text.
  private static byte lineGap = 2;
  private static int tipCharIndex = 0;
  private static int tipLine = 0;
  private static int tipCursorX = 0;
  /**
   * Typing state: 0 waiting (idle or page full), 1 clear the box on the next call, 2 typing, 3
   * text finished.
   */
  private static byte tipState = 0;
  /**
   * Colours picked by the digit after a '$' in the tip text; tipColorIndex -1 means the default
   * colour.
   */
  private static final int[] tipColors = new int[] {0, 16711680, 16777215, 65280, 255};
  private static byte tipColorIndex = -1;
  /**
   * Off-screen image holding the tip box and its typed text, created by initTipBox only when
   * absent and dropped by resetTip(true).
   */
  private static Image tipBoxImage = null;
  private static Image teachButtonImage = null;
  /**
   * Set by initTipBox. paintTankShop also writes tipBoxWidth and tipBoxHeight (180 and 70) every
   * frame, so while the tank shop is shown typeTipText wraps at 150 pixels and paintTipBox places
   * its prompt from those values.
   */
  private static int tipBoxX;
  private static int tipBoxY;
  private static int tipBoxWidth;
  private static int tipBoxHeight;
  /**
   * Lines of the about page, filled in the static initialiser and drawn by paintBackground.
   */
  private static String[] aboutLines;

  static {
    // Drawn one per 20-pixel row from y 60; the empty strings leave blank rows.
    aboutLines = new String[] {"\u6e38\u620f\u540d\u79f0", "\u673a\u68b0\u90e8\u961f", "\u75af\u72c2\u5766\u514b", "",
      "\u7248\u672c\u53f7", "1.0.0", "",
      "示范游戏工作室",
      "\u8bda\u610f\u5236\u4f5c"};
    String[] shopIntroLines = {"\u5766\u514b\u4ed3\u5e93\uff1a\u514b\u91cc\u5c3c\u6b27\u661f\u7403\u7684\u6b66\u5668\u6574\u5907\u5e93\uff0c\u6d53\u7f29\u4e86\u5b87\u5b99\u8054\u76df\u5b9e\u9a8c\u5ba4\u4e2d\u6700\u5148\u8fdb\u7684\u519b\u4e8b\u79d1\u6280\u3002\u5728\u8fd9\u91cc\u53ef\u4ee5\u591f\u4e70\u66f4\u5f3a\u529b\u7684\u5766\u514b\uff0c\u589e\u5f3a\u81ea\u5df1\u7684\u6218\u6597\u5b9e\u529b\u3002",
      "\u5151\u6362\u91d1\u5e01\uff1a\u514b\u91cc\u5c3c\u6b27\u661f\u7403\u5b87\u5b99\u901a\u5151\u94f6\u884c\u3002\u8d2d\u4e70\u5766\u514b\u6216\u8005\u6280\u80fd\u5361\u91d1\u94b1\u4e0d\u591f\u65f6\uff0c\u5feb\u901f\u5145\u503c\u5373\u53ef\u83b7\u5f97\u5927\u91cf\u91d1\u94b1\u3002",
      "\u5766\u514b\u6574\u5907\uff1a\u5728\u8fd9\u91cc\uff0c\u53ef\u4ee5\u901a\u8fc7\u8d2d\u4e70\u7eb3\u7c73\u6280\u80fd\u82af\u7247\uff0c\u8ba9\u76ee\u524d\u62e5\u6709\u7684\u5766\u514b\u53d8\u7684\u66f4\u52a0\u5f3a\u529b\u3002\u76f8\u540c\u529f\u80fd\u7684\u7eb3\u7c73\u6280\u80fd\u82af\u7247\u4e0d\u80fd\u91cd\u590d\u88c5\u5907\u54e6\u3002",
      "\u5f00\u59cb\u6e38\u620f\uff1a\u9009\u597d\u4f60\u5fc3\u7231\u7684\u5ea7\u9a7e\u4e86\u4e48\uff1f\u90a3\u4e48\uff0c\u6211\u7684\u82f1\u96c4\uff0c\u8ba9\u6211\u4eec\u5f00\u59cb\u6218\u6597\u5427\uff0c\u5730\u7403\u7684\u547d\u8fd0\u638c\u63e1\u5728\u4f60\u7684\u624b\u91cc\u54e6\u3002"};
    String[] statLabels = {"\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u901f\u5ea6", "\u66b4\u51fb"};
  }

  /**
   * Runs for the state in GameCanvas.getState(): loads what that screen needs, usually only when
   * the field is null, and paints its fixed parts into backBuffer. Most cases also call
   * Tutorial.loadAssets with the same number that the screen's paint passes to Tutorial.paint, so
   * both sides agree on which tutorial page is shown.
   */
  public static void loadScreen() {
    Graphics g;
    switch (GameCanvas.getState()) {
      case 4:
        // After the first game the cursor opens on entry 1, the entry the update skips while
        // firstGame is set.
        if (!GameCanvas.firstGame) {
          selectedIndex = 1;
        }

        // Makes the next updateMainMenu start the music once for this visit.
        screenMode = -1;

        if (storyBgImage == null) {
          storyBgImage = GameUtils.loadImage("/ui/bg_story0.png");
        }
        if (strMainImage == null) {
          strMainImage = GameUtils.loadImage("/ui/str_main.png");
          arrowsImage = GameUtils.loadImage("/ui/zuoyoujian-1.png");
          mainImage = GameUtils.loadImage("/ui/main.png");
        }

        // The main menu's background is a single full-screen picture rather than the usual frame.
        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        g.drawImage(mainImage, 0, 0, 0);
        break;
      case 5:
        // Coming back from the pause screen, whose loadScreen case is 24, the map layers are
        // rebuilt before the battle background is drawn again.
        if (GameCanvas.getPreviousState() == 24) {
          MapLoader.initLayers();
        }
        BattleScreen.loadImages();
        BattleScreen.drawBackground();
        break;
      case 8:
        if (ziPaimingImage == null) {
          ziPaimingImage = GameUtils.loadImage("/ui/zi_paiming.png");
        }

        if (ziFenshuImage == null) {
          ziFenshuImage = GameUtils.loadImage("/ui/zi_fenshu.png");
        }

        if (ziWanjiaImage == null) {
          ziWanjiaImage = GameUtils.loadImage("/ui/zi_wanjia.png");
        }

        // The list itself is drawn into backBuffer later by drawRankingList once updateRanking's
        // wait ends.
        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        drawTitleBar(g, 10);
        break;
      case 10:
        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        break;
      case 15:
        // These images are reloaded on every entry, without null checks, and released again when
        // the state is left.
        hongduihaoImage = GameUtils.loadImage("/ui/hongduihao.png");
        starLargeSolid = GameUtils.loadImage("/ui/star_large_solid.png");
        starLargeHollow = GameUtils.loadImage("/ui/star_large_hollow.png");
        lvduihaoImage = GameUtils.loadImage("/ui/lvduihao.png");
        zi3Image = GameUtils.loadImage("/ui/zi3.png");
        digitImage2 = GameUtils.loadImage("/ui/shuzi2.png");
        ziXinjiluImage = GameUtils.loadImage("/ui/zi_xinjilu.png");

        // The second argument is true in every call here; the first matches the number
        // paintSettlement passes to Tutorial.paint.
        Tutorial.loadAssets((byte) 10, true);

        // The settlement is also redrawn by paintSettlement on every frame, so this first draw
        // only fills backBuffer before the first paint.
        drawSettlement();
        break;
      case 17: {
        if (beijingImage == null) {
          beijingImage = GameUtils.loadImage("/ui/beijing_1.png");
        }

        if (uitankImage == null) {
          uitankImage = GameUtils.loadImage("/ui/uitank.png");
        }

        Tutorial.loadAssets((byte) 1, true);

        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        drawTitleBar(g, 0);

        // Centres the 216-pixel box; on a 240-pixel-wide screen x is 12, and the three badges
        // below sit at x, x + 70 and x + 140.
        int x = GameUtils.screenWidth - 216 >> 1;
        drawCornerBox(g, x, 57, 216, 115);

        drawShadowBox(g, 10, 230, 222, 50);

        for (int i = 0; i < 3; i++) {
          g.drawImage(beijingImage, 30 + i * 65, 165, 0);
        }

        for (int i = 0; i < 3; i++) {
          drawBadgeSegment(g, i, x + i * 70, 67);
        }

        // uitank.png is read as ten equal cells; the three calls cut cells 0, 1 and 2 and place
        // them 65 pixels apart over the three backgrounds.
        GameUtils.drawImageRegion(g, 0, 0, uitankImage.getWidth() / 10, uitankImage.getHeight(), 45, 185, uitankImage);
        GameUtils.drawImageRegion(g, uitankImage.getWidth() / 10, 0, uitankImage.getWidth() / 10, uitankImage.getHeight(), 110, 185, uitankImage);
        GameUtils.drawImageRegion(g, uitankImage.getWidth() / 10 << 1, 0, uitankImage.getWidth() / 10, uitankImage.getHeight(), 175, 185, uitankImage);

        // The description panel is part of the background, so the update repaints it each time the
        // cursor moves.
        drawTankDescription();
        break;
      }
      case 18:
        sceneButtonBg = GameUtils.loadImage("/ui/bg_sceneButton.png");
        sceneImage = GameUtils.loadImage("/ui/scene.png");
        sceneNamesImage = GameUtils.loadImage("/ui/sceneNames.png");
        lockImage = GameUtils.loadImage("/ui/bantou2.png");
        lockIconImage = GameUtils.loadImage("/ui/tubiao_suo.png");

        if (jiao1Image == null) {
          jiao1Image = GameUtils.loadImage("/ui/jiao_1.png");
          jiao2Image = GameUtils.loadImage("/ui/jiao_2.png");
        }

        Tutorial.loadAssets((byte) 2, true);

        // Outside tutorial phase 2 the variant is chosen again on every entry, and the second test
        // overrides the first once chapter 3 is open.
        if (Tutorial.getPhase() != 2) {
          if (GameCanvas.sceneState[1] >= 0) {
            girlVariant = (byte) GameUtils.randomBelow(2);
          }
          if (GameCanvas.sceneState[3] >= 0) {
            girlVariant = (byte) GameUtils.randomBelow(3);
          }
          switch (girlVariant) {
            case 0:
            case 1:
            case 2:
              Tutorial.girlImage = GameUtils.loadImage("/ui/girlBody1.png");
              break;
            default:
              break;
          }
        }

        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        drawTitleBar(g, 1);

        // Resting arrows painted into the background: at the bottom as is and at the top flipped,
        // sized from jiao1Image. paintSceneSelect draws jiao1Image over the same two spots on a
        // move.
        g.drawImage(jiao2Image, 102, 282, 0);
        GameUtils.drawTransformedRegion(g, jiao2Image, 0, 0, jiao1Image.getWidth(), jiao1Image.getHeight(), 102, 31, GameUtils.flipY);

        // The chapter counter restarts at 0, the same slot the reset selectedIndex points at.
        GameCanvas.selectedChapter = 0;
        break;
      case 19:
        missionButtonBg = GameUtils.loadImage("/ui/bg_missionButton.png");
        // The mission picker loads lock.png into the same field the chapter picker filled from
        // another file.
        lockImage = GameUtils.loadImage("/ui/lock.png");
        numMissionImage = GameUtils.loadImage("/ui/num_mission.png");

        starSmallSolid = GameUtils.loadImage("/ui/star_small_solid.png");
        starSmallHollow = GameUtils.loadImage("/ui/star_small_hollow.png");

        if (jiao1Image == null) {
          jiao1Image = GameUtils.loadImage("/ui/jiao_1.png");
          jiao2Image = GameUtils.loadImage("/ui/jiao_2.png");
        }

        Tutorial.loadAssets((byte) 3, true);

        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        drawTitleBar(g, 2);

        g.drawImage(jiao2Image, 102, 282, 0);
        GameUtils.drawTransformedRegion(g, jiao2Image, 0, 0, jiao1Image.getWidth(), jiao1Image.getHeight(), 102, 31, GameUtils.flipY);

        // The mission counter restarts at the first mission, matching the zeroed selectedIndex.
        GameCanvas.selectedMission = 0;
        break;
      case 20:
        if (propertyBackImage == null) {
          propertyBackImage = GameUtils.loadImage("/ui/property_back.png");
        }

        if (jiao3Image == null) {
          jiao3Image = GameUtils.loadImage("/ui/jiao_3.png");
        }
        if (propertyFrontImage == null) {
          propertyFrontImage = GameUtils.loadImage("/ui/property_front.png");
        }

        if (ziJinbiImage == null) {
          ziJinbiImage = GameUtils.loadImage("/ui/zi_jinbi.png");
        }

        if (ziJiageImage == null) {
          ziJiageImage = GameUtils.loadImage("/ui/zi_jiage.png");
        }

        if (uitankImage == null) {
          uitankImage = GameUtils.loadImage("/ui/uitank.png");
        }

        if (ziChuzhanImage == null) {
          ziChuzhanImage = GameUtils.loadImage("/ui/zi_chuzhan.png");
        }

        if (ziGoumaiImage == null) {
          ziGoumaiImage = GameUtils.loadImage("/ui/zi_goumai.png");
        }

        if (lockUiImage == null) {
          lockUiImage = GameUtils.loadImage("/ui/lockUI.png");
        }

        if (digitImage == null) {
          digitImage = GameUtils.loadImage("/ui/shuzi2.png");
        }

        if (ziJsImage == null) {
          ziJsImage = GameUtils.loadImage("/ui/zi_js.png");
        }

        if (ziCgImage == null) {
          ziCgImage = GameUtils.loadImage("/ui/zi_cg.png");
        }

        if (yesnoButtonBg == null) {
          yesnoButtonBg = GameUtils.loadImage("/ui/bg_yesnoButton.png");
        }

        if (ziYesnoImage == null) {
          ziYesnoImage = GameUtils.loadImage("/ui/zi_yesno.png");
        }

        if (ziNogoldImage == null) {
          ziNogoldImage = GameUtils.loadImage("/ui/zi_nogold.png");
        }

        if (lockImage == null) {
          lockImage = GameUtils.loadImage("/ui/lock.png");
        }

        if (ziUnlockImage == null) {
          ziUnlockImage = GameUtils.loadImage("/ui/zi_unlock.png");
        }

        if (ziYesnoLargeImage == null) {
          ziYesnoLargeImage = GameUtils.loadImage("/ui/zi_yesno_large.png");
        }
        if (ziDoneImage == null) {
          ziDoneImage = GameUtils.loadImage("/ui/zi_done.png");
        }

        Tutorial.loadAssets((byte) 6, true);

        // Only the frame, panels and title are fixed here; paintTankShop draws everything that
        // depends on the cursor.
        drawTankShopBase();
        break;
      case 21:
        if (uitankImage == null) {
          uitankImage = GameUtils.loadImage("/ui/uitank.png");
        }

        if (ziJinbiImage == null) {
          ziJinbiImage = GameUtils.loadImage("/ui/zi_jinbi.png");
        }

        if (digitImage == null) {
          digitImage = GameUtils.loadImage("/ui/shuzi2.png");
        }

        if (passiveIconImage == null) {
          passiveIconImage = GameUtils.loadImage("/ui/passiveIcon.png");
        }

        if (ziJinengImage == null) {
          ziJinengImage = GameUtils.loadImage("/ui/zi_jineng.png");
        }

        if (yesnoButtonBg == null) {
          yesnoButtonBg = GameUtils.loadImage("/ui/bg_yesnoButton.png");
        }

        if (ziYesnoImage == null) {
          ziYesnoImage = GameUtils.loadImage("/ui/zi_yesno.png");
        }

        if (ziNogoldImage == null) {
          ziNogoldImage = GameUtils.loadImage("/ui/zi_nogold.png");
        }

        if (wrongImage == null) {
          wrongImage = GameUtils.loadImage("/ui/wrong.png");
        }

        if (ziEquipImage == null) {
          ziEquipImage = GameUtils.loadImage("/ui/zi_equip.png");
        }

        if (ziYesnoLargeImage == null) {
          ziYesnoLargeImage = GameUtils.loadImage("/ui/zi_yesno_large.png");
        }

        if (ziGoumaiImage == null) {
          ziGoumaiImage = GameUtils.loadImage("/ui/zi_goumai.png");
        }

        if (ziJsImage == null) {
          ziJsImage = GameUtils.loadImage("/ui/zi_js.png");
        }

        if (ziCgImage == null) {
          ziCgImage = GameUtils.loadImage("/ui/zi_cg.png");
        }

        Tutorial.loadAssets((byte) 8, true);

        drawPurchased();
        break;
      case 22:
        drawMissionInfo();
        break;
      case 24:
        if (strMainImage == null) {
          strMainImage = GameUtils.loadImage("/ui/str_main.png");
        }

        drawPauseBackground();
        break;
      case 28:
        choujiangBg2 = GameUtils.loadImage("/ui/bg_choujiang2.png");
        choujiangBg1 = GameUtils.loadImage("/ui/bg_choujiang1.png");
        choujiangIcon1 = GameUtils.loadImage("/ui/tubiao_choujiang1.png");
        choujiangIcon2 = GameUtils.loadImage("/ui/tubiao_choujiang2.png");
        digitImage2 = GameUtils.loadImage("/ui/shuzi2.png");
        ziMeiyuanImage = GameUtils.loadImage("/ui/zi_meiyuan.png");

        Tutorial.loadAssets((byte) 11, true);

        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        drawTitleBar(g, 7);

        drawGridBackground(g, 20, 50);
        break;
      case 31:
        if (storyBgImage == null) {
          storyBgImage = GameUtils.loadImage("/ui/bg_story0.png");
        }
        Tutorial.loadAssets((byte) 0, true);
        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        break;
      case 32: {
        if (titles3Image == null) {
          titles3Image = GameUtils.loadImage("/ui/titles3.png");
        }

        if (tankNormalImage == null) {
          // The portrait follows the hero, for example hero index 2 loads "/ui/tankNormal_2.png".
          tankNormalImage = GameUtils.loadImage("/ui/tankNormal_" + HeroTank.getHeroIndex() + ".png");
        }
        Tutorial.loadAssets((byte) 5, true);
        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        drawTitleBar(g, 3);

        g.drawImage(tankNormalImage, 10, 60, 0);

        GameUtils.setTextColors(16776960, -1);
        GameUtils.drawText(g,
                "\u540d\u79f0:" + tankNames[GameCanvas.getTankType(HeroTank.getHeroIndex())],
                140, 70, 0);

        GameUtils.drawText(g, "\u6d3e\u7cfb:", 140, 110, 0);
        drawBadgeSegment(g, HeroTank.levelOf(HeroTank.getHeroIndex()), 175, 90);

        // titles3.png is cut into four equal rows, one per button. The buttons form a 2x2 grid:
        // rows 0 and 1 at y 200 and rows 2 and 3 at y 248, with the second column starting one
        // button width right.
        int labelWidth = titles3Image.getWidth();
        int labelHeight = titles3Image.getHeight() >> 2;

        int buttonWidth = selectButtonBg.getWidth();

        g.drawImage(selectButtonBg, 10, 200, 0);
        GameUtils.drawImageRegion(g, 0, 0, labelWidth, labelHeight, 30, 206, titles3Image);

        g.drawImage(selectButtonBg, buttonWidth + 10, 200, 0);
        GameUtils.drawImageRegion(g, 0, labelHeight, labelWidth, labelHeight, buttonWidth + 10
                + 20, 206, titles3Image);

        g.drawImage(selectButtonBg, 10, 248, 0);
        // Counting back two rows from the bottom gives row 2 when the image height is a multiple
        // of four; the last button likewise uses the bottom row.
        GameUtils.drawImageRegion(g, 0, titles3Image.getHeight() - (labelHeight << 1),
                labelWidth, labelHeight, 30, 254, titles3Image);

        g.drawImage(selectButtonBg, buttonWidth + 10, 248, 0);
        GameUtils.drawImageRegion(g, 0, titles3Image.getHeight() - labelHeight, labelWidth, labelHeight,
                buttonWidth + 10 + 20, 254, titles3Image);

        // The portrait is already in backBuffer, so the image is dropped straight away.
        tankNormalImage = null;
        break;
      }
      case 33:
        loadGiftImages();

        GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
        drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        drawShadowBox(g, 10, 210, GameUtils.screenWidth - 20, 70);
        drawTitleBar(g, 6);
        // Resting side arrows for the gift pages, rotated one way on the left at x 30 and the
        // other way on the right at x 200.
        GameUtils.drawTransformedRegion(g, jiao2Image, 0, 0, jiao1Image.getWidth(), jiao1Image.getHeight(), 30, 108, GameUtils.rotate90);
        GameUtils.drawTransformedRegion(g, jiao2Image, 0, 0, jiao1Image.getWidth(), jiao1Image.getHeight(), 200, 108, GameUtils.rotate270);
        // The page text starts unscrolled on every entry.
        textScroll = 0;
        break;
      default:
        break;
    }
  }

  /**
   * Runs on a change of state and works on GameCanvas.getPreviousState(). The shared cursor fields
   * are zeroed first, so a value a loadScreen case sets for the new screen survives only if that
   * case runs after this method.
   */
  public static void releaseScreen() {
    selectedIndex = 0;
    subSelectedIndex = 0;
    subState = 0;
    boughtTank = 0;

    textScroll = 0;

    switch (GameCanvas.getPreviousState()) {
      case 4:
        // Moving from the main menu to state 8 or 10 keeps the menu images and both GameCanvas
        // caches, so the way back needs no reload; any other exit drops them.
        if (GameCanvas.getState() == 8 || GameCanvas.getState() == 10) {
          return;
        }

        strMainImage = null;
        mainImage = null;

        GameCanvas.imageCache.clear();
        GameCanvas.soundCache.clear();
        break;
      case 8:
        ziPaimingImage = null;
        ziFenshuImage = null;
        ziWanjiaImage = null;
        break;
      case 15:
        hongduihaoImage = null;
        starLargeSolid = null;
        lvduihaoImage = null;
        zi3Image = null;
        digitImage2 = null;
        starLargeHollow = null;
        ziXinjiluImage = null;
        break;
      case 17:
        beijingImage = null;
        uitankImage = null;
        break;
      case 18:
        sceneButtonBg = null;
        sceneImage = null;
        sceneNamesImage = null;
        lockImage = null;
        jiao1Image = null;
        jiao2Image = null;
        Tutorial.girlImage = null;
        break;
      case 19:
        missionButtonBg = null;
        starSmallSolid = null;
        starSmallHollow = null;
        lockImage = null;
        break;
      case 20:
        propertyBackImage = null;
        propertyFrontImage = null;
        ziJinbiImage = null;
        ziJiageImage = null;
        uitankImage = null;
        ziChuzhanImage = null;
        ziGoumaiImage = null;
        ziJsImage = null;
        ziCgImage = null;
        lockUiImage = null;
        digitImage = null;
        ziYesnoLargeImage = null;
        lockImage = null;
        ziUnlockImage = null;
        ziDoneImage = null;
        // Leaving the tank shop resets the strip scroll together with its pixel shift so the two
        // stay in step.
        scrollOffset = 0;
        scrollPage = 0;
        break;
      case 21:
        tankNormalImage = null;
        ziJinbiImage = null;
        digitImage = null;
        ziJinengImage = null;
        passiveIconImage = null;
        // These assignments clear images that are also loaded by the tank shop; both screens
        // reload them when null.
        ziJinbiImage = null;
        passiveIconImage = null;
        ziJinengImage = null;
        wrongImage = null;
        ziYesnoLargeImage = null;
        ziGoumaiImage = null;
        ziEquipImage = null;
        break;
      case 24:
        strMainImage = null;
        break;
      case 28:
        choujiangBg2 = null;
        choujiangBg1 = null;
        choujiangIcon1 = null;
        choujiangIcon2 = null;
        digitImage2 = null;
        ziMeiyuanImage = null;
        break;
      case 32:
        titles3Image = null;
        tankNormalImage = null;
        break;
      case 33:
        for (int i = 0; i < giftImages.length; i++) {
          giftImages[i] = null;
        }
        zi8Image = null;
        messageSelectedImage = null;
        messageUnselectImage = null;
        break;
      default:
        break;
    }
    // Asks the VM to collect the images just dropped before the next screen loads its own.
    System.gc();
  }

  /**
   * Each group is guarded by a null test, so repeated calls only load what is missing; none of
   * these images is cleared by releaseScreen, so they stay for the whole run.
   */
  public static void loadCommonImages() {
    if (backBuffer == null) {
      backBuffer = Image.createImage(GameUtils.screenWidth, GameUtils.screenHeight);
    }

    if (selectButtonBg == null) {
      selectButtonBg = GameUtils.loadImage("/ui/bg_selectButton.png");
    }

    if (anniu1Image == null) {
      anniu1Image = GameUtils.loadImage("/ui/anniu_1.png");
      anniu2Image = GameUtils.loadImage("/ui/anniu_2.png");
      zi2Image = GameUtils.loadImage("/ui/zi_2.png");
    }

    // Only cornerGreen is tested, so the four corner images are loaded together or not at all.
    if (cornerGreen == null) {
      cornerGreen = GameUtils.loadImage("/ui/cornerGreen.png");
      cornerRed = GameUtils.loadImage("/ui/cornerRed.png");
      cornerBlack = GameUtils.loadImage("/ui/cornerBlack.png");
      cornerGray = GameUtils.loadImage("/ui/cornerGray.png");
    }

    if (titles1 == null) {
      titles1 = GameUtils.loadImage("/ui/titles1.png");
    }

    if (markImage == null) {
      markImage = GameUtils.loadImage("/ui/mark.png");
    }

    if (groupImage == null) {
      groupImage = GameUtils.loadImage("/ui/group.png");
    }

    if (group1Image == null) {
      group1Image = GameUtils.loadImage("/ui/group1.png");
    }

    if (ziYesnoImage == null) {
      ziYesnoImage = GameUtils.loadImage("/ui/zi_yesno.png");
    }

    if (yesnoButtonBg == null) {
      yesnoButtonBg = GameUtils.loadImage("/ui/bg_yesnoButton.png");
    }

    if (ziNogoldImage == null) {
      ziNogoldImage = GameUtils.loadImage("/ui/zi_nogold.png");
    }
  }

  public static void paintCommentary(Graphics g) {
    // The intro screen is the background plus the tutorial overlay with page 0.
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    Tutorial.paint(g, (byte) 0);
  }

  public static void updateCommentary() {
    // All input on this screen is handled by the tutorial's intro step.
    if (Tutorial.updateIntro()) {
      return;
    }
  }

  public static void paintMainMenu(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    // In normal mode the label of the highlighted entry (row selectedIndex of the seven) is
    // centred 27 pixels above the bottom edge, with the two arrows beside it.
    if (screenMode == 1) {
      GameUtils.drawTransformedRegion(g, strMainImage,
            0, selectedIndex * (strMainImage.getHeight() / 7),
            strMainImage.getWidth(), strMainImage.getHeight() / 7, GameUtils.screenWidth - strMainImage.getWidth() >> 1,
            GameUtils.screenHeight - 27, 0);
      // animationFrame % 3 moves the left arrow 0 to 2 pixels left and the mirrored right arrow
      // the same amount right, so they pulse outward.
      g.drawImage(arrowsImage, 20 - GameCanvas.animationFrame % 3, GameUtils.screenHeight - 35, 0);
      GameUtils.drawTransformedRegion(g, arrowsImage, 0, 0,
            arrowsImage.getWidth(), arrowsImage.getHeight(), 190 + GameCanvas.animationFrame % 3, GameUtils.screenHeight - 35, GameUtils.flipX);
    }

    // subState 1 is the new-game confirmation: two option buttons 69 pixels apart, with the
    // pulsing border following subSelectedIndex.
    if (subState == 1) {
      int y = (GameUtils.screenHeight >> 1) - 15;
      drawShadowBox(g, (GameUtils.screenWidth >> 1) - 100, (GameUtils.screenHeight >> 1) - 62, 200, 90);
      g.setColor(-1);
      GameUtils.drawText(g, "\u662f\u5426\u5f00\u542f\u65b0\u6218\u5f79", GameUtils.screenWidth >> 1, y - 30, Graphics.TOP | Graphics.HCENTER);

      drawOptionButton(g, "\u662f", (GameUtils.screenWidth >> 1) - 50, y, 31, 24, 0, -1);
      drawOptionButton(g, "\u5426", (GameUtils.screenWidth >> 1) - 50 + 69, y, 31, 24, 0, -1);
      drawPulseBorder(g, (GameUtils.screenWidth >> 1) - 50 + subSelectedIndex * 69, y, 30, 22);
    }
  }

  public static void updateMainMenu() {
    switch (screenMode) {
      case -1:
        // The first tick after the menu is entered starts music 0 and leaves screenMode at 1, so
        // later ticks do not restart it.
        GameCanvas.soundPlayer.musicId = 0;
        GameCanvas.soundPlayer.play(GameCanvas.soundPlayer.musicId, -1);
        screenMode = 1;
        break;
      default:
        break;
    }

    if (screenMode == 1) {
      switch (subState) {
        case 0:
          // Stepping back skips entry 1 while firstGame is set and wraps from 0 to 6; for example
          // from 2 the cursor lands on 0, and from 0 on 6.
          if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
            // "Continue" is skipped while no game has been started yet
            if (--selectedIndex == 1 && GameCanvas.firstGame) {
              selectedIndex--;
            }
            selectedIndex = selectedIndex < 0 ? 6 : selectedIndex;
          } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
            // Stepping forward skips entry 1 the same way and wraps with modulo 7: from 0 the
            // cursor goes to 2 while firstGame is set, and 6 wraps to 0.
            if (++selectedIndex == 1 && GameCanvas.firstGame) {
              selectedIndex++;
            }
            selectedIndex %= 7;
          } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
            switch (selectedIndex) {
              case 0:
                // With a save in progress the first entry asks before resetting, preselecting the
                // right button; otherwise a first game goes to the intro (state 31) in tutorial
                // phase 0 and to the tank chooser (state 17) after it.
                if (!GameCanvas.firstGame) {
                  subState = 1;
                  subSelectedIndex = 1;
                } else if (Tutorial.getPhase() == 0) {
                  GameCanvas.changeState((byte) 31);
                } else {
                  GameCanvas.changeState((byte) 17);
                }
                break;
              case 1:
                GameCanvas.changeState((byte) 18);
                break;
              case 2:
                GameCanvas.changeState((byte) 8);
                break;
              case 3:
                GameCanvas.changeState((byte) 9);
                break;
              case 4:
                GameCanvas.changeState((byte) 10);
                break;
              case 5:
                GameCanvas.changeState((byte) 11);
                break;
              case 6:
                GameCanvas.changeState((byte) 12);
                break;
              default:
                break;
            }
          }
          break;
        case 1:
          if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
            subSelectedIndex = 0;
          } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
            subSelectedIndex = 1;
          } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
            if (subSelectedIndex == 0) {
              // Only the left button starts over: the game is reset and the same phase test as
              // above picks the next state.
              GameCanvas.resetGame();
              if (Tutorial.getPhase() == 0) {
                GameCanvas.changeState((byte) 31);
              } else {
                GameCanvas.changeState((byte) 17);
              }
            }
            // Any confirm closes the dialog, whichever button was chosen.
            subState = 0;
            subSelectedIndex = 0;
          } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
            subState = 0;
          }
          break;
        default:
          break;
      }
    }
  }

  public static void paintBackground(Graphics g) {
    // The about page draws its frame directly rather than through backBuffer.
    drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    GameUtils.setTextColors(16776960, -1);
    for (int i = 0; i < aboutLines.length; i++) {
      GameUtils.drawText(g, aboutLines[i], GameUtils.screenWidth >> 1, 60 + i * 20, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * Two tabs, chosen by subSelectedIndex: tab 0 scrolls the introduction text, tab 1 scrolls the
   * control list.
   */
  public static void paintHelp(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    GameUtils.setTextColors(16776960, -1);
    g.setColor(-1);
    g.drawString("\u6e38\u620f\u5e2e\u52a9", GameUtils.screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);

    GameUtils.setTextColors(16776960, -1);
    GameUtils.drawText(g, "\u6e38\u620f\u7b80\u4ecb", (GameUtils.screenWidth >> 1) - 66, 72, Graphics.TOP | Graphics.HCENTER);
    GameUtils.drawText(g, "\u64cd\u4f5c\u8bf4\u660e", (GameUtils.screenWidth >> 1) + 66, 72, Graphics.TOP | Graphics.HCENTER);
    // The tab border sits at x 20 for tab 0 and x 152 for tab 1.
    drawPulseBorder(g, 20 + subSelectedIndex * 132, 68, 65, 25);
    GameUtils.setTextColors(16776960, -1);

    if (subSelectedIndex == 0) {
      int width = GameUtils.screenWidth - 40;

      // Assumes 12-pixel characters: a 240-pixel screen gives width 200 and 16 characters per
      // line, so the 292 characters need 19 lines.
      int charsPerLine = width / 12;

      // 292 is the length of the introduction text
      int totalLines = (292 % charsPerLine == 0) ? (292 / charsPerLine) : (292 / charsPerLine + 1);
      // Text scrolls only when it needs more than 9 lines, the 180-pixel window divided by 20.
      // Each paint advances textScroll by one; past totalLines * 20 - 160 it restarts at -20 so
      // the text comes back in from below, for example after 220 frames with 19 lines.
      if (totalLines > 9) {
        if (textScroll++ > totalLines * 20 - 180 + 20) {
          textScroll = -20;
        }
      } else {
        textScroll = 0;
      }
      // Restricts drawing to the 180-pixel-high text window starting at y 100; the full-screen
      // clip is restored afterwards so later drawing is not cut.
      g.setClip(20, 100, width, 180);
      String[] texts = GameUtils.wrapText("\u4e16\u754c\u9884\u8a002012\u662f\u5730\u7403\u6bc1\u706d\u4e4b\u65e5,\u4f46\u4eba\u4eec\u8fce\u6765\u7684\u4e0d\u662f\u6bc1\u5929\u706d\u5730\u7684\u5929\u707e,\u800c\u662f\u4ece\u9065\u8fdc\u7684\u514b\u91cc\u5c3c\u6b27\u661f\u7403\u6765\u5230\u5730\u7403\u7684\u90aa\u6076\u9ad8\u7ea7\u5916\u661f\u751f\u7269\u2014\u8428\u6885\u6d1b\u65cf,\u539f\u6765\u8fd9\u4e2a\u6c11\u65cf\u5929\u6027\u6b8b\u66b4\u597d\u6218,\u88ab\u5176\u5b83\u4e09\u5927\u79cd\u65cf\u8054\u5408\u538b\u5236,\u4ee5\u81f3\u9003\u4ea1\u81f3\u6b64,\u90aa\u6076\u7684\u8428\u6885\u6d1b\u65cf\u4eba\u5c06\u62e5\u6709\u4e30\u5bcc\u8d44\u6e90\u7684\u5730\u7403\u89c6\u4e3a\u5b83\u4eec\u8d56\u4ee5\u751f\u5b58\u91cd\u65b0\u53d1\u5c55\u7684\u65b0\u7684\u5c45\u4f4f\u4e4b\u6240,\u5e76\u5f00\u59cb\u901a\u8fc7\u4ed6\u4eec\u62e5\u6709\u7740\u5927\u89c4\u6a21\u6740\u4f24\u6027\u6b66\u5668\u7684\u6218\u8f66\u6765\u8086\u610f\u4fb5\u5360\u5730\u7403\u7684\u9886\u571f,\u5730\u7403\u4eba\u867d\u7136\u594b\u529b\u62b5\u6297,\u5374\u4e0d\u662f\u5916\u661f\u7269\u79cd\u7684\u5bf9\u624b,\u5c31\u5728\u8fd9\u751f\u6b7b\u5b58\u4ea1\u4e4b\u9645,\u514b\u91cc\u5c3c\u6b27\u661f\u7403\u7684\u5176\u5b83\u4e09\u5927\u79cd\u65cf,\u52e4\u52b3\u5584\u6218\u7684\u5df4\u8499\u7279\u65cf,\u5d07\u5c1a\u81ea\u7531\u548c\u5e73\u7684\u7d22\u62c9\u5766\u65cf,\u4ee5\u53ca\u62e5\u6709\u65e0\u9650\u667a\u6167\u7684\u6770\u8bfa\u4e01\u65cf\u8ffd\u8e2a\u81f3\u6b64,\u4e3a\u4e86\u4eba\u7c7b\u7684\u548c\u5e73,\u4e09\u5927\u79cd\u65cf\u51b3\u5b9a\u8054\u5408\u4eba\u7c7b,\u4e0e\u8428\u6885\u6d1b\u65cf\u5728\u5730\u7403\u7684\u6218\u573a\u5c55\u5f00\u4e86\u4f60\u6b7b\u6211\u6d3b\u7684\u6597\u4e89\u2026\u2026",
                                           width, 0);
      for (int i = 0; i < texts.length; i++) {
        GameUtils.drawText(g, texts[i], 20, 100 + i * 12 - textScroll, Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
      return;
    }

    // The control list scrolls one pixel per paint, always, and restarts at 0 once textScroll
    // passes 24 entries times 12 pixels, that is 288.
    int x = (GameUtils.screenWidth >> 1) - 85;
    g.setClip(x, 100, 370, 180);
    for (int i = 0; i < helpControls.length; i++) {
      GameUtils.drawText(g, helpControls[i], x, 100 + i * 12 - textScroll, Graphics.TOP | Graphics.LEFT);
    }
    textScroll = (++textScroll > helpControls.length * 12) ? 0 : textScroll;
    g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
  }

  public static void updateHelp() {
    // The tab index stays between 0 and 1, and a tab change restarts its scrolling from the top.
    if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
      if (subSelectedIndex > 0) {
        --subSelectedIndex;
        textScroll = 0;
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
      if (subSelectedIndex <= 0) {
        ++subSelectedIndex;
        textScroll = 0;
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
      // Back returns to whichever state opened the help; setting screenMode 1 keeps the main menu
      // from restarting its music.
      GameCanvas.changeState(GameCanvas.getPreviousState());
      subSelectedIndex = 0;
      textScroll = 0;
      screenMode = 1;
    }
  }

  public static void paintTankSelect(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    // The cursor frame moves 64 pixels per tank, starting 100 pixels left of centre.
    drawPulseBorder(g, (GameUtils.screenWidth >> 1) - 100 + (selectedIndex << 6), (GameUtils.screenHeight >> 1) - 92, 69, 90);
    GameUtils.setTextColors(-1, 16776960);

    // While subState is 1 a save notice covers the middle of the screen.
    if (subState == 1) {
      drawShadowBox(g, GameUtils.screenWidth - 200 >> 1, GameUtils.screenHeight - 100 >> 1, 200, 100);
      GameUtils.drawText(g, "\u5b58\u6863\u4e2d......", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 12 >> 1, Graphics.TOP | Graphics.HCENTER);
    }
    Tutorial.paint(g, (byte) 1);
  }

  public static void updateTankSelect() {
    // A tutorial step that returns true takes the whole tick, so no menu input is read.
    if (Tutorial.updateDeploy()) {
      return;
    }

    switch (subState) {
      case 0:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          // The cursor wraps over the three tanks; the description panel is in backBuffer, so it
          // is repainted from the start for the new tank.
          selectedIndex = (--selectedIndex < 0) ? 2 : selectedIndex;
          textScroll = 0;
          drawTankDescription();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          selectedIndex = (++selectedIndex > 2) ? 0 : selectedIndex;
          textScroll = 0;
          drawTankDescription();
        } else if (KeyFlags.isPressed(KeyFlags.keyBit5) || KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)) {
          // Confirm makes the chosen tank the hero, marks the game as started and saves before the
          // tutorial step is reset; this branch does not change state itself.
          HeroTank.setHeroIndex(GameCanvas.getTankType(selectedIndex));
          GameCanvas.selectTank(selectedIndex);
          GameCanvas.firstGame = false;
          GameCanvas.saveGame();
          Tutorial.resetStep(0, 2);
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          GameCanvas.changeState((byte) 4);
        }
        break;
      case 1:
        // The save wait counts six ticks (the counter is pre-incremented and tested against 5)
        // before moving to the chapter picker and clearing both counters for the next wait.
        System.out.println("loadDataCount: " + GameCanvas.loadDataCount);
        if (++GameCanvas.loadDataCount > 5) {
          GameCanvas.changeState((byte) 18);
          GameCanvas.loadDataCount = 0;
          GameCanvas.loadTicks = 0;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Paints the current tank's text into the 212 x 40 panel of backBuffer at y 235. textScroll only
   * advances when this runs, which is on entry and on each cursor move, and the update sets it to
   * 0 just before.
   */
  private static void drawTankDescription() {
    Graphics g = backBuffer.getGraphics();
    currentText = tankDescriptions[selectedIndex];

    g.setColor(4472895);
    g.setFont(GameUtils.font);
    g.fillRect(15, 235, 212, 40);

    // Estimates lines at 17 characters each: a 50-character text gives 3 lines, more than the 2
    // that fit in 40 pixels, so it is scrolled.
    int totalLines = (currentText.length() % 17 == 0) ? (currentText.length() / 17)
                                                      : (currentText.length() / 17 + 1);
    if (totalLines > 2) {
      if (textScroll++ > totalLines * 20 - 40 + 20) {
        textScroll = -20;
      }
    } else {
      textScroll = 0;
    }

    g.setClip(15, 235, 215, 40);

    GameUtils.setTextColors(-1, -1);

    String[] texts = GameUtils.wrapText(currentText, 204, 0);

    for (int i = 0; i < texts.length; i++) {
      GameUtils.drawText(g, texts[i], 15, 235 + i * 12 - textScroll, Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
  }

  public static void paintSceneSelect(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    // The two slots show chapters scrollPage and scrollPage + 1; for example page 1 shows picture
    // rows 1 and 2 at y 80 and y 190.
    GameUtils.drawTransformedRegion(g, sceneImage,
            0, scrollPage * sceneImage.getHeight() / 5,
            sceneImage.getWidth(), sceneImage.getHeight() / 5, 83, 80, 0);

    GameUtils.drawTransformedRegion(g, sceneImage,
            0, (scrollPage + 1) * sceneImage.getHeight() / 5,
            sceneImage.getWidth(), sceneImage.getHeight() / 5, 83, 190, 0);

    for (int i = 0; i < 2; i++) {
      g.drawImage(sceneButtonBg, GameUtils.screenWidth >> 1, 67 + i * 110, Graphics.TOP | Graphics.HCENTER);
    }

    int nameShift = 0;

    // When either visible chapter is row 2 (page 1 or page 2) both names move 5 pixels left.
    if (scrollPage == 2 || (scrollPage + 1 == 2)) {
      nameShift = 5;
    }

    GameUtils.drawImageRegion(g,
            0, scrollPage * sceneNamesImage.getHeight() / 5,
            sceneNamesImage.getWidth(), sceneNamesImage.getHeight() / 5,
            108 - nameShift, 148, sceneNamesImage);
    GameUtils.drawImageRegion(g,
            0, (scrollPage + 1) * sceneNamesImage.getHeight() / 5,
            sceneNamesImage.getWidth(), sceneNamesImage.getHeight() / 5,
            108 - nameShift, 259, sceneNamesImage);

    // first scene that is still locked, 0 when all are open
    byte firstLocked = 0;
    for (byte i = 0; i < GameCanvas.sceneState.length; i++) {
      if (GameCanvas.sceneState[i] == -1) {
        firstLocked = i;
        break;
      }
    }

    // firstLocked - 1 is the last open chapter; y 192 is the lower slot and 82 the upper. With
    // only chapter 0 open, page 0 locks the lower slot and other pages lock both. With 0 and 1
    // open, page 1 locks the lower slot and pages 2 and 3 both. With three open, page 2 locks the
    // lower slot and page 3 both. With four open only page 3's lower slot. When firstLocked stays
    // 0 nothing is locked.
    switch (firstLocked - 1) {
      case 0:
        if (scrollPage == 0) {
          g.drawImage(lockImage, 87, 192, 0);
          g.drawImage(lockIconImage, GameUtils.screenWidth >> 1, 205, Graphics.TOP | Graphics.HCENTER);
          break;
        }
        for (int i = 0; i < 2; i++) {
          g.drawImage(lockImage, 87, 82 + i * 110, 0);
          g.drawImage(lockIconImage, GameUtils.screenWidth >> 1, 95 + i * 110, Graphics.TOP | Graphics.HCENTER);
        }
        break;
      case 1:
        if (scrollPage == 1) {
          g.drawImage(lockImage, 87, 192, 0);
          g.drawImage(lockIconImage, GameUtils.screenWidth >> 1, 205, Graphics.TOP | Graphics.HCENTER);
        } else if (scrollPage != 0) {
          for (int i = 0; i < 2; i++) {
            g.drawImage(lockImage, 87, 82 + i * 110, 0);
            g.drawImage(lockIconImage, GameUtils.screenWidth >> 1, 95 + i * 110, Graphics.TOP | Graphics.HCENTER);
          }
        }
        break;
      case 2:
        if (scrollPage > 1 && scrollPage < 3) {
          g.drawImage(lockImage, 87, 192, 0);
          g.drawImage(lockIconImage, GameUtils.screenWidth >> 1, 205, Graphics.TOP | Graphics.HCENTER);
        } else if (scrollPage == 3) {
          for (int i = 0; i < 2; i++) {
            g.drawImage(lockImage, 87, 82 + i * 110, 0);
            g.drawImage(lockIconImage, GameUtils.screenWidth >> 1, 95 + i * 110, Graphics.TOP | Graphics.HCENTER);
          }
        }
        break;
      case 3:
        if (scrollPage == 3) {
          g.drawImage(lockImage, 87, 192, 0);
          g.drawImage(lockIconImage, GameUtils.screenWidth >> 1, 205, Graphics.TOP | Graphics.HCENTER);
        }
        break;
      default:
        break;
    }

    // The moved-to arrow replaces the resting one only on frames after a move key.
    if (moveDirection == 1) {
      g.drawImage(jiao1Image, 102, 31, 0);
    } else if (moveDirection == 0) {
      GameUtils.drawTransformedRegion(g, jiao1Image, 0, 0,
              jiao1Image.getWidth(), jiao1Image.getHeight(), 102, 282, GameUtils.flipY);
    }

    // The cursor frame sits on the upper slot at y 65 or the lower at y 175.
    drawPulseBorder(g, 70, 65 + selectedIndex * 110, 100, 100);
    Tutorial.paint(g, (byte) 2);
  }

  /**
   * selectedIndex is the slot (0 top, 1 bottom) and scrollPage is the page. GameCanvas.selectedChapter
   * keeps the absolute chapter, 0 to 4, equal to scrollPage + selectedIndex. Moving past a slot
   * edge scrolls the page instead.
   */
  public static void updateSceneSelect() {
    if (Tutorial.updateWarning()) {
      return;
    }

    // selectedMission is cleared on every tick, so the mission screen always opens at its first
    // mission.
    GameCanvas.selectedMission = 0;

    moveDirection = -1;

    // For example, from the lower slot of page 0 (chapter 1) this key keeps the slot, moves to
    // page 1 and makes the chapter 2; at page 3 and chapter 4 nothing changes further.
    if (KeyFlags.isPressed(KeyFlags.keyBit1 | KeyFlags.keyBit15)) {
      moveDirection = 0;
      if (selectedIndex <= 0) {
        ++selectedIndex;
      } else {
        selectedIndex = 1;
        if (scrollPage < 3) {
          ++scrollPage;
        }
      }
      if (GameCanvas.selectedChapter < 4) {
        GameCanvas.selectedChapter++;
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit0 | KeyFlags.keyBit9)) {
      moveDirection = 1;
      if (selectedIndex > 0) {
        --selectedIndex;
      } else {
        selectedIndex = 0;
        if (scrollPage > 0) {
          --scrollPage;
        }
      }
      if (GameCanvas.selectedChapter > 0) {
        GameCanvas.selectedChapter--;
      }
    }
    if (KeyFlags.isPressed(KeyFlags.keyBit5)
            || KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)) {
      // A chapter is entered only when its sceneState is 0 or more; a locked chapter just prints
      // to the console.
      if (GameCanvas.sceneState[GameCanvas.selectedChapter] >= 0) {
        GameCanvas.changeState((byte) 19);
      } else {
        System.out.println("********\u5927\u5173\u672a\u5f00\u542f********");
      }
    }
    if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
      GameCanvas.changeState((byte) 4);
    }
  }

  /**
   * Missions are stored 18 per chapter. Cell i shows mission i + pageOffset * 3 of chapter selectedChapter,
   * so pageOffset 0 to 3 scrolls the 3x3 grid row by row over all 18. For example, in chapter 1
   * with pageOffset 2, cell 4 is global mission 28 and is labelled 11. A negative mission state
   * draws a lock; any other value is the number of filled stars.
   */
  public static void paintMissionSelect(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    missionButtonBg.getHeight();
    int width = missionButtonBg.getWidth();

    // Top row of the grid. A locked cell shows only the lock; an open one shows its chapter-local
    // number, counting from 1, and its stars.
    for (int i = 0; i < 3; i++) {
      g.drawImage(missionButtonBg, 10 + i * (width + 2), 60, 0);
      if (GameCanvas.getMissionState(i + pageOffset * 3 + GameCanvas.selectedChapter * 18) < 0) {
        g.drawImage(lockImage, 40 + i * 73, 80, 0);
      } else {
        GameUtils.drawNumber(g, numMissionImage, i + pageOffset * 3 + 1, 50 + i * 75, 80, 10, 10);
        drawIconRow(g, GameCanvas.getMissionState(i + pageOffset * 3 + GameCanvas.selectedChapter * 18),
                    17 + i * 73, 104, starSmallSolid, starSmallHollow);
      }
    }

    // Middle row, cells 3 to 5, drawn 72 pixels below the top row.
    for (int i = 3; i < 6; i++) {
      g.drawImage(missionButtonBg, 10 + (i - 3) * (width + 2), 132, 0);
      if (GameCanvas.getMissionState(i + pageOffset * 3 + GameCanvas.selectedChapter * 18) < 0) {
        g.drawImage(lockImage, 40 + (i - 3) * 73, 150, 0);
      } else {
        GameUtils.drawNumber(g, numMissionImage, i + pageOffset * 3 + 1, 50 + (i - 3) * 75, 152, 10, 10);
        drawIconRow(g, GameCanvas.getMissionState(i + pageOffset * 3 + GameCanvas.selectedChapter * 18),
                    17 + (i - 3) * 73, 176, starSmallSolid, starSmallHollow);
      }
    }

    // Bottom row, cells 6 to 8.
    for (int i = 6; i < 9; i++) {
      g.drawImage(missionButtonBg, 10 + (i - 6) * (width + 2), 204, 0);
      if (GameCanvas.getMissionState(i + pageOffset * 3 + GameCanvas.selectedChapter * 18) < 0) {
        g.drawImage(lockImage, 40 + (i - 6) * 73, 220, 0);
      } else {
        GameUtils.drawNumber(g, numMissionImage, i + pageOffset * 3 + 1, 50 + (i - 6) * 75, 224, 10, 10);
        drawIconRow(g, GameCanvas.getMissionState(i + pageOffset * 3 + GameCanvas.selectedChapter * 18),
                    17 + (i - 6) * 73, 248, starSmallSolid, starSmallHollow);
      }
    }

    // The frame follows cell selectedIndex: column selectedIndex % 3 steps 73 pixels and row
    // selectedIndex / 3 steps 71, so cell 5 gets its frame at x 156, y 131.
    drawPulseBorder(g, 10 + selectedIndex % 3 * 73, 60 + selectedIndex / 3 * 71, 72, 66);

    if (moveDirection == 1) {
      g.drawImage(jiao1Image, 102, 31, 0);
    } else if (moveDirection == 0) {
      GameUtils.drawTransformedRegion(g, jiao1Image, 0, 0,
              jiao1Image.getWidth(), jiao1Image.getHeight(), 102, 282, GameUtils.flipY);
    }

    Tutorial.paint(g, (byte) 3);
  }

  /**
   * selectedMission follows the chapter-local mission under the cursor (0 to 17) alongside
   * selectedIndex and pageOffset. Each is clamped at its own ends.
   */
  public static void updateMissionSelect() {
    if (Tutorial.updateMapHint()) {
      return;
    }

    moveDirection = -1;
    if (KeyFlags.isPressed(KeyFlags.keyBit1 | KeyFlags.keyBit15)) {
      moveDirection = 0;
      // The three counters move together but clamp separately. For example, with the cursor on
      // cell 7, pageOffset 0 and mission 7, this key gives mission 10 and pageOffset 1 while the
      // cursor stays on cell 7, which now shows mission 10.
      if (GameCanvas.selectedMission + 3 < 18) {
        GameCanvas.selectedMission += 3;
      }

      if (selectedIndex + 3 <= 8) {
        selectedIndex += 3;
      } else if (pageOffset < 3) {
        ++pageOffset;
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit0 | KeyFlags.keyBit9)) {
      moveDirection = 1;
      if (GameCanvas.selectedMission >= 3) {
        GameCanvas.selectedMission -= 3;
      }

      if (selectedIndex >= 3) {
        selectedIndex -= 3;
      } else if (pageOffset > 0) {
        --pageOffset;
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit11 | KeyFlags.keyBit2)) {
      // The two keys move within the grid only and never change pageOffset; the mission number
      // follows the cell.
      if (selectedIndex > 0) {
        --selectedIndex;
        if (GameCanvas.selectedMission > 0) {
          GameCanvas.selectedMission--;
        }
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit13 | KeyFlags.keyBit3) && selectedIndex < 8) {
      ++selectedIndex;
      if (GameCanvas.selectedMission < 17) {
        GameCanvas.selectedMission++;
      }
    }

    if (KeyFlags.isPressed(KeyFlags.keyBit5)
            || KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)) {
      // An open mission goes to the briefing (state 22) when findMissionIndex finds an entry for
      // its global index, chapter * 18 + mission, and straight to the prepare screen otherwise.
      // bonusCount keeps the chapter-local mission.
      if (GameCanvas.getMissionState(GameCanvas.selectedMission + 18 * GameCanvas.selectedChapter) >= 0) {
        if (GameCanvas.findMissionIndex((short) (GameCanvas.selectedMission + 18 * GameCanvas.selectedChapter)) >= 0) {
          GameCanvas.bonusCount = GameCanvas.selectedMission;
          System.out.println("count_select: " + selectedIndex);
          System.out.println("nextMission: " + GameCanvas.bonusCount);
          GameCanvas.changeState((byte) 22);
        } else {
          GameCanvas.changeState((byte) 32);
        }
      } else {
        System.out.println("********\u5c0f\u5173\u672a\u5f00\u542f********");
      }
    }
    // Back clears the grid and chapter scrolling as well as the mission, so the chapter picker
    // opens from the top.
    if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
      pageOffset = 0;
      scrollPage = 0;
      GameCanvas.selectedMission = 0;
      GameCanvas.changeState((byte) 18);
    }
  }

  public static void paintPrepare(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    int x = 0;
    int y = 0;
    // The four buttons form a 2x2 grid: cursors 0 and 1 sit at x 10 and 120 on y 197, and cursors
    // 2 and 3 are pulled back 220 pixels and down 48, so 3 lands at x 120, y 245.
    if (selectedIndex > 1) {
      x = 220;
      y = 48;
    }
    drawPulseBorder(g, 10 + selectedIndex * 110 - x, y + 197, 110, 31);
    Tutorial.paint(g, (byte) 5);
  }

  public static void updatePrepare() {
    // The tutorial's shop step may take the whole tick.
    if (Tutorial.updateShop()) {
      return;
    }

    // In tutorial phase 9 at step 0 only the select keys work, and they go straight to state 3 as
    // the battle button does, without the chapter conversion of selectedMission.
    if (Tutorial.getPhase() == 9 && Tutorial.nextStep == 0) {
      if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)
                  || KeyFlags.isPressed(KeyFlags.keyBit5)) {
        GameCanvas.changeState((byte) 3);
      }
      return;
    }

    if (KeyFlags.isPressed(KeyFlags.keyBit0) || KeyFlags.isPressed(KeyFlags.keyBit9)) {
      // Vertical moves jump by 2 with wrap: from 1 the up move gives -1 and then 3; from 3 the
      // down move gives 5 and then 1.
      selectedIndex = (selectedIndex -= 2) < 0 ? 4 + selectedIndex : selectedIndex;
    } else if (KeyFlags.isPressed(KeyFlags.keyBit1) || KeyFlags.isPressed(KeyFlags.keyBit15)) {
      selectedIndex = (selectedIndex += 2) > 3 ? selectedIndex % 4 : selectedIndex;
    } else if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
      selectedIndex = --selectedIndex < 0 ? 3 : selectedIndex;
    } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
      selectedIndex = ++selectedIndex > 3 ? 0 : selectedIndex;
    } else if (KeyFlags.isPressed(KeyFlags.keyBit5) || KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)) {
      switch (selectedIndex) {
        // Each button first sets the tutorial phase that belongs to the screen it opens.
        case 0:
          Tutorial.setPhase((byte) 6);
          GameCanvas.changeState((byte) 20);
          break;
        case 1:
          Tutorial.setPhase((byte) 8);
          // The skill shop needs SkillCardManager set up and its shop switched to the current hero
          // before the state changes.
          SkillCardManager.getInstance();
          SkillCardManager.selectShop(HeroTank.getHeroIndex());
          GameCanvas.changeState((byte) 21);
          break;
        case 2:
          Tutorial.setPhase((byte) 7);
          GameCanvas.changeState((byte) 33);
          break;
        case 3:
          // From here on, selectedMission holds the global mission index (chapter * 18 + mission),
          // and the settlement screen relies on this. For example, mission 4 of chapter 2 becomes
          // 40.
          GameCanvas.selectedMission += 18 * GameCanvas.selectedChapter;
          GameCanvas.changeState((byte) 3);
          break;
        default:
          break;
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
      GameCanvas.changeState((byte) 19);
    }
  }

  /**
   * Paints the tank shop's fixed parts: frame, two panels and title row 4.
   */
  private static void drawTankShopBase() {
    Graphics g;
    GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);

    drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    drawShadowBox(g, 10, 128, GameUtils.screenWidth - 20, 65);
    drawShadowBox(g, 10, 200, GameUtils.screenWidth - 20, 85);

    drawTitleBar(g, 4);

    g.setColor(-1);
    for (int i = 0; i < 3; i++) {
      drawShopItem(i);
    }
  }

  /**
   * Draws everything that depends on the cursor over backBuffer: stat bars, the tank strip, locks,
   * name and price, dialogs and gold. The shown tank is slot selectedIndex + scrollPage, from 0 to
   * 9.
   */
  public static void paintTankShop(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    byte tankType = GameCanvas.getTankType(selectedIndex + scrollPage);
    int barHeight = propertyFrontImage.getHeight();
    int barWidth = propertyFrontImage.getWidth();
    GameUtils.setTextColors(-1, 16776960);
    GameUtils.drawText(g, "\u751f\u547d", 22, 216, 0);
    // Each bar is cropped to stat * barWidth / max, with maxima 300, 300, 240, 10 and 60 for
    // columns 2, 4, 5, 6 and 9 of roleTankData; a life of 150 on a 60-pixel bar fills 30 pixels.
    int life = BattleScreen.roleTankData[tankType][2] * barWidth / 300;
    g.drawImage(propertyBackImage, 47, 220, 0);
    GameUtils.drawImageRegion(g, 0, 0, life, barHeight, 47, 220, propertyFrontImage);
    GameUtils.drawText(g, "\u653b\u51fb", 22, 231, 0);
    int attack = BattleScreen.roleTankData[tankType][4] * barWidth / 300;
    g.drawImage(propertyBackImage, 47, 236, 0);
    GameUtils.drawImageRegion(g, 0, 0, attack, barHeight, 47, 236, propertyFrontImage);
    GameUtils.drawText(g, "\u9632\u5fa1", 22, 247, 0);
    int defense = BattleScreen.roleTankData[tankType][5] * barWidth / 240;
    g.drawImage(propertyBackImage, 47, 252, 0);
    GameUtils.drawImageRegion(g, 0, 0, defense, barHeight, 47, 252, propertyFrontImage);
    GameUtils.drawText(g, "\u901f\u5ea6", 122, 216, 0);
    int speed = BattleScreen.roleTankData[tankType][6] * barWidth / 10;
    g.drawImage(propertyBackImage, 147, 220, 0);
    GameUtils.drawImageRegion(g, 0, 0, speed, barHeight, 147, 220, propertyFrontImage);
    GameUtils.drawText(g, "\u66b4\u51fb", 122, 231, 0);
    int critical = BattleScreen.roleTankData[tankType][9] * barWidth / 60;
    g.drawImage(propertyBackImage, 147, 236, 0);
    GameUtils.drawImageRegion(g, 0, 0, critical, barHeight, 147, 236, propertyFrontImage);

    // These values also set the tip box geometry that typeTipText and paintTipBox read while this
    // screen is shown.
    tipBoxWidth = 180;
    tipBoxHeight = 70;
    int boxX = GameUtils.screenWidth - tipBoxWidth >> 1;
    g.setColor(0);
    g.fillRect(boxX, 62, tipBoxWidth, tipBoxHeight - 10);
    drawCornerBox(g, boxX, 57, tipBoxWidth, tipBoxHeight);
    g.drawImage(markImage, (GameUtils.screenWidth >> 1) - 258 - GameCanvas.animationFrame % 3, 226, Graphics.TOP | Graphics.LEFT);
    GameUtils.drawTransformedRegion(g, markImage, 0, 0, markImage.getWidth(), markImage.getHeight(),
            (GameUtils.screenWidth >> 1) + 236 + GameCanvas.animationFrame % 3, 226, GameUtils.flipX);
    drawBadgeSegment(g, HeroTank.levelOf(GameCanvas.getTankType(selectedIndex + scrollPage)), 20, 140);

    // Every tank cell is cut from uitank.png by slot; scrollOffset moves the whole strip, and the
    // update changes it by 41 per page.
    int slotWidth = uitankImage.getWidth() / GameCanvas.tankStateCount;
    int slotHeight = uitankImage.getHeight();
    for (int i = 0; i < GameCanvas.tankStateCount; i++) {
      GameUtils.drawImageRegion(g, i * slotWidth, 0, slotWidth, slotHeight, 45 + i * (slotWidth + 15) + scrollOffset, 77, uitankImage);
      // A tank in state 0 is hidden under a black box with a question mark.
      if (GameCanvas.getTankState(i) == 0) {
        g.setColor(0);
        g.fillRect(46 + i * (slotWidth + 15) + scrollOffset, 78, 30, 32);
        GameUtils.setTextColors(16776960, -1);
        GameUtils.drawText(g, "?", 58 + i * (slotWidth + 15) + scrollOffset, 82, Graphics.TOP | Graphics.LEFT);
      }
    }

    byte tankState = GameCanvas.getTankState(selectedIndex + scrollPage);
    // The need-to-buy message is indexed by slot - 3 and blinks, on for 10 of every 20 frames.
    if (tankState == 0 && GameCanvas.animationFrame % 20 < 10) {
      GameUtils.setTextColors(16711680, 16776960);
      GameUtils.drawText(g, needBuyMessages[selectedIndex + scrollPage - 3], GameUtils.screenWidth >> 1,
              (GameUtils.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
    }

    // Every tank that is not in state 2 gets a lock overlay, so buyable tanks (state 1) are locked
    // in the picture too.
    for (int i = 0; i < GameCanvas.tankStateCount; i++) {
      if (GameCanvas.getTankState(i) != 2) {
        g.drawImage(lockUiImage, 45 + i * (slotWidth + 15) + scrollOffset, 77, Graphics.TOP | Graphics.LEFT);
      }
    }
    // repaint the frame edges over the scrolled tank strip
    GameUtils.drawImageRegion(g, 5, 76, 27, 34, 5, 76, storyBgImage);
    GameUtils.drawImageRegion(g, 209, 75, 28, 41, 209, 75, storyBgImage);

    // Name and price show only for buyable or owned tanks; the name is looked up by slot and the
    // price by tank type in column 15.
    if ((tankState == 1 || tankState == 2) && selectedIndex != 9) {
      GameUtils.setTextColors(16776960, -1);
      GameUtils.drawText(g, "\u540d\u79f0:" + tankNames[selectedIndex + scrollPage], 100, 140, 0);
      GameUtils.drawText(g, "\u4ef7\u683c:" + BattleScreen.roleTankData[GameCanvas.getTankType(selectedIndex + scrollPage)][15], 100, 160, 0);
    }

    switch (subState) {
      case 0:
        // The cursor frame steps 42 pixels per visible slot, and the blinking label over it (8 of
        // every 16 frames) marks an owned or a buyable tank.
        drawPulseBorder(g, 40 + selectedIndex * 42, 75, 35, 35);
        if (GameCanvas.getTankState(selectedIndex + scrollPage) == 2 && GameCanvas.animationFrame % 16 < 8) {
          g.drawImage(ziChuzhanImage, 35 + selectedIndex * 41, 85, Graphics.TOP | Graphics.LEFT);
          break;
        }
        if (GameCanvas.getTankState(selectedIndex + scrollPage) == 1 && GameCanvas.animationFrame % 16 < 8) {
          g.drawImage(ziGoumaiImage, 35 + selectedIndex * 41, 85, Graphics.TOP | Graphics.LEFT);
        }
        break;
      case 1:
        drawDialog(g, 0, 200, 100);
        break;
      case 2:
      case 3:
        // subState 2 is the no-gold dialog and 3 the deploy question; drawDialog takes the same
        // number as its type.
        drawDialog(g, subState, 200, 100);
        break;
      case 4:
        // subState 4 is the unlock notice, which drawDialog draws without buttons.
        drawDialog(g, subState, 200, 100);
        break;
      default:
        break;
    }

    // Repaints the strip's right edge, both side pieces and, after a move, the arrow on the side
    // it moved to.
    g.setColor(6710886);
    g.fillRect(236, 70, 10, 60);
    GameUtils.drawTransformedRegion(g, jiao3Image, 0, 0, jiao3Image.getWidth(), jiao3Image.getHeight(), 6, 75, GameUtils.flipX);
    g.drawImage(jiao3Image, GameUtils.screenWidth - 33, 75, 0);
    if (moveDirection == 1) {
      GameUtils.drawTransformedRegion(g, jiao1Image, 0, 0, jiao1Image.getWidth(), jiao1Image.getHeight(), 6, 75, GameUtils.rotate270);
    } else if (moveDirection == 0) {
      GameUtils.drawTransformedRegion(g, jiao1Image, 0, 0, jiao1Image.getWidth(), jiao1Image.getHeight(),
              GameUtils.screenWidth - 30, 75, GameUtils.rotate90);
    }

    int goldAmount = GameCanvas.gold;
    g.drawImage(ziJinbiImage, (GameUtils.screenWidth >> 1) - 30, GameUtils.screenHeight - ziJinbiImage.getHeight() - 15, Graphics.TOP | Graphics.HCENTER);
    // The number moves right by the square of its digit count: 1200 has 4 digits and starts at x
    // 146.
    GameUtils.drawNumber(g, numMissionImage, goldAmount, 130 + GameUtils.digitCount(goldAmount) * GameUtils.digitCount(goldAmount),
            GameUtils.screenHeight - numMissionImage.getHeight() - 16, 10, 10);
    Tutorial.paint(g, (byte) 6);
  }

  public static void updateTankShop() {
    if (Tutorial.updateTankShop()) {
      return;
    }
    moveDirection = -1;
    switch (subState) {
      case 0:
        // The cursor moves within the four visible slots and scrolls the strip at either end, up
        // to page 6, so the last reachable slot is 3 + 6 = 9.
        if (KeyFlags.isPressed(KeyFlags.keyBit11 | KeyFlags.keyBit2)) {
          moveDirection = 1;
          if (selectedIndex > 0) {
            selectedIndex--;
          } else {
            selectedIndex = 0;
            if (scrollPage > 0) {
              scrollPage--;
              scrollOffset += 41;
            }
          }
        } else if (KeyFlags.isPressed(KeyFlags.keyBit13 | KeyFlags.keyBit3)) {
          moveDirection = 0;
          if (selectedIndex < 3) {
            selectedIndex++;
          } else {
            selectedIndex = 3;
            if (scrollPage < 6) {
              scrollPage++;
              scrollOffset -= 41;
            }
          }
        }
        // Confirm opens the buy dialog for a buyable tank or the deploy dialog for an owned one,
        // with the right button preselected; for a tank in state 0 nothing opens.
        if (KeyFlags.isPressed(KeyFlags.keyBit5) || KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)) {
          if (GameCanvas.getTankState(selectedIndex + scrollPage) == 1) {
            subState = 1;
          } else if (GameCanvas.getTankState(selectedIndex + scrollPage) == 2) {
            subState = 3;
          }
          subSelectedIndex = 1;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          GameCanvas.changeState((byte) 32);
        }
        break;
      case 1:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          subSelectedIndex = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          subSelectedIndex = 1;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          if (subSelectedIndex == 0) {
            // The price is column 15 of the tank type's data, checked and subtracted with the same
            // lookup.
            if (GameCanvas.gold >= BattleScreen.roleTankData[GameCanvas.getTankType(selectedIndex + scrollPage)][15]) {
              GameCanvas.gold -= BattleScreen.roleTankData[GameCanvas.getTankType(selectedIndex + scrollPage)][15];
              GameCanvas.setTankState(selectedIndex + scrollPage, (byte) 2);
              int bought = selectedIndex + scrollPage;
              byte unlocked;
              // owning tanks 6, 7 and 8 unlocks tank 9, otherwise the tank three slots further opens up
              if (bought != 9 && GameCanvas.getTankState(6) == 2 && GameCanvas.getTankState(7) == 2 && GameCanvas.getTankState(8) == 2) {
                GameCanvas.setTankState(9, (byte) 1);
                unlocked = 9;
                boughtTank = unlocked;
              } else if (bought <= 5 && GameCanvas.getTankState(bought + 3) <= 0) {
                GameCanvas.setTankState(bought + 3, (byte) 1);
                unlocked = GameCanvas.getTankType(bought + 3);
                boughtTank = unlocked;
              } else {
                unlocked = -1;
              }
              // A tank opened by the purchase shows the unlock notice; otherwise the shop goes
              // back to browsing.
              if (unlocked > 0) {
                subState = 4;
              } else {
                subState = 0;
                subSelectedIndex = 0;
              }
              drawShopItem(1);
            } else {
              // Without enough gold the no-gold dialog opens with its right button preselected.
              subState = 2;
              subSelectedIndex = 1;
            }
          } else {
            subState = 0;
            subSelectedIndex = 0;
          }
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          subState = 0;
          subSelectedIndex = 0;
        }
        break;
      case 2:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          subSelectedIndex = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          subSelectedIndex = 1;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          if (subSelectedIndex == 0) {
            // The left button of the no-gold dialog opens the gift and exchange screen; either
            // choice closes the dialog.
            GameCanvas.changeState((byte) 33);
          }
          subState = 0;
          subSelectedIndex = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          subState = 0;
          subSelectedIndex = 0;
        }
        break;
      case 3:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          subSelectedIndex = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          subSelectedIndex = 1;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          if (subSelectedIndex == 0) {
            // Deploying makes the slot's tank type the hero and returns to the prepare screen.
            HeroTank.setHeroIndex(GameCanvas.getTankType(selectedIndex + scrollPage));
            GameCanvas.changeState((byte) 32);
          } else {
            subState = 0;
            subSelectedIndex = 0;
          }
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          subState = 0;
          subSelectedIndex = 0;
        }
        break;
      case 4:
        // The unlock notice stays for 15 ticks: textScroll is tested before its increment, so the
        // 15th call sees 14 and closes it.
        if (textScroll++ > 13) {
          subState = 0;
          subSelectedIndex = 0;
          textScroll = 0;
        }
        break;
      default:
        break;
    }
  }

  private static void drawShopItem(int index) {
    Graphics g = backBuffer.getGraphics();
    g.setFont(GameUtils.font);
  }

  /**
   * Builds the skill shop background: the hero's tank cell from the ten-cell strip, the info panel
   * for the current skill and the grid of all 14 skills.
   */
  private static void drawPurchased() {
    Graphics g;
    GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);
    drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    drawTitleBar(g, 5);
    g.setColor(0);
    g.fillRect(15, 50, GameUtils.screenWidth - 30, 70);
    drawCornerBox(g, 10, 45, GameUtils.screenWidth - 20, 80);
    drawShadowBox(g, 10, 130, GameUtils.screenWidth - 20, 60);
    drawShadowBox(g, 10, 200, GameUtils.screenWidth - 20, 80);

    GameUtils.drawImageRegion(g, GameCanvas.getTankType(HeroTank.getHeroIndex())
                            * (uitankImage.getWidth() / 10), 0,
                            uitankImage.getWidth() / 10, uitankImage.getHeight(),
                            20, 230, uitankImage);

    GameUtils.setTextColors(-1, 16776960);
    GameUtils.drawText(g, "\u5df2\u8d2d\u4e70\u6280\u80fd", 60, 210, 0);
    for (int i = 0; i < 2; i++) {
      drawSkillPanel(i);
    }
  }

  public static void paintSkillShop(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    switch (subState) {
      case 0:
        // Skills form two rows of seven: the frame moves 28 pixels per column and row, so skill 9
        // is framed at x 82, y 90.
        drawPulseBorder(g, 26 + selectedIndex % 7 * 28, 62 + selectedIndex / 7 * 28, 22, 22);
        break;
      case 1:
        drawPulseBorder(g, 26 + selectedIndex % 7 * 28, 62 + selectedIndex / 7 * 28, 22, 22);
        drawDialog(g, 1, 200, 100);
        break;
      case 2:
        drawDialog(g, 2, 200, 100);
        break;
      default:
        break;
    }

    int goldAmount = GameCanvas.gold;
    g.drawImage(ziJinbiImage, (GameUtils.screenWidth >> 1) - 30, GameUtils.screenHeight - ziJinbiImage.getHeight() - 15, Graphics.TOP | Graphics.HCENTER);
    GameUtils.drawNumber(g, numMissionImage, goldAmount, 130 + GameUtils.digitCount(goldAmount)
            * GameUtils.digitCount(goldAmount), GameUtils.screenHeight - numMissionImage.getHeight() - 16, 10, 10);
    GameUtils.setTextColors(-1, 16776960);
    GameUtils.drawText(g, tankNames[GameCanvas.getTankType(HeroTank.getHeroIndex())],
            16, 262, 0);
    Tutorial.paint(g, (byte) 8);
  }

  public static void updateSkillShop() {
    // The tutorial's upgrade step may take the whole tick.
    if (Tutorial.updateUpgrade()) {
      return;
    }

    System.out.println("count_select==" + selectedIndex);
    switch (subState) {
      case 0:
        // Vertical moves flip between the two rows by adding or subtracting 7, so skill 3 and
        // skill 10 swap; each move repaints the info panel.
        if (KeyFlags.isPressed(KeyFlags.keyBit0) || KeyFlags.isPressed(KeyFlags.keyBit9)) {
          if (selectedIndex >= 7) {
            selectedIndex -= 7;
          } else {
            selectedIndex += 7;
          }
          drawSkillPanel(0);
        } else if (KeyFlags.isPressed(KeyFlags.keyBit1) || KeyFlags.isPressed(KeyFlags.keyBit15)) {
          if (selectedIndex < 7) {
            selectedIndex += 7;
          } else {
            selectedIndex -= 7;
          }
          drawSkillPanel(0);
        } else if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          // Horizontal moves walk all 14 skills in order and wrap from 0 to 13 and back.
          selectedIndex = --selectedIndex < 0 ? 13 : selectedIndex;
          drawSkillPanel(0);
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          selectedIndex = ++selectedIndex > 13 ? 0 : selectedIndex;
          drawSkillPanel(0);
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          // A level of 0 or more means the hero already owns the card, so confirm does nothing.
          if (SkillCardManager.cardLevels[HeroTank.getHeroIndex()][selectedIndex] >= 0) {
            return;
          }
          subState = 1;
          subSelectedIndex = 1;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          GameCanvas.changeState((byte) 32);
        }
        break;
      case 1:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          subSelectedIndex = --subSelectedIndex < 0 ? 1 : subSelectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          subSelectedIndex = ++subSelectedIndex > 1 ? 0 : subSelectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          if (subSelectedIndex == 0) {
            // Field 10 of the shop item is its price; without enough gold the no-gold dialog opens
            // and nothing is bought.
            if (GameCanvas.gold < SkillCardManager.getShopItem(selectedIndex, (byte) 10)) {
              subState = 2;
              subSelectedIndex = 1;
              return;
            }
            GameCanvas.gold -= SkillCardManager.getShopItem(selectedIndex, (byte) 10);
            // The card's level is set from field 0 of the shop item, and the grid is repainted so
            // the new card shows as owned.
            SkillCardManager.cardLevels[HeroTank.getHeroIndex()][selectedIndex] = (byte) SkillCardManager
                    .getShopItem(selectedIndex, (byte) 0);
            drawSkillPanel(1);
            subState = 0;
            subSelectedIndex = 0;
          } else {
            subState = 0;
            subSelectedIndex = 0;
          }
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          subState = 0;
          subSelectedIndex = 0;
        }
        break;
      case 2:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          subSelectedIndex = --subSelectedIndex < 0 ? 1 : subSelectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          subSelectedIndex = ++subSelectedIndex > 1 ? 0 : subSelectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          if (subSelectedIndex == 0) {
            // As in the tank shop, the left button of the no-gold dialog leads to the gift and
            // exchange screen.
            GameCanvas.changeState((byte) 33);
          }
          subState = 0;
          subSelectedIndex = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          subState = 0;
          subSelectedIndex = 0;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Index 0 repaints the info panel for the current skill; index 1 repaints the full 14-skill grid
   * and the owned-skills row below it.
   */
  private static void drawSkillPanel(int index) {
    Graphics g = backBuffer.getGraphics();
    g.setFont(GameUtils.font);

    switch (index) {
      case 0:
        g.setColor(4472895);
        g.fillRect(15, 135, 210, 51);
        GameUtils.setTextColors(16711680, 16776960);
        GameUtils.drawText(g, "\u540d\u79f0: ", 20, 134, Graphics.TOP | Graphics.LEFT);
        GameUtils.drawText(g, SkillCardManager.getShopName(selectedIndex, 0), 54, 134, Graphics.TOP | Graphics.LEFT);
        GameUtils.drawText(g, "\u4ef7\u683c: " + SkillCardManager.getShopItem(selectedIndex, (byte) 10), 120, 134, Graphics.TOP | Graphics.LEFT);

        GameUtils.setTextColors(-1, 16776960);
        GameUtils.drawText(g, "\u8bf4\u660e: ", 20, 148, Graphics.TOP | Graphics.LEFT);
        // The description wraps at 168 pixels with 14-pixel lines starting at y 148.
        String[] texts = GameUtils.wrapText(SkillCardManager.getShopName(selectedIndex, 1), 168, 0);
        for (int i = 0; i < texts.length; i++) {
          GameUtils.drawText(g, texts[i], 54, 148 + i * 14, Graphics.TOP | Graphics.LEFT);
        }
        return;
      case 1:
        g.setColor(16476168);
        for (int i = 0; i < 14; i++) {
          // The icon is cell field 1 of the shop item in the 20-pixel strip, framed by two offset
          // rectangles in the current colour.
          GameUtils.drawImageRegion(g, SkillCardManager.getShopItem(i, (byte) 1) * 20, 0, 20, 20, 26 + 28 * (i % 7), 62 + 28 * (i / 7), passiveIconImage);

          g.drawRect(26 + 28 * (i % 7), 62 + 28 * (i / 7), 20, 20);
          g.drawRect(26 + 28 * (i % 7) + 1, 62 + 28 * (i / 7) + 1, 20, 20);
          // Owned cards get a mark over their icon.
          if (SkillCardManager.cardLevels[HeroTank.getHeroIndex()][i] >= 0) {
            g.drawImage(wrongImage, 26 + 28 * (i % 7) + 3, 62 + 28 * (i / 7) + 3, Graphics.TOP | Graphics.LEFT);
          }
        }

        // The lower row shows each owned card's icon at a 25-pixel pitch and a black square for
        // every card not yet owned.
        for (int i = 0; i < 14; i++) {
          if (SkillCardManager.cardLevels[HeroTank.getHeroIndex()][i] >= 0) {
            GameUtils.drawImageRegion(g, SkillCardManager.getShopItem(i, (byte) 1) * 20, 0,
                           20, 20, 50 + 25 * (i % 7), 225 + 25 * (i / 7), passiveIconImage);
          } else {
            g.setColor(0);
            g.fillRect(50 + 25 * (i % 7), 225 + 25 * (i / 7), 20, 20);
          }
          g.setColor(444414);
          g.drawRect(50 + 25 * (i % 7), 225 + 25 * (i / 7), 20, 20);
          g.drawRect(50 + 25 * (i % 7) + 1, 225 + 25 * (i / 7) + 1, 20, 20);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Loads all five gift pictures on every call; the other images only when missing.
   */
  private static void loadGiftImages() {
    for (int i = 0; i < giftImages.length; i++) {
      giftImages[i] = GameUtils.loadImage("/ui/libao" + (i + 1) + ".png");
    }
    if (zi8Image == null) {
      zi8Image = GameUtils.loadImage("/ui/zi8.png");
    }
    if (messageSelectedImage == null) {
      messageSelectedImage = GameUtils.loadImage("/ui/message_button_selected.png");
    }

    if (messageUnselectImage == null) {
      messageUnselectImage = GameUtils.loadImage("/ui/message_button_unselect.png");
    }

    Tutorial.loadAssets((byte) 7, true);
  }

  public static void paintGift(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    // The gift picture, its caption row and the page text all follow selectedIndex 0 to 4.
    g.drawImage(giftImages[selectedIndex], GameUtils.screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
    if (moveDirection == 0) {
      GameUtils.drawTransformedRegion(g, jiao1Image, 0, 0,
              jiao1Image.getWidth(), jiao1Image.getHeight(), 200, 108, GameUtils.rotate90);
    } else if (moveDirection == 1) {
      GameUtils.drawTransformedRegion(g, jiao1Image, 0, 0,
              jiao1Image.getWidth(), jiao1Image.getHeight(), 30, 108, GameUtils.rotate270);
    }

    // zi8.png has five caption rows, one per page.
    GameUtils.drawImageRegion(g, 0, selectedIndex * (zi8Image.getHeight() / 5),
            zi8Image.getWidth(), zi8Image.getHeight() / 5,
            GameUtils.screenWidth - zi8Image.getWidth() >> 1, 180, zi8Image);

    if (selectedIndex < 3) {
      GameUtils.setTextColors(-1, 16776960);
      GameUtils.drawText(g, "\u5f53\u524d\u6c47\u7387:  " + exchangeRates[selectedIndex], 15, 215, 0);
    }

    currentText = exchangeNotes[selectedIndex];

    // Lines are estimated at 17 characters, with one extra line added when the length is not a
    // multiple of 17. A 60-character note gives 3 + 2 = 5 lines, so it scrolls and restarts at -20
    // once textScroll passes 75.
    int totalLines = (currentText.length() % 17 == 0) ? (currentText.length() / 17)
                                                      : (currentText.length() / 17 + 2);
    if (totalLines > 2) {
      if (textScroll++ > totalLines * 20 - 45 + 20) {
        textScroll = -20;
      }
    } else {
      textScroll = 0;
    }

    // Text is clipped to the 45-pixel window at y 229 and drawn 12 pixels apart.
    g.setClip(15, 229, 210, 45);
    GameUtils.setTextColors(16776960, -1);
    String[] texts = GameUtils.wrapText(currentText, 204, 0);
    for (int i = 0; i < texts.length; i++) {
      GameUtils.drawText(g, texts[i], 15, 229 + i * 12 - textScroll, Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);

    switch (subState) {
      case 0:
        g.setColor(16777215);
        if (GameCanvas.animationFrame % 16 < 8) {
        }
        break;
      case 1:
        g.setFont(GameUtils.defaultFont);
        g.setColor(0);
        // Two message buttons 184 pixels apart: the one at subSelectedIndex uses the selected
        // image, and the description line for it is drawn at y 240.
        for (int i = 0; i < 2; i++) {
          Image button;
          if (subSelectedIndex == i) {
            button = messageSelectedImage;
          } else {
            button = messageUnselectImage;
          }
          g.drawImage(button, 180 + i * 184, 299, Graphics.TOP | Graphics.LEFT);
          g.drawString(menuTexts[i], 228 + i * 184, 305, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString(menuTexts[subSelectedIndex + 2], GameUtils.screenWidth >> 1, 240, Graphics.TOP | Graphics.HCENTER);
        break;
      case 2:
        g.setFont(GameUtils.defaultFont);
        g.drawImage(messageSelectedImage, 180, 299, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString("\u793c\u5305\u5df2\u83b7\u53d6", 180, 200, Graphics.TOP | Graphics.LEFT);
        g.drawString(menuTexts[4], 228, 305, Graphics.TOP | Graphics.HCENTER);
        break;
      case 3:
        g.setFont(GameUtils.defaultFont);
        g.drawImage(messageSelectedImage, 180, 299, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString("\u672a\u8fbe\u5230\u6d88\u8d39\u989d\u5ea6", 180, 200, Graphics.TOP | Graphics.LEFT);
        g.drawString(menuTexts[4], 228, 305, Graphics.TOP | Graphics.HCENTER);
        break;
      case 4:
        // Type -1 gives a 100 x 80 box without yes/no buttons, with the notice text and a single
        // label drawn over it.
        drawDialog(g, -1, 100, 80);
        GameUtils.setTextColors(-1, 16776960);
        GameUtils.drawText(g, "\u529f\u80fd\u672a\u5f00\u542f", GameUtils.screenWidth >> 1, 140, Graphics.TOP | Graphics.HCENTER);
        GameUtils.drawText(g, menuTexts[4], GameUtils.screenWidth >> 1, 170, Graphics.TOP | Graphics.HCENTER);
        break;
      default:
        break;
    }
    Tutorial.paint(g, (byte) 7);
  }

  public static void updateGift() {
    if (Tutorial.updateExchange()) {
      return;
    }
    moveDirection = -1;
    switch (subState) {
      case 0:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          moveDirection = 1;
          // Pages wrap over the five gifts, and each change restarts the page text from the top.
          selectedIndex = --selectedIndex < 0 ? 4 : selectedIndex;
          textScroll = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          moveDirection = 0;
          selectedIndex = ++selectedIndex > 4 ? 0 : selectedIndex;
          textScroll = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          // Confirm opens the notice box with the first choice marked.
          subState = 4;
          subSelectedIndex = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          // Back returns to the previous state; coming from state 5 the battle's menu and pause
          // flags are cleared and its map layers and background rebuilt first.
          byte previousState = GameCanvas.getPreviousState();
          if (previousState == 5) {
            BattleScreen.showMenu = false;
            GameCanvas.paused = false;
            MapLoader.initLayers();
            BattleScreen.drawBackground();
          }
          GameCanvas.changeState(previousState);
        }
        break;
      case 1:
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          subSelectedIndex = --subSelectedIndex < 0 ? 1 : subSelectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          subSelectedIndex = ++subSelectedIndex > 1 ? 0 : subSelectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          subState = 0;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
          subState = 0;
        }
        break;
      case 2:
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          // Confirm raises the hero's maximum level by one and asks GameCanvas to save.
          HeroTank.setMaxLevel((byte) (HeroTank.getMaxLevel() + 1));
          GameCanvas.saveRequested = true;
          subState = 0;
        }
        break;
      case 3:
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          subState = 0;
        }
        break;
      case 4:
        // The notice closes on keyBit4 | keyBit12 or on back.
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit6)) {
          subState = 0;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Paints the whole settlement into backBuffer: six label rows and, beside them, statistics 0, 2,
   * 6, 8 and 9 as numbers, statistic 4 as a mark and statistic 7 as stars.
   */
  private static void drawSettlement() {
    Graphics g;
    GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);

    drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);

    drawTitleBar(g, 8);

    for (int i = 0; i < 6; i++) {
      // zi3.png holds six equal label rows, placed one row height plus 10 pixels apart from y 50.
      GameUtils.drawImageRegion(g, 0, i * zi3Image.getHeight() / 6, zi3Image.getWidth(), zi3Image.getHeight() / 6, 20,
              50 + i * (zi3Image.getHeight() / 6 + 10), zi3Image);
    }

    int centerX = GameUtils.screenWidth >> 1;
    int stat = BattleScreen.getStatistics()[0];
    // Each number starts at centre + digits * digits + 10, so a three-digit value on a 240-pixel
    // screen starts at x 139.
    GameUtils.drawNumber(g, numMissionImage, stat, centerX + GameUtils.digitCount(stat) * GameUtils.digitCount(stat) + 10, 60, 10, 10);
    stat = BattleScreen.getStatistics()[2];
    GameUtils.drawNumber(g, numMissionImage, stat, centerX + GameUtils.digitCount(stat) * GameUtils.digitCount(stat) + 10, 92, 10, 10);

    Image bonusMark = hongduihaoImage;
    if (BattleScreen.getStatistics()[4] > 0) {
      bonusMark = lvduihaoImage;
    }
    g.drawImage(bonusMark, centerX - 2, 124, 0);

    stat = BattleScreen.getStatistics()[6];
    GameUtils.drawNumber(g, numMissionImage, stat, centerX + GameUtils.digitCount(stat) * GameUtils.digitCount(stat) + 10, 156, 10, 10);
    stat = BattleScreen.getStatistics()[8];
    GameUtils.drawNumber(g, numMissionImage, stat, centerX + GameUtils.digitCount(stat) * GameUtils.digitCount(stat) + 10, 188, 10, 10);
    stat = BattleScreen.getStatistics()[9];
    GameUtils.drawNumber(g, numMissionImage, stat, centerX + GameUtils.digitCount(stat) * GameUtils.digitCount(stat) + 10, 220, 10, 10);
    // drawIconRow fills as many of the three large stars as statistic 7 gives.
    drawIconRow(g, (byte) BattleScreen.getStatistics()[7], centerX - 79, 252,
                starLargeSolid, starLargeHollow);
    // A new record is marked beside statistics 6 and 8, offset by the same digit-count formula as
    // their numbers.
    if (BattleScreen.newRecord) {
      g.drawImage(ziXinjiluImage, centerX + GameUtils.digitCount(BattleScreen.getStatistics()[6])
                         * GameUtils.digitCount(BattleScreen.getStatistics()[6]) + 20, 146, 0);
      g.drawImage(ziXinjiluImage, centerX + GameUtils.digitCount(BattleScreen.getStatistics()[8])
                         * GameUtils.digitCount(BattleScreen.getStatistics()[8]) + 20, 178, 0);
    }
  }

  public static void paintSettlement(Graphics g) {
    // The settlement is rebuilt in backBuffer on every frame before it is copied to the screen.
    drawSettlement();

    g.drawImage(backBuffer, 0, 0, 0);

    GameUtils.setTextColors(16711680, 16776960);

    if (GameCanvas.animationFrame % 16 < 8) {
      GameUtils.drawText(g, "\u6309\u786e\u5b9a\u952e\u524d\u8fdb", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
    }

    GameUtils.setTextColors(-1, 16776960);

    // subState 1 shows the save notice and 2 the upload notice.
    if (subState == 1) {
      drawShadowBox(g, GameUtils.screenWidth - 200 >> 1, GameUtils.screenHeight - 100 >> 1, 200, 100);
      GameUtils.drawText(g, "\u5b58\u6863\u4e2d......", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 12 >> 1, Graphics.TOP | Graphics.HCENTER);
    } else if (subState == 2) {
      drawShadowBox(g, GameUtils.screenWidth - 200 >> 1, GameUtils.screenHeight - 100 >> 1, 200, 100);
      GameUtils.drawText(g, "\u4e0a\u4f20\u603b\u5206......", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 12 >> 1, Graphics.TOP | Graphics.HCENTER);
    }

    Tutorial.paint(g, (byte) 10);
  }

  public static void updateSettlement() {
    // The tutorial's scoring step may take the whole tick.
    if (Tutorial.updateScoring()) {
      return;
    }

    switch (subState) {
      case 0:
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)
                      || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          System.out.println("curMission: " + GameCanvas.selectedMission);
          // selectedMission is the global mission index here, as set when the prepare screen started
          // the battle. Clearing the very last mission enables the ending instead of unlocking a
          // further mission.
          if (GameCanvas.selectedMission == GameCanvas.missionState.length - 1) {
            GameCanvas.endingUnlocked = true;
          } else {
            byte nextMission = (byte) (GameCanvas.selectedMission + 1);
            // unlock the following mission, possibly opening the next chapter
            if (GameCanvas.getMissionState(nextMission) < 0) {
              GameCanvas.setMissionState(nextMission, (byte) 0);
              GameCanvas.bonusCount = nextMission;
              // If the next mission is in the same chapter, its chapter-local index is stored as
              // that chapter's progress. If it crosses into the next chapter, that chapter is
              // opened at 0. For example, clearing global mission 17 in chapter 0 unlocks 18; 18 /
              // 18 = 1 differs from selectedChapter 0, so sceneState[1] becomes 0.
              if (nextMission / 18 == GameCanvas.selectedChapter) {
                GameCanvas.sceneState[GameCanvas.selectedChapter] = (byte) (nextMission % 18);
              } else {
                GameCanvas.sceneState[GameCanvas.selectedChapter + 1] = 0;
              }
            }
          }

          // With grade not 3 and tutorial phase not 11 the game saves and runs the two waits;
          // otherwise it goes straight to the bonus roll (state 28).
          if (BattleScreen.grade != 3 && Tutorial.getPhase() != 11) {
            GameCanvas.saveGame();
            System.out.println("======save======");
            subState = 1;
          } else {
            GameCanvas.changeState((byte) 28);
          }

          // Battle effects are reset on the confirm in both cases.
          BattleEffects.reset();
        }
        break;
      case 1:
        System.out.println("loadDataCount: " + GameCanvas.loadDataCount);
        // Each wait lasts six ticks. After the second, the game goes to state 16 when the ending
        // is unlocked and to state 3 otherwise, clearing the counters for the next wait.
        if (++GameCanvas.loadDataCount > 5) {
          subState = 2;
          GameCanvas.loadDataCount = 0;
          GameCanvas.loadTicks = 0;
        }
        break;
      case 2:
        System.out.println("loadDataCount: " + GameCanvas.loadDataCount);
        if (++GameCanvas.loadDataCount > 5) {
          if (GameCanvas.endingUnlocked) {
            GameCanvas.changeState((byte) 16);
          } else {
            GameCanvas.changeState((byte) 3);
          }
          GameCanvas.loadDataCount = 0;
          GameCanvas.loadTicks = 0;
        }
        break;
      default:
        break;
    }
  }

  public static void paintBonusRoll(Graphics g) {
    g.drawImage(backBuffer, 0, 0, 0);

    // After the pick the chosen cell is redrawn open with its reward: cells 0 to 2 on the top row
    // at y 50 and cells 3 to 5 on the bottom at y 150, 70 pixels apart.
    if (subState > 0) {
      if (selectedIndex > 2) {
        g.drawImage(choujiangBg1, 20 + (selectedIndex - 3) * 70, 150, 0);
        drawBonusReward(g, BattleScreen.bonusPoints, 20 + (selectedIndex - 3) * 70, 150);
      } else {
        g.drawImage(choujiangBg1, 20 + selectedIndex * 70, 50, 0);
        drawBonusReward(g, BattleScreen.bonusPoints, 20 + selectedIndex * 70, 50);
      }
    }

    switch (subState) {
      case 0:
        // The frame follows the cursor over the 3 x 2 grid: column steps of 70 and row steps of
        // 100.
        drawPulseBorder(g, 20 + selectedIndex % 3 * 70, 50 + selectedIndex / 3 * 100, 61, 88);
        break;
      case 1:
        GameUtils.setTextColors(-1, 16776960);
        if (GameCanvas.animationFrame % 16 < 8) {
          GameUtils.drawText(g, "\u6309\u786e\u5b9a\u952e\u524d\u8fdb", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
        }
        break;
      case 2:
        drawShadowBox(g, GameUtils.screenWidth - 200 >> 1, GameUtils.screenHeight - 100 >> 1, 200, 100);
        GameUtils.drawText(g, "\u5b58\u6863\u4e2d......", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 12 >> 1, Graphics.TOP | Graphics.HCENTER);
        break;
      case 3:
        drawShadowBox(g, GameUtils.screenWidth - 200 >> 1, GameUtils.screenHeight - 100 >> 1, 200, 100);
        GameUtils.drawText(g, "\u4e0a\u4f20\u603b\u5206......", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 12 >> 1, Graphics.TOP | Graphics.HCENTER);
        break;
      default:
        break;
    }
    Tutorial.paint(g, (byte) 11);
  }

  public static void updateBonusRoll() {
    if (Tutorial.updateCursorHint()) {
      return;
    }

    switch (subState) {
      case 0:
        // Horizontal moves wrap over all six cells; vertical moves jump 3 with wrap, so from cell
        // 1 the up move gives -2 and then 4.
        if (KeyFlags.isPressed(KeyFlags.keyBit2) || KeyFlags.isPressed(KeyFlags.keyBit11)) {
          selectedIndex = (--selectedIndex < 0) ? 5 : selectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit3) || KeyFlags.isPressed(KeyFlags.keyBit13)) {
          selectedIndex = (++selectedIndex > 5) ? 0 : selectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit0) || KeyFlags.isPressed(KeyFlags.keyBit9)) {
          selectedIndex = (selectedIndex -= 3) < 0 ? 6 + selectedIndex : selectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit1) || KeyFlags.isPressed(KeyFlags.keyBit15)) {
          selectedIndex = (selectedIndex += 3) > 5 ? selectedIndex % 6 : selectedIndex;
        } else if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)
                 || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          int roll = GameUtils.randomBelow(100);

          int bonusPoints;

          // If randomBelow(100) returns 0 to 99, the chances are 6 in 100 for 250, 10 for 200, 45
          // for 150 and 39 for 100.
          if (roll <= 5) {
            bonusPoints = 250;
          } else if (roll <= 15) {
            bonusPoints = 200;
          } else if (roll <= 60) {
            bonusPoints = 150;
          } else {
            bonusPoints = 100;
          }

          BattleScreen.bonusPoints = (short) bonusPoints;
          // Gold is added at the moment of the pick and saved on the next confirm. drawBonusReward
          // has icons only for these four amounts.
          GameCanvas.gold += BattleScreen.bonusPoints;
          subState = 1;
        }
        break;
      case 1:
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)
                    || KeyFlags.isPressed(KeyFlags.keyBit5)) {
          // The next confirm saves the gold just won and starts the save wait.
          GameCanvas.saveGame();
          System.out.println("======save======");
          subState = 2;
        }
        break;
      case 2:
        System.out.println("loadDataCount: " + GameCanvas.loadDataCount);
        if (++GameCanvas.loadDataCount > 5) {
          subState = 3;
          GameCanvas.loadDataCount = 0;
          GameCanvas.loadTicks = 0;
        }
        break;
      case 3:
        System.out.println("loadDataCount: " + GameCanvas.loadDataCount);

        // loadDataCount is 0 on the first tick of this step, as the previous step cleared it, and
        // reaches at most 5 here, so only that first tick zeroes statistic 8 in tutorial phase 5.
        if (GameCanvas.loadDataCount % 20 == 0 && Tutorial.getPhase() == 5) {
          BattleScreen.setStatistic((short) 8, 0);
        }

        // Same six-tick wait and exit as in updateSettlement.
        if (++GameCanvas.loadDataCount > 5) {
          if (GameCanvas.endingUnlocked) {
            GameCanvas.changeState((byte) 16);
          } else {
            GameCanvas.changeState((byte) 3);
          }
          GameCanvas.loadDataCount = 0;
          GameCanvas.loadTicks = 0;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Paints the pause menu into backBuffer: four buttons 40 pixels apart with label rows 1, 3, 4
   * and 6 of strMainImage. Rows 3 and 4 are the labels the main menu shows for the entries that
   * open states 9 and 10, as the second and third pause buttons do.
   */
  private static void drawPauseBackground() {
    Graphics g;
    GameCanvas.clearScreen(g = backBuffer.getGraphics(), 0);

    drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    g.setColor(-1);
    g.drawString("\u6e38\u620f\u4e2d\u65ad", GameUtils.screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);

    int width = strMainImage.getWidth();
    int height = strMainImage.getHeight() / 7;
    for (int i = 0; i < 4; i++) {
      g.drawImage(selectButtonBg, GameUtils.screenWidth >> 1, 80 + i * 40, Graphics.TOP | Graphics.HCENTER);

      int row;

      switch (i) {
        case 0:
          row = 1;
          break;
        case 1:
          row = 3;
          break;
        case 2:
          row = 4;
          break;
        default:
          row = 6;
          break;
      }

      GameUtils.drawImageRegion(g, 0, row * height, width, height,
                  GameUtils.screenWidth - width >> 1, 85 + i * 40, strMainImage);
    }
  }

  public static void paintPause(Graphics g) {
    // The background is rebuilt on every frame before it is copied to the screen.
    drawPauseBackground();

    g.drawImage(backBuffer, 0, 0, 0);

    // The frame sits 2 pixels above each button, at y 78 + 40 * selectedIndex.
    drawPulseBorder(g, GameUtils.screenWidth - 110 >> 1, 78 + selectedIndex * 40, 110, 29);
  }

  public static void updatePause() {
    // The cursor wraps over the four buttons.
    if (KeyFlags.isPressed(KeyFlags.keyBit0) || KeyFlags.isPressed(KeyFlags.keyBit9)) {
      selectedIndex = (--selectedIndex < 0) ? 3 : selectedIndex;
    } else if (KeyFlags.isPressed(KeyFlags.keyBit1) || KeyFlags.isPressed(KeyFlags.keyBit15)) {
      selectedIndex = (++selectedIndex > 3) ? 0 : selectedIndex;
    }

    if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12) || KeyFlags.isPressed(KeyFlags.keyBit5)) {
      // Resuming and leaving to state 3 clear the pause flag; the two other buttons keep it set
      // while their screens are shown.
      switch (selectedIndex) {
        case 0:
          GameCanvas.changeState((byte) 5);
          GameCanvas.paused = false;
          break;
        case 1:
          GameCanvas.changeState((byte) 9);
          break;
        case 2:
          GameCanvas.changeState((byte) 10);
          break;
        case 3:
          GameCanvas.changeState((byte) 3);
          GameCanvas.paused = false;
          break;
        default:
          break;
      }
    } else if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
      // Back resumes the battle just like the first button.
      GameCanvas.changeState((byte) 5);
      GameCanvas.paused = false;
    }
  }

  /**
   * Paints the mission briefing into backBuffer. It runs on every frame from paintMissionInfo, so
   * its scrolling advances once per frame and Tutorial.loadAssets is called each time.
   */
  private static void drawMissionInfo() {
    Graphics g = backBuffer.getGraphics();
    g.setFont(GameUtils.font);

    GameCanvas.clearScreen(g, 0);
    drawFrameBox(g, 0, 0, GameUtils.screenWidth, GameUtils.screenHeight);

    GameUtils.setTextColors(16776960, -1);
    GameUtils.drawText(g, "\u5c0f\u5173\u5361\u8bf4\u660e",
            GameUtils.screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);

    // The lookup uses the global index, for example chapter 1 mission 4 gives 22.
    currentText = GameCanvas.getMissionName((short) (GameCanvas.selectedMission + 18 * GameCanvas.selectedChapter));
    int width = GameUtils.screenWidth - 40;

    int charsPerLine = width / 12;

    // Lines are estimated from 12-pixel characters with one extra line added when inexact;
    // scrolling starts only above 20 lines, the 400-pixel window divided by 20.
    int totalLines = (currentText.length() % charsPerLine == 0)
                       ? (currentText.length() / charsPerLine)
                       : (currentText.length() / charsPerLine + 2);
    if (totalLines > 20) {
      if (textScroll++ > totalLines * 20 - 400 + 20) {
        textScroll = -20;
      }
    } else {
      textScroll = 0;
    }

    g.setClip(20, 80, width, 400);

    GameUtils.setTextColors(16776960, -1);
    String[] texts = GameUtils.wrapText(currentText, width, 0);
    for (int i = 0; i < texts.length; i++) {
      GameUtils.drawText(g, texts[i], 20, 80 + i * 12 - textScroll, Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);

    Tutorial.loadAssets((byte) 4, true);
  }

  public static void paintMissionInfo(Graphics g) {
    drawMissionInfo();
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    Tutorial.paint(g, (byte) 4);

    // The press-to-continue prompt is hidden during tutorial phase 4 and otherwise blinks 8 of
    // every 16 frames.
    if (Tutorial.getPhase() != 4) {
      GameUtils.setTextColors(-1, 16776960);
      if (GameCanvas.animationFrame % 16 < 8) {
        GameUtils.drawText(g, "\u6309\u786e\u5b9a\u952e\u524d\u8fdb", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
      }
    }
  }

  public static void updateMissionInfo() {
    if (Tutorial.updateLevelInfo()) {
      return;
    }

    if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit12)
                    || KeyFlags.isPressed(KeyFlags.keyBit5)) {
      // Confirm goes to the prepare screen and back returns to the mission picker.
      GameCanvas.changeState((byte) 32);
    }

    if (KeyFlags.isPressed(KeyFlags.keyBit6)) {
      GameCanvas.changeState((byte) 19);
    }
  }

  public static void paintRanking(Graphics g) {
    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    GameUtils.setTextColors(16776960, -1);

    switch (subState) {
      case 0:
        // subState 0 shows a loading box; after the wait the list is in backBuffer and only a
        // blinking prompt is added.
        drawShadowBox(g, GameUtils.screenWidth - 200 >> 1, GameUtils.screenHeight - 100 >> 1, 200, 100);
        GameUtils.drawText(g, "\u6570\u636e\u52a0\u8f7d\u4e2d......", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 12 >> 1, Graphics.TOP | Graphics.HCENTER);
        return;
      case 1:
        if (GameCanvas.animationFrame % 16 < 8) {
          GameUtils.setTextColors(16776960, -1);
          GameUtils.drawText(g, "\u6309\u786e\u5b9a\u952e\u8fd4\u56de", GameUtils.screenWidth >> 1, GameUtils.screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
        }
        break;
      default:
        break;
    }
  }

  public static void updateRanking() {
    switch (subState) {
      case 0:
        System.out.println("loadDataCount: " + GameCanvas.loadDataCount);
        // After five ticks the first row is set to the player's name and score and the list is
        // drawn once into backBuffer.
        if (++GameCanvas.loadDataCount > 4) {
          subState = 1;
          GameCanvas.loadDataCount = 0;
          GameCanvas.loadTicks = 0;
          GameCanvas.textNames[0] = "玩家";
          GameCanvas.soundNames[0] = "" + GameCanvas.score;
          drawRankingList();
        }
        break;
      case 1:
        // Leaving sets screenMode 1 so the main menu does not restart its music.
        if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit6)) {
          GameCanvas.changeState((byte) 4);
          screenMode = 1;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Draws up to eight rows 35 pixels apart from y 160, using textNames as the name column and
   * soundNames as the score column, and stops at the first null name.
   */
  private static void drawRankingList() {
    Graphics g = backBuffer.getGraphics();
    g.setFont(GameUtils.font);

    g.setColor(980988);
    for (int i = 0; i < 8; i++) {
      if (null == GameCanvas.textNames[i]) {
        return;
      }
      g.drawString("" + (i + 1), 20, 160 + i * 35, Graphics.TOP | Graphics.LEFT);

      g.drawString(GameCanvas.textNames[i], (GameUtils.screenWidth >> 1) - 4, 160 + i * 35, Graphics.TOP | Graphics.HCENTER);

      g.drawString(GameCanvas.soundNames[i], GameUtils.screenWidth - 40, 160 + i * 35, Graphics.TOP | Graphics.HCENTER);
    }
  }

  public static void paintCredits(Graphics g) {
    GameUtils.setTextColors(16776960, -1);

    // Lines start 60 pixels above the bottom and move up 2 pixels per frame inside a clip from y
    // 40 to 80 pixels above the bottom edge.
    int x = (GameUtils.screenWidth >> 1) - 25;
    int y = GameUtils.screenHeight - 60;
    g.setClip(0, 40, GameUtils.screenWidth, GameUtils.screenHeight - 120);
    int length = credits.length;
    for (int i = 0; i < length; i++) {
      if (i != 0 && i != length - 1) {
        GameUtils.drawText(g, credits[i], x, y + i * 14 - textScroll, Graphics.TOP | Graphics.LEFT);
      } else {
        GameUtils.drawText(g, credits[i], GameUtils.screenWidth >> 1, y + i * 14 - textScroll, Graphics.TOP | Graphics.HCENTER);
      }
    }

    // With 29 lines on a 320-pixel-high screen, y is 260 and the credits end once textScroll
    // passes 29 * 14 + 200 = 606, after 304 frames; the game then goes to state 3 and the ending
    // flag is cleared.
    if ((textScroll += 2) > credits.length * 14 + y - 60) {
      GameCanvas.changeState((byte) 3);
      GameCanvas.endingUnlocked = false;
    }
    g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
  }

  public static void updateCredits() {
    // Either key ends the credits early in the same way.
    if (KeyFlags.isPressed(KeyFlags.keyBit4 | KeyFlags.keyBit6)) {
      GameCanvas.changeState((byte) 3);
      GameCanvas.endingUnlocked = false;
    }
  }

  /**
   * Draws the amount as a label and number, then an icon set for it: one coin for 100, two for
   * 150, five for 200 and the other icon for 250; other amounts get no icons.
   */
  private static void drawBonusReward(Graphics g, short amount, int x, int y) {
    g.drawImage(ziMeiyuanImage, x + 3, y + 60, 0);
    GameUtils.drawNumber(g, digitImage2, amount, x + 55, y + 60, 10, 10);

    switch (amount) {
      case 100:
        g.drawImage(choujiangIcon1, x + 14, y + 35, 0);
        break;
      case 150:
        g.drawImage(choujiangIcon1, x + 15, y + 20, 0);
        g.drawImage(choujiangIcon1, x + 25, y + 30, 0);
        break;
      case 200:
        g.drawImage(choujiangIcon1, x + 20 + 5, y + 15, 0);
        g.drawImage(choujiangIcon1, x + 10 + 5, y + 22, 0);
        g.drawImage(choujiangIcon1, x + 5 + 5, y + 29, 0);
        g.drawImage(choujiangIcon1, x + 10 + 5, y + 34, 0);
        g.drawImage(choujiangIcon1, x + 20 + 5, y + 43, 0);
        break;
      case 250:
        g.drawImage(choujiangIcon2, x + 12, y + 28, 0);
        break;
      default:
        break;
    }
  }

  /**
   * Lays the closed background under all six cells of the 3 x 2 grid at the same positions the
   * cursor frame uses.
   */
  private static void drawGridBackground(Graphics g, int x, int y) {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 2; j++) {
        g.drawImage(choujiangBg2, 20 + i * 70, 50 + j * 100, 0);
      }
    }
  }

  /**
   * Draws a shadow box of the given size centred on screen. Type 0 asks to buy, 1 to buy or equip,
   * 2 reports no gold, 3 asks to deploy and 4 shows the unlock notice, which returns before the
   * buttons.
   */
  public static void drawDialog(Graphics g, int type, int width, int height) {
    int x = GameUtils.screenWidth - width >> 1;
    int y = GameUtils.screenHeight - height >> 1;
    drawShadowBox(g, x, y, width, height);
    switch (type) {
      case 0:
        g.drawImage(ziYesnoLargeImage, (GameUtils.screenWidth >> 1) - ziYesnoLargeImage.getWidth(), 117, 0);
        g.drawImage(ziGoumaiImage, GameUtils.screenWidth >> 1, 117, 0);
        GameCanvas.getTankType(selectedIndex);
        break;
      case 1:
        g.drawImage(ziYesnoLargeImage, (GameUtils.screenWidth >> 1) - ziYesnoLargeImage.getWidth() - 40, 117, 0);
        g.drawImage(ziGoumaiImage, (GameUtils.screenWidth >> 1) - 40, 117, 0);
        g.drawImage(ziEquipImage, (GameUtils.screenWidth >> 1) + 10, 117, 0);
        break;
      case 2:
        g.drawImage(ziNogoldImage, GameUtils.screenWidth - ziNogoldImage.getWidth() >> 1, y + 20, Graphics.TOP | Graphics.LEFT);
        break;
      case 3:
        GameCanvas.getTankType(selectedIndex);
        g.drawImage(ziYesnoLargeImage, (GameUtils.screenWidth >> 1) - ziYesnoLargeImage.getWidth(), 117, 0);
        g.drawImage(ziChuzhanImage, GameUtils.screenWidth >> 1, 117, 0);
        break;
      case 4:
        // The notice shows the bought slot on the left and, on the right, the tank type of
        // boughtTank with its cell from the ten-cell strip.
        GameUtils.drawText(g, tankNames[selectedIndex + scrollPage], 60, 126, 0);
        GameUtils.drawImageRegion(g, (selectedIndex + scrollPage) * (uitankImage.getWidth() / 10), 0,
                uitankImage.getWidth() / 10, uitankImage.getHeight(), 65, 145, uitankImage);
        g.drawImage(ziCgImage, 50, 187, 0);
        GameUtils.drawText(g, tankNames[GameCanvas.getTankType(boughtTank)], 140, 126, 0);
        GameUtils.drawImageRegion(g, GameCanvas.getTankType(boughtTank) * (uitankImage.getWidth() / 10), 0,
                uitankImage.getWidth() / 10, uitankImage.getHeight(), 145, 145, uitankImage);
        g.drawImage(ziJsImage, 130, 187, 0);
        return;
      default:
        break;
    }
    // a negative type shows the box without the yes/no buttons
    if (type >= 0) {
      int halfWidth = ziYesnoImage.getWidth() >> 1;
      int textHeight = ziYesnoImage.getHeight();
      // Both buttons sit 20 pixels above the bottom of the box: the left one shows the left half
      // of the yes/no label, the right one the right half, and the frame surrounds the one at
      // subSelectedIndex.
      int buttonY = y + height - yesnoButtonBg.getHeight() - 20;
      g.drawImage(yesnoButtonBg, x + 20, buttonY, Graphics.TOP | Graphics.LEFT);
      GameUtils.drawImageRegion(g, 0, 0, halfWidth, textHeight, x + 48, buttonY + 5, ziYesnoImage);
      g.drawImage(yesnoButtonBg, x + width - yesnoButtonBg.getWidth() - 20, buttonY, Graphics.TOP | Graphics.LEFT);
      GameUtils.drawImageRegion(g, halfWidth, 0, halfWidth, textHeight, x + width - 62, buttonY + 6, ziYesnoImage);
      drawPulseBorder(g, (subSelectedIndex <= 0 ? x + 20 : x + width - yesnoButtonBg.getWidth() - 20) - 3, buttonY - 3,
              yesnoButtonBg.getWidth() + 5, yesnoButtonBg.getHeight() + 4);
    }
  }

  private static void drawIconRow(Graphics g, byte count, int x, int y, Image filled, Image empty) {
    // Always draws three icons 5 pixels apart: count 0 or less gives three empty ones, 3 or more
    // three filled ones.
    int step = filled.getWidth() + 5;
    for (int i = 0; i < 3; i++) {
      if (i < count) {
        g.drawImage(filled, x + i * step, y, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(empty, x + i * step, y, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  private static void drawBadgeSegment(Graphics g, int index, int x, int y) {
    // The image is cut into three equal cells; an index of 3 or more draws nothing.
    Image image = groupImage;
    if (GameCanvas.getState() == 20 || GameCanvas.getState() == 32) {
      image = group1Image;
    }
    if (index < 3) {
      GameUtils.drawImageRegion(g, index * (image.getWidth() / 3), 0, image.getWidth() / 3, image.getHeight(), x, y, image);
    }
  }

  private static void drawTitleBar(Graphics g, int index) {
    int width = titles1.getWidth();
    int height = titles1.getHeight() / 11;
    int shift = 0;
    // Title row 7 is moved 15 pixels right, as the extra 30 is added before the halving shift.
    if (index == 7) {
      shift = 30;
    }
    GameUtils.drawImageRegion(g, 0, index * height, width, height, GameUtils.screenWidth - titles1.getWidth() + shift >> 1, 20, titles1);
  }

  public static void drawFrameBox(Graphics g, int x, int y, int width, int height) {
    // Draws the full background, the two bottom corners flipped, grey strips along the edges and
    // then the soft-key buttons that match the current state.
    g.drawImage(storyBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    int cornerWidth = cornerGreen.getWidth();
    int cornerHeight = cornerGreen.getHeight();
    GameUtils.drawTransformedRegion(g, cornerGreen, 0, 0, cornerWidth, cornerHeight, -1, height - cornerHeight, GameUtils.flipY);
    GameUtils.drawTransformedRegion(g, cornerRed, 0, 0, cornerWidth, cornerHeight, width - cornerWidth + 1, height - cornerHeight, GameUtils.flipY);
    g.setColor(6710886);
    g.fillRect(0, 0, width, 5);
    g.fillRect(cornerWidth, height - 8, width - (cornerWidth << 1), 5);
    g.fillRect(0, 0, 5, height - cornerHeight);
    g.fillRect(width - 4, 0, 5, height - cornerHeight);

    // soft key buttons and the label rows of zi_2.png for the current state
    int showLeft = 0;
    int showRight = 0;
    int altLeft = 0;
    int leftLabel = 0;
    int rightLabel = 0;
    // States not listed get no soft-key buttons; zi2Image rows hold the labels, so for example
    // leftLabel 3 cuts out the fourth row.
    switch (GameCanvas.getState()) {
      case 9:
      case 10:
      case 11:
        showRight = 1;
        rightLabel = 2;
        break;
      case 17:
        showLeft = 1;
        showRight = 1;
        leftLabel = 0;
        rightLabel = 2;
        break;
      case 18:
      case 19:
        showLeft = 1;
        showRight = 1;
        leftLabel = 0;
        rightLabel = 2;
        break;
      case 20:
      case 21:
        showLeft = 1;
        showRight = 1;
        altLeft = 1;
        leftLabel = 3;
        rightLabel = 2;
        break;
      case 24:
      case 32:
        showLeft = 1;
        showRight = 1;
        leftLabel = 1;
        rightLabel = 2;
        break;
      case 31:
        showLeft = 1;
        showRight = 0;
        leftLabel = 1;
        rightLabel = 5;
        break;
      case 33:
        showLeft = 1;
        showRight = 1;
        leftLabel = 4;
        rightLabel = 2;
        break;
      default:
        break;
    }
    Image leftButton = anniu1Image;
    if (altLeft != 0) {
      leftButton = anniu2Image;
    }
    if (showLeft != 0) {
      // The left button sits 10 pixels from the left with its label 7 pixels further in; the right
      // button mirrors it from the right edge.
      g.drawImage(leftButton, 10, GameUtils.screenHeight - anniu1Image.getHeight() - 12, 0);
      GameUtils.drawImageRegion(g, 0, zi2Image.getHeight() / 6 * leftLabel, zi2Image.getWidth(), zi2Image.getHeight() / 6, 17,
              GameUtils.screenHeight - anniu1Image.getHeight() - 7, zi2Image);
    }
    if (showRight != 0) {
      g.drawImage(anniu1Image, GameUtils.screenWidth - anniu1Image.getWidth() - 10, GameUtils.screenHeight - anniu1Image.getHeight() - 12, 0);
      GameUtils.drawImageRegion(g, 0, zi2Image.getHeight() / 6 * rightLabel, zi2Image.getWidth(), zi2Image.getHeight() / 6,
              GameUtils.screenWidth - anniu1Image.getWidth() - 3, GameUtils.screenHeight - anniu1Image.getHeight() - 7, zi2Image);
    }
  }

  private static void drawCornerBox(Graphics g, int x, int y, int width, int height) {
    // The four black corners are the same image mirrored and rotated, joined by 7-pixel grey bars
    // inset from the edges.
    int cornerWidth = cornerBlack.getWidth();
    int cornerHeight = cornerBlack.getHeight();
    g.drawImage(cornerBlack, x, y, 0);
    GameUtils.drawTransformedRegion(g, cornerBlack, 0, 0, cornerWidth, cornerHeight, x + width - cornerWidth, y, GameUtils.flipX);
    GameUtils.drawTransformedRegion(g, cornerBlack, 0, 0, cornerWidth, cornerHeight, x, y + height - cornerHeight, GameUtils.flipY);
    GameUtils.drawTransformedRegion(g, cornerBlack, 0, 0, cornerWidth, cornerHeight, x + width - cornerWidth, y + height - cornerHeight, GameUtils.rotate180);
    g.setColor(6710886);
    g.fillRect(x + cornerWidth, y + 4, width - (cornerWidth << 1), 7);
    g.fillRect(x + cornerWidth, y + height - 11, width - (cornerWidth << 1), 7);
    g.fillRect(x + 3, y + cornerHeight, 7, height - (cornerHeight << 1));
    g.fillRect(x + width - 10, y + cornerHeight, 7, height - (cornerHeight << 1));
  }

  /**
   * Fills the box black, places the mirrored gray corners and bevels each edge with five fills
   * from the same start, each one pixel narrower. The last fill wins, so from the outer edge
   * inward the top and left rows end 0x333333, 0x777777, 0x999999, 0x999999, 0x777777; the bottom
   * and right edges start their fills 5 pixels inside, so their outer row stays dark too.
   */
  private static void drawShadowBox(Graphics g, int x, int y, int width, int height) {
    g.setColor(0);
    g.fillRect(x, y, width, height);
    int cornerWidth = cornerGray.getWidth();
    int cornerHeight = cornerGray.getHeight();
    GameUtils.drawTransformedRegion(g, cornerGray, 0, 0, cornerWidth, cornerHeight, x, y, GameUtils.flipX);
    g.drawImage(cornerGray, x + width - cornerWidth, y, 0);
    GameUtils.drawTransformedRegion(g, cornerGray, 0, 0, cornerWidth, cornerHeight, x, y + height - cornerHeight, GameUtils.rotate180);
    GameUtils.drawTransformedRegion(g, cornerGray, 0, 0, cornerWidth, cornerHeight, x + width - cornerWidth, y + height - cornerHeight, GameUtils.flipY);
    // top edge
    g.setColor(7829367);
    g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1), 5);
    g.setColor(10066329);
    g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1), 4);
    g.setColor(10066329);
    g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1), 3);
    g.setColor(7829367);
    g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1), 2);
    g.setColor(3355443);
    g.fillRect(x + cornerWidth, y, width - (cornerWidth << 1), 1);
    // bottom edge
    g.setColor(3355443);
    g.fillRect(x + cornerWidth, y + height - 5, width - (cornerWidth << 1), 5);
    g.setColor(7829367);
    g.fillRect(x + cornerWidth, y + height - 5, width - (cornerWidth << 1), 4);
    g.setColor(10066329);
    g.fillRect(x + cornerWidth, y + height - 5, width - (cornerWidth << 1), 3);
    g.setColor(10066329);
    g.fillRect(x + cornerWidth, y + height - 5, width - (cornerWidth << 1), 2);
    g.setColor(7829367);
    g.fillRect(x + cornerWidth, y + height - 5, width - (cornerWidth << 1), 1);
    // left edge
    g.setColor(7829367);
    g.fillRect(x, y + cornerHeight, 5, height - (cornerHeight << 1));
    g.setColor(10066329);
    g.fillRect(x, y + cornerHeight, 4, height - (cornerHeight << 1));
    g.setColor(10066329);
    g.fillRect(x, y + cornerHeight, 3, height - (cornerHeight << 1));
    g.setColor(7829367);
    g.fillRect(x, y + cornerHeight, 2, height - (cornerHeight << 1));
    g.setColor(3355443);
    g.fillRect(x, y + cornerHeight, 1, height - (cornerHeight << 1));
    // right edge
    g.setColor(3355443);
    g.fillRect(x + width - 5, y + cornerHeight, 5, height - (cornerHeight << 1));
    g.setColor(7829367);
    g.fillRect(x + width - 5, y + cornerHeight, 4, height - (cornerHeight << 1));
    g.setColor(10066329);
    g.fillRect(x + width - 5, y + cornerHeight, 3, height - (cornerHeight << 1));
    g.setColor(10066329);
    g.fillRect(x + width - 5, y + cornerHeight, 2, height - (cornerHeight << 1));
    g.setColor(7829367);
    g.fillRect(x + width - 5, y + cornerHeight, 1, height - (cornerHeight << 1));
  }

  public static void drawPulseBorder(Graphics g, int x, int y, int width, int height) {
    // The three nested rings take colours with animationFrame modulo 3, 4 and 5, so they change at
    // different rates and the pattern repeats every 60 frames.
    g.setColor(colorPalette[GameCanvas.animationFrame % 3]);
    g.drawRect(x, y, width, height);

    g.setColor(colorPalette[GameCanvas.animationFrame % 4]);
    g.drawRect(x + 1, y + 1, width - 2, height - 2);

    g.setColor(colorPalette[GameCanvas.animationFrame % 5]);
    g.drawRect(x + 2, y + 2, width - 4, height - 4);
  }

  /**
   * Draws a fixed 31 x 24 button with four bevel rings and a black centre; the text is centred
   * assuming 12-pixel characters, so one character starts 9 pixels in.
   */
  private static void drawOptionButton(Graphics g, String text, int x, int y, int width, int height, int unusedColor, int unusedTextColor) {
    g.setColor(0);
    g.drawRect(x, y, 31, 24);
    g.setColor(6579300);
    g.drawRect(x + 1, y + 1, 29, 22);
    g.setColor(3421236);
    g.drawRect(x + 2, y + 2, 27, 20);
    g.setColor(8750469);
    g.drawRect(x + 3, y + 3, 25, 18);
    g.setColor(0);
    g.fillRect(x + 4, y + 4, 24, 17);
    g.setColor(-1);
    GameUtils.drawText(g, text, x + (31 - text.length() * 12 >> 1), y + 6, 0);
  }

  /**
   * The box is always placed at 10,190 with a height of 93; x, y and height are ignored and only
   * width is used. The image is created only when none exists. A later call with another width
   * therefore keeps the old image size while tipBoxWidth changes, until resetTip(true) drops the
   * image. Every call repaints the empty box, rewinds the typing (a dialog left part-typed, as by
   * quitting a paused battle tutorial, would go on at its old index) and sets state 1.
   */
  public static void initTipBox(int x, int y, int width, int height) {
    tipBoxX = 10;
    tipBoxY = 190;
    tipBoxWidth = width;
    tipBoxHeight = 93;
    if (tipBoxImage == null) {
      tipBoxImage = Image.createImage(tipBoxWidth, tipBoxHeight);
      teachButtonImage = GameUtils.loadImage("/ui/teachButton.png");
    }
    drawShadowBox(tipBoxImage.getGraphics(), 0, 0, tipBoxWidth, tipBoxHeight);
    resetTip(false);
    tipState = 1;
  }

  public static void paintTipBox(Graphics g) {
    g.drawImage(tipBoxImage, tipBoxX, tipBoxY, Graphics.TOP | Graphics.LEFT);
    if (GameCanvas.animationFrame % 16 < 8) {
      // During typing (states 1 and 2) a skip prompt blinks under the box; in any other state the
      // teach button blinks at the bottom centre instead.
      if (tipState != 1 && tipState != 2) {
        g.drawImage(teachButtonImage, tipBoxX + (tipBoxWidth >> 1), tipBoxY + tipBoxHeight - 12, Graphics.TOP | Graphics.HCENTER);
        return;
      }
      g.setFont(GameUtils.font);
      GameUtils.setTextColors(16711680, 16776960);
      GameUtils.drawText(g, "\u6309\u6570\u5b57\u952e9\u8df3\u8fc7", tipBoxX + (tipBoxWidth >> 1), tipBoxY + tipBoxHeight, Graphics.TOP | Graphics.HCENTER);
    }
  }

  // Types the tip text into the tip box one character per call; "$n" switches to colour n and back.
  public static void typeTipText(String text) {
    // Characters are 12 pixels wide from x 20, so a box 220 wide gives a 190-pixel line holding 15
    // characters before a wrap.
    int lineWidth = tipBoxWidth - 30;
    Graphics g = tipBoxImage.getGraphics();
    // Once the whole text is consumed, the position is rewound and the state becomes 3, before the
    // switch below can read past the end.
    if (tipCharIndex == text.length()) {
      tipCharIndex = 0;
      tipLine = 0;
      tipCursorX = 0;
      tipColorIndex = -1;
      tipState = 3;
    }
    switch (tipState) {
      case 1:
        if (tipCharIndex == text.length()) {
          tipCharIndex = 0;
          tipLine = 0;
          tipCursorX = 0;
          tipState = 3;
          break;
        }
        g.setColor(0);
        // Clears the text area: 49 + 3 * lineGap = 55 pixels, the height of four 14-pixel lines.
        g.fillRect(20, 10, lineWidth, 49 + lineGap * 3);
        tipState = 2;
        break;
      case 2: {
        char ch;
        // The first '$' takes the next character as a digit colour index and the character after
        // it as the one to draw; the next '$' returns to the default colour. In "$2ab$c", 'a' and
        // 'b' use tipColors[2] and 'c' the default.
        if ((ch = text.charAt(tipCharIndex)) == '$') {
          if (tipColorIndex == -1) {
            tipColorIndex = (byte) (text.charAt(++tipCharIndex) - 48);
          } else {
            tipColorIndex = -1;
          }
          ch = text.charAt(++tipCharIndex);
        }
        // A newline moves to the next line without drawing.
        if (ch == '\n') {
          tipCursorX = 0;
          tipLine++;
          tipCharIndex++;
        } else if (tipCursorX + 12 >= lineWidth) {
          // punctuation may still hang at the end of a full line
          boolean punctuation = ch == '\uff0c' || ch == '\uff01' || ch == '\u3002' || ch == '\u2026' || ch == '\uff5e'
                  || ch == '\uff0f' || ch == '\u300a' || ch == '\u300b' || ch == '\uff1f'
                  || ch == '\u3001' || ch == '\uff1b' || ch == '\uff1a' || ch == '\uff08'
                  || ch == '\uff09' || ch == '\uff3b' || ch == '\uff3d' || ch == '\u3000'
                  || ch == '\u201c' || ch == '\u201d'
                  || ch == ',' || ch == '!' || ch == ':' || ch == '.' || ch == '/' || ch == '?'
                  || ch == ';' || ch == '~' || ch == '(' || ch == ')' || ch == '[' || ch == ']'
                  || ch == '<' || ch == '>' || ch == ' ' || ch == '-' || ch == '@' || ch == '"'
                  || ch == '_';
          // A punctuation mark at a full line is drawn in the overflow position and a newline
          // right after it is skipped so the break is not doubled; any other character is left
          // unread and drawn first on the next line.
          if (punctuation) {
            g.setColor(16777215);
            GameUtils.setTextColors(-1, -1);
            GameUtils.drawChar(g, ch, 20 + tipCursorX, 10 + tipLine * (12 + lineGap), Graphics.TOP | Graphics.LEFT);
            if (++tipCharIndex == text.length()) {
              tipCharIndex = 0;
              tipLine = 0;
              tipCursorX = 0;
              tipState = 3;
              break;
            }
            if (text.charAt(tipCharIndex) == '\n') {
              tipCharIndex++;
            }
          }
          tipCursorX = 0;
          tipLine++;
        } else {
          // Coloured characters use the chosen tipColors entry; others use white.
          if (tipColorIndex != -1) {
            GameUtils.setTextColors(tipColors[tipColorIndex], 16776960);
          } else {
            GameUtils.setTextColors(16777215, -1);
          }
          GameUtils.drawChar(g, ch, 20 + tipCursorX, 10 + tipLine * (12 + lineGap), Graphics.TOP | Graphics.LEFT);
          tipCharIndex++;
          tipCursorX += 12;
        }
        // After four lines the page is full: state 0 stops typing until startTip sets state 1,
        // which clears the box and continues from tipCharIndex.
        if (tipLine == 4) {
          tipLine = 0;
          tipState = 0;
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Rewinds the typing position and colour and sets state 0; with true it also drops the box image
   * and zeroes its geometry, so the next initTipBox creates the image at its new width.
   */
  public static void resetTip(boolean releaseImages) {
    tipCharIndex = 0;
    tipLine = 0;
    tipCursorX = 0;
    tipColorIndex = -1;
    tipState = 0;
    if (!releaseImages) {
      return;
    }
    tipBoxImage = null;
    teachButtonImage = null;
    tipBoxX = 0;
    tipBoxY = 0;
    tipBoxWidth = 0;
    tipBoxHeight = 0;
  }

  /**
   * Resumes typing: the next typeTipText clears the box and goes on from the stored character.
   */
  public static void startTip(byte unused) {
    tipState = 1;
  }

  /**
   * 0 waiting, 1 and 2 typing, 3 finished.
   */
  public static byte getTipState() {
    return tipState;
  }
}
