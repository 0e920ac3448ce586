/*
 * Tracks key state as bit masks. pressKey and releaseKey collect events into pending masks, and
 * commitKeys turns them into the pressed, held and released masks that the is* queries test. Raw
 * codes pass through keyToBit, so a code without a mapping changes nothing. Pressed and released
 * last for one commit, while held lasts until a release is committed or clearKeys runs.
 */
package unnamed;

public final class KeyFlags {
    // starts at -1 and post-increments, so keyBit0 is bit 31 and keyBit1 is bit 0
    private static int bitCursor = -1;
    public static final int keyBit0  = 1 << bitCursor++;
    public static final int keyBit1  = 1 << bitCursor++;
    public static final int keyBit2  = 1 << bitCursor++;
    public static final int keyBit3  = 1 << bitCursor++;
    public static final int keyBit4  = 1 << bitCursor++;
    public static final int keyBit5  = 1 << bitCursor++;
    public static final int keyBit6  = 1 << bitCursor++;
    /**
     * keyBit7 through keyBit16 are the consecutive bits 6 to 15, and keyToBit relies on this when
     * it shifts keyBit7 for codes 48 to 57.
     */
    public static final int keyBit7  = 1 << bitCursor++;
    public static final int keyBit8  = 1 << bitCursor++;
    public static final int keyBit9  = 1 << bitCursor++;
    public static final int keyBit10 = 1 << bitCursor++;
    public static final int keyBit11 = 1 << bitCursor++;
    public static final int keyBit12 = 1 << bitCursor++;
    public static final int keyBit13 = 1 << bitCursor++;
    public static final int keyBit14 = 1 << bitCursor++;
    public static final int keyBit15 = 1 << bitCursor++;
    public static final int keyBit16 = 1 << bitCursor++;
    public static final int keyBit17 = 1 << bitCursor++;
    public static final int keyBit18 = 1 << bitCursor++;
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int pendingPress;
    private static int pendingRelease;

    /**
     * Takes the absolute value, then folds a set of alternative codes onto the codes of the second
     * switch. Codes 1 to 7 give keyBit0 to keyBit6, 48 to 57 give keyBit7 to keyBit16, 42 gives
     * keyBit17 and 35 gives keyBit18. Any other code, including 0, gives 0.
     */
    private static final int keyToBit(int keyCode) {
        keyCode = (keyCode > 0) ? keyCode : -keyCode;
        switch (keyCode) {
            case 98:
                keyCode = 56;
                break;
            case 114:
                keyCode = 49;
                break;
            case 121:
                keyCode = 51;
                break;
            case 102:
                keyCode = 52;
                break;
            case 103:
                keyCode = 53;
                break;
            case 104:
                keyCode = 54;
                break;
            case 116:
                keyCode = 50;
                break;
            case 118:
                keyCode = 55;
                break;
            case 110:
                keyCode = 57;
                break;
            case 117:
                keyCode = 42;
                break;
            case 106:
                keyCode = 35;
                break;
            case 109:
                keyCode = 48;
                break;
        }
        switch (keyCode) {
            case 42:
                return keyBit17;
            case 35:
                return keyBit18;
            case 1:
                return keyBit0;
            case 2:
                return keyBit1;
            case 3:
                return keyBit2;
            case 4:
                return keyBit3;
            case 5:
                return keyBit4;
            case 6:
                return keyBit5;
            case 7:
                return keyBit6;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Example: code 50 gives keyBit7 << 2, which is 1 << 8, the same as keyBit9.
                return keyBit7 << keyCode - 48;
        }
        return 0;
    }

    public static final void pressKey(int keyCode) {
        pendingPress |= keyToBit(keyCode);
    }

    public static final void releaseKey(int keyCode) {
        pendingRelease |= keyToBit(keyCode);
    }

    /**
     * Presses are merged into held before releases are removed. So a key pressed and released
     * within one commit reports both isPressed and isReleased but is not held afterwards. The
     * pending masks are cleared so that each event is reported for only one commit.
     */
    public static final void commitKeys() {
        heldKeys |= (pressedKeys = pendingPress);
        releasedKeys = pendingRelease;
        heldKeys &= ~releasedKeys;
        pendingPress = 0;
        pendingRelease = 0;
    }

    public static final boolean isPressed(int bitMask) {
        return (pressedKeys & bitMask) != 0;
    }

    public static final boolean isHeld(int bitMask) {
        return (heldKeys & bitMask) != 0;
    }

    public static final boolean isReleased(int bitMask) {
        return (releasedKeys & bitMask) != 0;
    }

    /**
     * Pending events are kept, so they still apply on the next commitKeys.
     */
    public static void clearKeys() {
        releasedKeys = pressedKeys = heldKeys = 0;
    }
}
