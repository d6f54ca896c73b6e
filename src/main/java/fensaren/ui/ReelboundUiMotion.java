/*
 * Produces eased animation values between 0 and 1 for the fishing screens, timed by
 * System.nanoTime. It tracks an entrance clock for the current screen, one page transition owner,
 * eased hover values per rectangle in a fixed 256-slot open-addressed table, the latest click for
 * a press pulse, and a single dropdown animation. All state is static and held for one thing at a
 * time: one screen, one click, one dropdown. screenProgress is where a new screen is noticed, and
 * seeing one resets the entrance clock, the page owner and the hover table.
 */
package fensaren.ui;

import net.minecraft.client.gui.screens.Screen;

/**
 * Small reusable motion state for the fishing client UI.
 *
 * <p>Every transition point is exposed through named helpers so the component containing a motion
 * rule stays local to the visual system. Presentation state is transient per opened screen and does
 * not alter server authority, inventory, economy or packet handling.</p>
 */
final class ReelboundUiMotion {
    /**
     * Durations are nanoseconds compared with nanoTime differences; 115_000_000 is 115 ms.
     */
    static final long HOVER_NANOS = 115_000_000L;
    static final long PRESS_NANOS = 84_000_000L;
    static final long CARD_ENTRANCE_NANOS = 220_000_000L;
    static final long DROPDOWN_NANOS = 175_000_000L;
    static final long PAGE_NANOS = 225_000_000L;
    static final long REVEAL_NANOS = 520_000_000L;
    static final long TARGET_POP_NANOS = 190_000_000L;
    static final long TARGET_HIT_NANOS = 140_000_000L;
    static final long TARGET_REPLACE_NANOS = 145_000_000L;

    /**
     * Must stay a power of two, because slots and probes are found by masking with CARD_SLOTS - 1.
     */
    private static final int CARD_SLOTS = 256;
    /**
     * Parallel arrays indexed by slot hold the owning screen, the rectangle key, the eased value
     * and the last update time; a null screen marks a free slot.
     */
    private static final Screen[] CARD_SCREENS = new Screen[CARD_SLOTS];
    private static final int[] CARD_KEYS = new int[CARD_SLOTS];
    private static final float[] CARD_VALUES = new float[CARD_SLOTS];
    private static final long[] CARD_TIMES = new long[CARD_SLOTS];
    private static Screen activeScreen;
    private static long screenStarted;
    private static Screen clickedScreen;
    private static long clickStarted;
    private static double clickX;
    private static double clickY;
    private static Object transitionOwner;
    private static long transitionStarted;
    private static Screen dropdownScreen;
    private static int dropdownKey;
    private static boolean dropdownOpen;
    private static long dropdownStarted;

    private ReelboundUiMotion() {
    }

    static long now() { return System.nanoTime(); }

    static float screenProgress(Screen screen) {
        long now = now();
        // Only CARD_SCREENS and CARD_VALUES are wiped, which is enough because a null screen makes
        // every slot claimable again.
        if (screen != activeScreen) {
            activeScreen = screen;
            screenStarted = now;
            transitionOwner = null;
            for (int i = 0; i < CARD_SLOTS; i++) {
                CARD_SCREENS[i] = null;
                CARD_VALUES[i] = 0.0F;
            }
        }
        // Example: 110 ms into the 220 ms entrance gives t = 0.5 and 0.5 after smoothing; at 55 ms
        // t = 0.25 smooths to about 0.156.
        return smooth(clamp((now - screenStarted) / (float) CARD_ENTRANCE_NANOS));
    }

    static void beginPageTransition(Object owner) {
        transitionOwner = owner;
        transitionStarted = now();
    }

    static float transitionProgress(Object owner) {
        // Callers other than the current owner are timed from the screen's opening, which is
        // usually long finished.
        long start = owner == transitionOwner ? transitionStarted : screenStarted;
        return smooth(clamp((now() - start) / (float) PAGE_NANOS));
    }

