/*
 * Shows one timed line of text across the screen using static state shared by all callers. show
 * starts a banner only when none is pending, recording its text, duration and start time. render,
 * called each frame, draws the banner and hides it once the duration has passed.
 */
package engine.session;

import app.core.Painter;
import app.core.Rect;

public class MessageBanner {
    public static String text;
    public static final int DEFAULT_DURATION = 1000;
    public static int remainingTime = 0;
    public static boolean visible = false;
    public static long startTime = 0;

    public static final void render(Painter fontRenderer) {
        if (visible) {
            Rect rect = new Rect(0, 110, 400, 20);
            fontRenderer.fillTranslucent(Integer.MIN_VALUE, rect);
            fontRenderer.getGraphics().setColor(0xFFFFFF);
            fontRenderer.getGraphics().fillRect(0, 110, 400, 2);
            fontRenderer.getGraphics().fillRect(0, 130, 400, 2);

            fontRenderer.getGraphics().setColor(0xFFFFFF);
            fontRenderer.drawString(text, 200, 120, 3);
            // Checked after drawing, so the last frame still shows the text; clearing
            // remainingTime lets the next show start.
            if (System.currentTimeMillis() - startTime > remainingTime) {
                visible = false;
                startTime = 0;
                remainingTime = 0;
            }
        }
    }

    public static final void show(String s) {
        show(s, DEFAULT_DURATION);
    }

    public static final void show(String s, int time) {
        if (remainingTime == 0) {
            remainingTime = time;
            text = s;
            visible = true;
            startTime = System.currentTimeMillis();
        }
    }
}
