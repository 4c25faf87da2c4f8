/*
 * Plays the startup logo sequence as a frame-counted animation. onEnter loads two images, each
 * render call advances frame by one and picks what to draw, and at frame 282 render replaces the
 * scene with MainMenuScene. onTick and pointer presses do nothing, so the sequence runs to its
 * end, and onLeave drops the image references.
 */
package engine.scene;

import app.core.Painter;
import app.core.Rect;
import app.ui.Image;
import engine.sound.GameUtils;

/**
 * Shows the startup logos.
 */
public class LogoScene extends SceneBase {

    private static final int HOLD_STEP = 2;
    
    private static final int MID_STEP = 2;
    
    private static final int NONE_STEP = 0;
    
    private static final int FADE_STEP = 2;

    private int screenHeight;
    private int frame;
    Image[] logos = null;
    int step = 0;
    int speed = 10;
    int clearColor = 0xff000000;

    private int tickCount = 0;

    private int fadeColor = 0;
    
    @Override
    protected void onEnter() {

        logos = new Image[2];

        if (logos[0] == null) {
            logos[0] = GameUtils.loadImage("img/igame_logo.png");
        }
        if (logos[1] == null) {
            logos[1] = GameUtils.loadImage("img/ly_logo.png");
        }
        
        screenHeight = 240;
        // With screenHeight 240 and speed 10, 240 / 10 = 24 and 24 >> 2 = 6; then 256 / 6 = 42 and
        // 42 << 6 = 2688, and both results are printed below.
        step = screenHeight / speed >> 2;
        fadeColor = 256 / step << 6;
        
        System.out.println("preChange:" + step);
        System.out.println("preColor:" + fadeColor);

    }

    @Override
    protected void render(Painter screen) {

        // 清背景
        screen.clearScreen(0);
        // Frames 1-125 show the first logo on white and frame 126 shows white only. Frames 127-251
        // show the second logo on 0x222738, frames 252-281 show only the initial clear, and frame
        // 282 leaves for MainMenuScene.
        frame++;
        
	   	if (frame < 63) {
	   		screen.clearScreen(0xffffff);
            screen.drawImageAt(logos[0], 200, 120, 3);
	   	} else if (frame < 126) {
	   		screen.clearScreen(0xffffff);
	   		screen.drawImageAt(logos[0], 200, 120, 3);
        } else if (frame == 126) {
            screen.clearScreen(0xffffff);
	   	} else if (frame < 189) {
	   		screen.clearScreen(0x222738);
	   		screen.drawImageAt(logos[1], 200, 120, 3);
            // The shifted value lands in the top byte of the color: at frame 127 it is 62 * 4 =
            // 248, and it falls by 4 each frame to 4 at frame 188, so the overlay thins as the
            // second logo appears.
            screen.fillTranslucent((189 - frame) << 2 << 24, new Rect(0, 0, 400, 240));
	   	} else if (frame < 252) {
	   		screen.clearScreen(0x222738);
	   		screen.drawImageAt(logos[1], 200, 120, 3);
            // This is the reverse of the ramp above, rising from 0 at frame 189 to 62 * 4 = 248 at
            // frame 251.
            screen.fillTranslucent((frame - 189) << 2 << 24, new Rect(0, 0, 400, 240));
	   	} 
        
		if (frame == 282) {
			// Logo显示完毕，进入菜单场景
			SceneManager.getInstance().setScene(new MainMenuScene());
		}
    }

	/**
	 * The loop and the final assignment drop the scene's references to both logo images.
	 */
	@Override
	protected void onLeave() {
        int count = logos.length;
        for (int i = 0; i < count; ++i) {
        	logos[i] = null;
        }
        logos = null;
	}

	@Override
    protected void onTick() {
    }

	@Override
    public void onPointerPressed(int x, int y) {
    }
}
