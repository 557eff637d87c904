/*
 * Reads and sets an Activity window's brightness on a 0 to 255 scale, converting to and from the
 * window's 0 to 1 screenBrightness. restoreSystemBrightness hands control back to the system
 * value. With a non-Activity context every write does nothing, and reads fall back to the system
 * setting.
 */
package io.vov.vitamio.caidao;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness on the 0..MAX_BRIGHTNESS scale. The Activity window's own brightness is
 * changed, never the system setting.
 */
public class BrightnessManager {
    public static final int MAX_BRIGHTNESS = 255;

    private final Context mContext;

    public BrightnessManager(Context context) {
        mContext = context;
    }

    /**
     * The window's brightness where it has one, else the system's.
     */
    public int getUserBrightness() {
        Window window = getWindow();
        // A negative screenBrightness means the window does not override the system
        // (BRIGHTNESS_OVERRIDE_NONE is -1), so the system setting is read instead.
        if (window != null && window.getAttributes().screenBrightness >= 0) {
            // For example, 0.5 gives Math.round(127.5) = 128.
            return Math.round(window.getAttributes().screenBrightness * MAX_BRIGHTNESS);
        }
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    /**
     * Kept within 1..MAX_BRIGHTNESS, so the screen never goes fully dark.
     */
    public void setScreenBrightness(float brightness) {
        // For example, 300 becomes 255, and 0 becomes 1, which writes 1/255 to the window.
        float value = Math.max(1, Math.min(MAX_BRIGHTNESS, brightness));
        setWindowBrightness(value / MAX_BRIGHTNESS);
    }

    public void restoreSystemBrightness() {
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setWindowBrightness(float screenBrightness) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = screenBrightness;
            // Setting the attributes back is what applies the change; editing the returned params
            // alone does not reach the window.
            window.setAttributes(params);
        }
    }

    private Window getWindow() {
        return mContext instanceof Activity ? ((Activity) mContext).getWindow() : null;
    }
}