    static float hover(Screen screen, int left, int top, int right, int bottom, boolean target) {
        int key = key(left, top, right, bottom);
        // Linear probing from the hashed slot: a slot is reused when screen and key match, and
        // claimed when it is empty or belongs to another screen, which evicts that screen's entry.
        // If all 256 slots hold other rectangles of this screen, the target is returned with no
        // easing. Rectangles that hash to the same key share one value.
        int slot = key & (CARD_SLOTS - 1);
        for (int probe = 0; probe < CARD_SLOTS; probe++) {
            int index = (slot + probe) & (CARD_SLOTS - 1);
            if (CARD_SCREENS[index] != screen || CARD_KEYS[index] != key) {
                if (CARD_SCREENS[index] == null || CARD_SCREENS[index] != screen) {
                    CARD_SCREENS[index] = screen;
                    CARD_KEYS[index] = key;
                    CARD_VALUES[index] = 0.0F;
                    // Stamping the time just before update makes dt nearly zero, so a newly seen
                    // rectangle starts close to 0.
                    CARD_TIMES[index] = now();
                    return update(index, target);
                }
                continue;
            }
            return update(index, target);
        }
        return target ? 1.0F : 0.0F;
    }

    private static float update(int index, boolean target) {
        long now = now();
        // dt is in seconds, never negative.
        float dt = Math.max(0.0F, (now - CARD_TIMES[index]) / 1_000_000_000.0F);
        float desired = target ? 1.0F : 0.0F;
        // Exponential easing with a 25 ms time constant: a 16 ms frame closes about 47% of the gap
        // to the target, and after 75 ms about 95% is closed.
        float easing = 1.0F - (float)Math.exp(-dt / 0.025F);
        CARD_VALUES[index] += (desired - CARD_VALUES[index]) * easing;
        CARD_TIMES[index] = now;
        return CARD_VALUES[index];
    }

    static void press(Screen screen, double x, double y) {
        clickedScreen = screen;
        clickX = x;
        clickY = y;
        clickStarted = now();
    }

    static float pressScale(Screen screen, int left, int top, int right, int bottom) {
        // Only the latest click is tracked; after 84 ms, or for a rectangle that does not contain
        // the click (edges inclusive), the scale is 1.
        if (screen != clickedScreen || now() - clickStarted >= PRESS_NANOS) return 1.0F;
        if (clickX < left || clickX > right || clickY < top || clickY > bottom) return 1.0F;
        float t = clamp((now() - clickStarted) / (float) PRESS_NANOS);
        // The pulse rises over the first 38% of the press and falls over the rest, shrinking by at
        // most 3.5%: t = 0.38 gives 0.965, t = 0.69 gives 0.9825.
        float pulse = t < 0.38F ? t / 0.38F : (1.0F - t) / 0.62F;
        return 1.0F - 0.035F * smooth(clamp(pulse));
    }

    static float dropdownProgress(Screen screen, int key, boolean open) {
        return transition(screen, key, open, DROPDOWN_NANOS);
    }

    private static float transition(Screen screen, int key, boolean open, long duration) {
        long now = now();
        // Only one dropdown is tracked, and any change of screen, key or direction restarts the
        // clock, so reversing mid-animation starts again from the fully open or fully closed
        // value.
        if (screen != dropdownScreen || key != dropdownKey || open != dropdownOpen) {
            dropdownScreen = screen;
            dropdownKey = key;
            dropdownOpen = open;
            dropdownStarted = now;
        }
        float progress = smooth(clamp((float)(now - dropdownStarted) / duration));
        // Opening rises from 0 to 1, closing falls from 1 to 0.
        return open ? progress : 1.0F - progress;
    }

    static float smooth(float t) {
        // Smoothstep for t in 0..1: 0, 0.5 and 1 map to themselves, and the slope is zero at both
        // ends.
        return t * t * (3.0F - 2.0F * t);
    }

    static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static int key(int left, int top, int right, int bottom) {
        // Multiplication wraps on overflow and the key may be negative; masking with 255 still
        // yields a slot from 0 to 255.
        int result = left * 73_244_475;
        result = (result ^ top) * 73_244_475;
        result = (result ^ right) * 73_244_475;
        return result ^ bottom;
    }

}
