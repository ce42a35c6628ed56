package com.cynovan.cnnmoney;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The driver's "shot FILE" step: draws the top activity's window and the windows over it (menus,
 * popups, dialogs), each at its place on the screen, into FILE as a PNG. Under Robolectric's native
 * graphics (robolectric.properties) text is measured and drawn as on a device.
 */
public class ShotStep implements StartDriver.Step {

    @Override
    public void run(StartDriver driver, String file) {
        List<View> windows = driver.windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("the app has closed");
        }
        View base = windows.get(0);
        // The bitmap takes the size of the activity's window; windows over it that reach past it
        // are clipped.
        Bitmap shot = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        int[] at = new int[2];
        for (View w : windows) {
            // Windows not laid out yet have no size and nothing to draw.
            if (w.getWidth() <= 0 || w.getHeight() <= 0) {
                continue;
            }
            w.getLocationOnScreen(at);
            // Save and restore keep one window's translation from adding to the next.
            int save = canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restoreToCount(save);
        }
        File f = new File(file);
        // The absolute form gives a parent even for a bare file name; if mkdirs fails, the
        // FileOutputStream throws.
        if (f.getAbsoluteFile().getParentFile() != null) {
            f.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("  (shot: " + f + ", " + shot.getWidth() + "x" + shot.getHeight() + ")");
    }
}
