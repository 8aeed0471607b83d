package com.jalnelin.lib;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class Vtn4kDeviceUtil {

    private static final int UHD_WIDTH = 3840;
    private static final int UHD_HEIGHT = 2160;

    public static boolean is4kDevice(Activity mCurAct) {
        Display display = mCurAct.getWindowManager().getDefaultDisplay();
        // From API 23 any supported mode counts, even one not in use. Older versions check only
        // the current real size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (Display.Mode mode : display.getSupportedModes()) {
                if (isUhd(mode.getPhysicalWidth(), mode.getPhysicalHeight())) {
                    return true;
                }
            }
            return false;
        }
        Point size = new Point();
        display.getRealSize(size);
        return isUhd(size.x, size.y);
    }

    private static boolean isUhd(int width, int height) {
        // Orientation does not matter: 2160x3840 also counts as UHD.
        return (Math.max(width, height) >= UHD_WIDTH && Math.min(width, height) >= UHD_HEIGHT);
    }
}
