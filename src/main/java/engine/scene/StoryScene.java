/*
 * Plays the story intro. Each render call advances frame and moves the text image up one pixel
 * while two backgrounds fade in and out under it, and a skip image sits in the bottom-right
 * corner. At frame 538, or on a tap inside the skip image, it goes to LevelSelectScene when a
 * level save exists and otherwise starts a new game at 0.
 */
package engine.scene;

import app.core.Painter;
import app.core.Rect;
import app.ui.Image;
import engine.sound.GameUtils;
import engine.input.SaveManager;

/**
 * Story显示器，显示故事背景与滚动文字
 */
public class StoryScene extends SceneBase {

    private static final int SCROLL_STEP = 1;
    
    private static final int FADE_STEP = 2;

    private Image textImage;
    private Image skipImage;
    
    private int textY;
    private int frame;

    Image[] backgrounds = null;
    int step = 0;
    int speed = 1;
    int clearColor = 0xff000000;

    @Override
    protected void onEnter() {

        backgrounds = new Image[2];

        if (backgrounds[0] == null) {
            backgrounds[0] = GameUtils.loadImage("img/story_bg_1.png");
        }
        if (backgrounds[1] == null) {
            backgrounds[1] = GameUtils.loadImage("img/story_bg_2.png");
        }
        if (textImage == null) {
            textImage = GameUtils.loadImage("img/story_text.png");
        }
        if (skipImage == null) {
            skipImage = GameUtils.loadImage("img/skip.png");
        }
                
        // The text starts at y = 240, the bottom edge of the 400x240 area, and after 538 frames it
        // sits at 240 - 538 = -298.
        textY = 240;
        // With speed 1 this gives 240 >> 2 = 60.
        step = textY / speed >> 2;
    }

    @Override
    protected void render(Painter screen) {
        screen.clearScreen(0);
        
        // 文字上移
        textY--;
        frame++;
        
        if (frame < 254) {
            // Frames 1-126 fade the first background in, with the overlay top byte at (127 -
            // frame) * 2: 252 at frame 1 down to 2 at frame 126. Frames 127-253 ramp it back up
            // from 0 to 252.
            if (frame < 127) {
            	screen.drawImageAt(backgrounds[0], 0, 0, 20);
            	// 遮罩透明度递减
                screen.fillTranslucent((127 - frame) << 1 << 24, new Rect(0, 0, 400, 240));
                screen.drawImageAt(textImage, 0, textY, 20);
            }
            else
            {
        		screen.drawImageAt(backgrounds[0], 0, 0, 20);
        		// 遮罩透明度递增
                screen.fillTranslucent(((frame - 127) << 1) << 24, new Rect(0, 0, 400, 240));
                screen.drawImageAt(textImage, 0, textY, 20);
            }
        }
		else if (frame == 254) {
			// 仅绘制文字
            screen.drawImageAt(textImage, 0, textY, 20);
		} 
		else if(frame < 381) {
            // The second background repeats the same two ramps over frames 255-507; frames 508-537
            // show only the text and the skip image on the cleared screen.
            screen.drawImageAt(backgrounds[1], 0, 0, 20);
            // 遮罩透明度递减
            screen.fillTranslucent((381 - frame) << 1 << 24, new Rect(0, 0, 400, 240));
            screen.drawImageAt(textImage, 0, textY, 20);
		} 
		else if (frame < 508) {
            screen.drawImageAt(backgrounds[1], 0, 0, 20);
            // 遮罩透明度递增
            screen.fillTranslucent(((frame - 381) << 1) << 24, new Rect(0, 0, 400, 240));
            screen.drawImageAt(textImage, 0, textY, 20);
		} 
        
        // 绘制跳过按钮
        if (skipImage != null) {
        	screen.drawImageAt(skipImage, 400 - skipImage.getWidth(), 240 - skipImage.getHeight(), 20);
        }
        
		if (frame == 538) {
			// 滚动完毕，有存档则进入菜单场景，否则开始游戏
			boolean hasSave = false;
			// Any exception from the save check counts as no save, so the intro still leaves by
			// starting a new game.
			try {
				hasSave = SaveManager.hasLevelSave();
			} catch (Exception e) {
				e.printStackTrace();
				hasSave = false;
			}
			if (hasSave) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			} else {
				LoadingScene.startNewGame(0);
			}
		}
    }

	@Override
	protected void onLeave() {
        int count = backgrounds.length;
        for (int i = 0; i < count; ++i) {
        	backgrounds[i] = null;
        }
        backgrounds = null;
        textImage = null;
	}

	@Override
    protected void onTick() {
    }
    
	@Override
    public void onPointerPressed(int x, int y) {
        int skipWidth = skipImage.getWidth();
        int skipHeight = skipImage.getHeight();
        // This is the same rectangle that render draws the skip image in, anchored to the
        // bottom-right corner of the 400x240 area.
        Rect skipRect = new Rect(400 - skipWidth, 240 - skipHeight, skipWidth, skipHeight);
        if (skipRect.contains(x, y)) {
        	boolean hasSave = false;
			try {
				hasSave = SaveManager.hasLevelSave();
			} catch (Exception e) {
				e.printStackTrace();
				hasSave = false;
			}
			if (hasSave) {
				SceneManager.getInstance().setScene(new LevelSelectScene());
			} else {
				LoadingScene.startNewGame(0);
			}
        }
    }
}
