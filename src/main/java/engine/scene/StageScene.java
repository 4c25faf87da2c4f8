/*
 * Plays one animation loaded from a resource pack, either as a scene or through its static
 * methods. loadStage fills fresh tile and sprite set arrays from the pack and builds the
 * AnimationPlayer from the tile set at stageIndex. drawStage, tickStage and releaseStage then work
 * on that static state. As a scene it advances each tick and returns to the previous scene once
 * the animation sets flag 4; leaving releases everything.
 */
package engine.scene;

import app.core.Painter;
import engine.data.LevelAssets;
import engine.sprite.AnimationPlayer;
import engine.sprite.SpriteData;
import engine.sprite.SpriteFrame;

public class StageScene extends SceneBase {
    public static AnimationPlayer animation;

    private static final String STAGE_DATA_PATH = "/res/res.bin";
    private static short stageIndex;
    private static short stageParam;
    private static SpriteData[] tileSets;
    private static SpriteFrame[] spriteSets;
    private static final byte TILE_SET_COUNT = 5;
    private static final byte SPRITE_SET_COUNT = 20;

    public static void loadStage(int centerX, int centerY, short stageIndex, short stageParam) {
        StageScene.stageIndex = stageIndex;
        StageScene.stageParam = stageParam;
        tileSets = new SpriteData[TILE_SET_COUNT];
        spriteSets = new SpriteFrame[SPRITE_SET_COUNT];
        // Only stageIndex is requested, and the player is built from tileSets[stageIndex], so
        // stageIndex must be below TILE_SET_COUNT (5) and loadBatch must fill that slot.
        LevelAssets.loadBatch(STAGE_DATA_PATH, new int[]{StageScene.stageIndex}, tileSets, spriteSets);
        animation = new AnimationPlayer(tileSets[StageScene.stageIndex], centerX, centerY, StageScene.stageParam);
    }

    public static void enterStage(short stageIndex, short stageParam) {
        // 200,120 is the centre of the 400x240 screen used for captures in SceneBase.leave.
        loadStage(200, 120, stageIndex, stageParam);
    }

    public static void drawStage(Painter g) {
        // SpriteData.frames is shared. It points at this stage's sprite sets only for this draw
        // and is then restored, so other drawing keeps its own frames.
        SpriteFrame[] saved = SpriteData.frames;
        SpriteData.frames = spriteSets;
        animation.draw(g);
        SpriteData.frames = saved;
    }

    public static void tickStage() {
        animation.advance();
    }

    public static void releaseStage() {
        // The null checks let this run before any load or again after a release.
        if (tileSets != null) {
            for (int i = 0; i < tileSets.length; i++) {
                if (tileSets[i] != null) {
                    tileSets[i].releaseArrays();
                    tileSets[i] = null;
                }
            }
            tileSets = null;
        }
        if (spriteSets != null) {
            for (int i = 0; i < spriteSets.length; i++) {
                if (spriteSets[i] != null) {
                    spriteSets[i].release();
                    spriteSets[i] = null;
                }
            }
            spriteSets = null;
        }
        animation = null;
    }

    protected void onEnter() {
    }

    protected void render(Painter g) {
        drawStage(g);
    }

    protected void onLeave() {
        releaseStage();
    }

    protected void onTick() {
        tickStage();
        // The animation has ended: back to the script's scene, which goes on with the script.
        if (animation.flags.testFlag(4)) {
            SceneManager.getInstance().reload();
        }
    }
}
