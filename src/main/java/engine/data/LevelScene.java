/*
 * Runs one game level. loadLevel reads the level file: the tile map header, the scripts, then
 * through readLevel the bank and atom bitsets, the bank ids, the view flags and the object
 * records. It builds entities from those records, then releases and loads shared LevelAssets
 * entries so that only what this level marks as used stays loaded. Each frame, updateVisible
 * collects the indices of on-screen objects, updateGameState updates them and pauses while a
 * ScriptScene is current, rebuildDrawList sorts them into a depth-ordered list, and draw renders
 * the tile map, that list and the effects. Static fields (the loaded bitsets, difficulty and the
 * game-over state) outlive any single LevelScene.
 */
package engine.data;

import app.core.DataStreamReader;
import app.core.FlagSet;
import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import app.ui.Graphics;

import com.dravovex.host.MidletActivity;
import com.gamemenu.engine.SDK;

import engine.combat.queue.LootDropQueue;
import engine.combat.queue.LootDrop;
import engine.world.entity.Entity;
import engine.world.entity.Locatable;
import engine.ai.ChaseAI;
import engine.ai.HeroUnit;
import engine.ai.BreakableObject;
import engine.ai.Monster;
import engine.ai.Slime;
import engine.ai.Turret;
import engine.particle.Particle;
import engine.particle.ParticleManager;
import engine.script.ObjectCounters;
import engine.script.ScriptRunner;
import engine.sprite.SpriteData;
import engine.session.MessageBanner;
import engine.camera.Camera;
import engine.effect.EffectManager;
import engine.scene.SceneManager;
import engine.scene.ScriptScene;
import engine.scene.LevelSelectScene;
import engine.scene.ResultScene;

import java.io.IOException;
import java.util.Vector;

public class LevelScene {

    /**
     * Column 6 of the record whose state has flag 0x20; -1 when no record has it.
     */
    public  short  startIndex;
    /**
     * Record index (not a column value) of the record whose state has flag 0x40; -1 when there is
     * none.
     */
    private short  markerIndex;
    public  HeroUnit player;

    public  int     levelNumber;
    /**
     * One short array per record, with its length taken from the offset table in readLevel.
     */
    private short[][] objectData;
    private ViewFlags  viewFlags;
    private int     lockCount;
    /**
     * Bitsets of the banks and atoms loaded by the previous loadLevel. Being static, they let the
     * next level load or release only the difference.
     */
    private static long[]  loadedAnimations;
    private static long[]  loadedAtoms;
    /**
     * This level's bitsets, one bit per bank or atom, read in readLevel.
     */
    private long[]  usedAnimations;
    private long[]  usedAtoms;
    public TileMap tileMap;
    public ObjectCounters scripts;
    /**
     * Column 6 of the record whose state has flag 0x80; -1 when there is none.
     */
    public short    endIndex;
    private short objectCount;
    public boolean interstitialShown = false;
    /** Set once a level has been loaded into this object. */
    public boolean started;
    /** Level-specific animation banks, served as banks 6 and 7 by LevelAssets.getAnimation. */
    public short primaryAnimationId;
    public short secondaryAnimationId;

    // ---- difficulty ---
    public static byte  difficulty;
    public static final byte MODE_EASY   = 0;
    public static final byte MODE_NORMAL = 1;
    public static final byte MODE_HARD   = 2;
    public static final byte MODE_EXPERT = 3;

    /**
     * Indexed by difficulty, with MODE_EASY through MODE_EXPERT mapping to entries 0 to 3.
     */
    private static final int[] DIFFICULTY_BONUS = {0, 5, 10, 15};

    public Entity[]    objects;
    /**
     * Records and object indices below FIRST_INDEX are side objects. With the value 1, record 0 is
     * copied to playerData and never built as an entity.
     */
    public static final short  FIRST_INDEX     = 1;
    /**
     * Caps both visibleIndices and trackedIndices; objects beyond the cap are left out of that
     * frame's list.
     */
    public static final short  MAX_VISIBLE     = 125;
    public HeroUnit[]    sideObjects     = new HeroUnit[FIRST_INDEX];
    public short[][]   playerData      = new short[FIRST_INDEX][];
    /**
     * The draw list of Locatable items, rebuilt by rebuildDrawList and kept in ascending sortKey
     * order.
     */
    public Vector       sortedEntries   = new Vector();
    public short[]     visibleIndices  = new short[MAX_VISIBLE];
    public short[]     trackedIndices  = new short[MAX_VISIBLE];
    public short visibleCount;
    public short trackedCount;

    /**
     * Stays 0 until initObjects stamps it. While it is 0, accumulateTime adds nothing.
     */
    private long lastTickTime = 0;

    /**
     * Only stores the level number and shows an interstitial; level data is read later by
     * loadLevel.
     */
    public LevelScene(int levelNumber) {
        this.levelNumber = levelNumber;
        MidletActivity activity = MidletActivity.instance;
        SDK.onShowInteristitial();
        interstitialShown = true;
    }

    /**
     * Binary search over sortedEntries, which stays in ascending sortKey order, so entries with
     * larger keys are drawn later and appear on top. An equal key stops the search early, at that
     * entry. The final position is chosen by comparing against the entries at hi and lo.
     */
    private boolean insertSorted(Locatable obj) {
        int key = sortKey(obj);
        if (sortedEntries.size() > 0) {
            int lo  = 0;
            int hi  = sortedEntries.size() - 1;
            int mid = (lo + hi) / 2;
            while (hi - lo > 1) {
                int entryKey = sortKeyAt(mid);
                if (entryKey == key) { lo = hi = mid; break; }
                if (entryKey < key) lo = mid + 1;
                else if (entryKey > key) hi = mid - 1;
                mid = (lo + hi) / 2;
            }
            // Example with keys [10, 20, 30] and a new key of 25: mid=1 gives 20 < 25, so lo=2 and
            // the loop ends with lo=hi=2. 25 is not greater than 30, so pos=2 and the list becomes
            // [10, 20, 25, 30].
            int pos = (key > sortKeyAt(hi)) ? hi + 1
                    : (key > sortKeyAt(lo)) ? lo + 1
                    : lo;
            sortedEntries.insertElementAt(obj, pos);
        } else {
            sortedEntries.insertElementAt(obj, 0);
        }
        return true;
    }

    /**
     * Team outweighs position, then y, then x. Team 1 at y=10 and x=50 gives 96000 + 4000 + 50 =
     * 100050. A higher team always sorts above a lower one while y*400 + x stays below 96000.
     */
    private int sortKey(Locatable obj) {
        int depth  = obj.getTeam() * 96000;
        int yDepth = obj.getY() * 400;
        int xDepth = obj.getPosition().x;
        return depth + yDepth + xDepth;
    }

    private int sortKeyAt(int idx) {
        return sortKey((Locatable) sortedEntries.elementAt(idx));
    }

    /**
     * type comes from stateParams. Types 20 and 21 lower counter 7 as they are built. Any other
     * unlisted type returns null, and its record gets no entity.
     */
    private Entity createObject(int type) {
        Entity e = null;
        switch (type) {
            case 0:  e = new HeroUnit();    break;
            case 16:  e = new Slime();      break;
            case 20:  decCounter(); e = new Monster(); break;
            case 21:  decCounter(); e = new ChaseAI(); break;
            case 30:  e = new Turret();     break;
            case 31: case 32: case 33: e = new BreakableObject(); break;
        }
        return e;
    }

    /**
     * Counter 7 starts at FIRST_INDEX, and each monster of type 20 or 21 built lowers it. Slots
     * for skipped or marker records stay null. Flags 0x20, 0x40 and 0x80 are tested in that order,
     * so a state with several of them counts only as the first.
     */
    private void initObjects() {
        startIndex = markerIndex = endIndex = -1;
        for (int f = 0; f < FIRST_INDEX; f++) {
            playerData[f] = objectData[f];
        }
        ObjectCounters.setCounter((byte)7, FIRST_INDEX);

        objects = new Entity[objectCount];
        for (short i = FIRST_INDEX; i < objectCount; i++) {
            // only instantiate objects with bit 1 set in flags
            if (!FlagSet.hasFlag(objectData[i][2], 2)) continue;

            short objRef  = objectData[i][0];
            // objRef indexes the LevelAssets state arrays, so LevelAssets.load must have run
            // before this.
            byte  flags   = LevelAssets.instance().stateFlags[objRef];

            if (FlagSet.hasFlag(flags, 0x20)) {
                startIndex = objectData[i][6];
            } else if (FlagSet.hasFlag(flags, 0x40)) {
                markerIndex = i;
            } else if (FlagSet.hasFlag(flags, 0x80)) {
                endIndex = objectData[i][6];
            } else {
                int typeId = LevelAssets.instance().stateParams[objRef];
                Entity obj = createObject(typeId);
                if (obj != null) {
                    // apply difficulty bonus to monsters
                    if (difficulty != MODE_EASY && obj instanceof Monster) {
                        // The bonus is written into the record itself before initialize reads it.
                        // NORMAL adds 5, HARD 10 and EXPERT 15 to column 30.
                        objectData[i][30] += (short) DIFFICULTY_BONUS[difficulty];
                    }
                    obj.initialize(objectData[i]);
                    objects[i] = obj;
                }
            }
        }
        lastTickTime = System.currentTimeMillis();
    }

    /**
     * Shows the "gamegift" ad and then switches to the level select scene, the same steps draw
     * takes after a game over.
     */
    private void showGiftAd() {
        MidletActivity activity = MidletActivity.instance;
        SDK.onShowAd("gamegift");
        SceneManager.getInstance().setScene(new LevelSelectScene());
    }

    // ---- public API --------------------------------------------------------

    public short[] getObjectData(int idx) { return objectData[idx]; }

    public void syncPlayer() {
        if (player == null) return;
        // With script flag 8, the player's animation set comes from column 6 of record 0;
        // otherwise it is 0.
        if (viewFlags.testFlag(8)) {
            player.animationSet = getObjectData(0)[6];
        } else {
            player.animationSet = 0;
        }
        player.rebuildAppearance();
    }

    public boolean isScriptFlagSet() {
        return viewFlags.testFlag(8);
    }

    /**
     * The result is cast back to short, so the counter wraps instead of growing past the short
     * range.
     */
    public void decCounter() {
        ObjectCounters.setCounter(7,
                (short)(ObjectCounters.getCounter(7) - 1));
    }

    public void incCounter() {
        ObjectCounters.setCounter(7,
                (short)(ObjectCounters.getCounter(7) + 1));
    }

    /**
     * Live "key" monsters of this level (record column 42 == 1): counted when built, uncounted on
     * death. A revived monster is not counted again.
     */
    public int keyEnemyCount;
    /** Monsters killed in this level; forced kills are not recorded. */
    public int killCount;

    public void registerKeyEnemy() { keyEnemyCount++; }

    public void unregisterKeyEnemy() { keyEnemyCount--; }

    /**
     * typeId is not used; every call adds one.
     */
    public void recordKill(int typeId) { killCount++; }

    /**
     * True while a script scene (ScriptScene) runs; the player then neither attacks, guards nor
     * casts.
     */
    public boolean isPaused() {
        return SceneManager.getInstance().current() instanceof ScriptScene;
    }

    /**
     * Calls nest: unlock does its work only once the count falls to zero or below.
     */
    public void lock() { lockCount++; }

    public void unlock() {
        lockCount--;
        if (lockCount > 0) return;
        Rect bounds = Camera.getInstance().mapBounds;
        Rect cam    = Camera.getInstance().clipRect;
        for (int i = 0; i < objects.length; i++) {
            Entity obj = objects[i];
            // Monsters that already carry flag 8192 are skipped. Each monster is therefore marked,
            // and counter 7 raised for it, at most once per unlock pass.
            if (!(obj instanceof Monster) || obj.getCombatState().testFlag(8192)) continue;
            if (obj.getCombatState().testFlag(24) &&
                    isVisible(bounds, cam, obj))
            {
                ((Monster) obj).resetState();
            } else {
                obj.getCombatState().setFlag(8192);
                obj.getCombatState().clearFlag(24);
                incCounter();
            }
        }
    }

    /**
     * Reads the level stream in a fixed order. Bitsets, animation banks 6 and 7, script state, a
     * skipped field, offset table and records must be read exactly in this sequence.
     */
    public void readLevel(DataStreamReader in) throws IOException {
        // Word count is (n + 63) / 64; for example, 130 banks need 3 words. The counts come from
        // LevelAssets, so its header must be loaded first.
        usedAnimations = new long[(LevelAssets.instance().animationCount + 63) / 64];
        for (int i = 0; i < usedAnimations.length; i++) usedAnimations[i] = in.readLong();

        usedAtoms = new long[(LevelAssets.instance().atomCount + 63) / 64];
        for (int i = 0; i < usedAtoms.length; i++) usedAtoms[i] = in.readLong();

        primaryAnimationId = in.readShort();
        secondaryAnimationId = in.readShort();
        viewFlags = new ViewFlags(this, in.readInt());
        in.readShort();

        objectCount = in.readShort();
        int[] infoOffsets = new int[objectCount + 1];
        for (int i = 0; i < infoOffsets.length; i++) infoOffsets[i] = in.readInt();

        objectData = null;
        objectData = new short[objectCount][];
        for (int i = 0; i < objectData.length; i++) {
            // The byte length of record i is offsets[i+1] - offsets[i], halved to get shorts;
            // offsets of 0 and 84 give a record of 42 shorts.
            objectData[i] = new short[(infoOffsets[i + 1] - infoOffsets[i]) >> 1];
            for (int u = 0; u < objectData[i].length; u++) objectData[i][u] = in.readShort();
        }

        // tileMap must already exist, since loadLevel creates it. initObjects needs objectData
        // filled first.
        tileMap.setViewMode(viewFlags);
        initObjects();
    }

    /**
     * The static loaded bitsets are left alone, so the next loadLevel still compares against the
     * banks of the level being unloaded.
     */
    public void unload() {
        accumulateTime();
        usedAnimations   = null;
        usedAtoms = null;

        if (tileMap != null) { tileMap.release(); tileMap = null; }
        if (scripts != null) { scripts.release(); scripts = null; }

        if (objectData != null) {
            for (int i = 0; i < objectData.length; i++) objectData[i] = null;
            objectData = null;
        }
        if (objects != null) {
            for (int i = objects.length; --i >= 0; ) {
                if (objects[i] != null) { objects[i].release(); objects[i] = null; }
            }
            objects = null;
        }

        sortedEntries.removeAllElements();
        viewFlags = null;
    }

    /**
     * Adds the milliseconds since initObjects to the ResultScene score. lastTickTime is not
     * changed here, so each call measures from that same moment.
     */
    public void accumulateTime() {
        if (lastTickTime != 0) {
            long now = System.currentTimeMillis();
            ResultScene.addScore(now - lastTickTime);
        }
    }

    /**
     * The order matters: effects update before anything is drawn, the tile map goes under the
     * effect background, entities go between the background and foreground effects, and revert
     * runs last.
     */
    public void draw(Painter fr) {
        fr.clearScreen(0x000000);
        EffectManager.getInstance().update();
        drawBackground(fr);
        EffectManager.getInstance().drawBackground(fr);
        drawEntities(fr);
        EffectManager.getInstance().drawForeground(fr);
        EffectManager.getInstance().revert();

        // 绘制系统消息（游戏结束等）
        if (gameOverPending) {
            if (!gameOverLogged) {
                MessageBanner.show("game over");
                gameOverLogged = true;
            }
            // The banner is shown once. After more than 1000 ms, the flags are cleared, the ad is
            // shown and the scene switches to level select.
            if (System.currentTimeMillis() - gameOverTime > 1000) {
                gameOverPending = false;
                gameOverTime = 0L;
                MidletActivity activity = MidletActivity.instance;
                SDK.onShowAd("gamegift");
                SceneManager.getInstance().setScene(new LevelSelectScene());
            }
        }
    }

    /**
     * Static, so the game-over state outlives this LevelScene. updateGameState sets it and draw
     * clears it.
     */
    public static boolean gameOverPending = false;
    public static boolean gameOverLogged = false;
    public static long gameOverTime = 0;

    /**
     * The tile map is drawn only once the effect has finished; until then the screen is cleared to
     * black.
     */
    public void drawBackground(Painter fr) {
        if (EffectManager.getInstance().isFinished()) {
            tileMap.draw(fr, Camera.getInstance().position.x, Camera.getInstance().position.y);
        } else {
            fr.clearScreen(0x000000);
        }
    }

    /**
     * Entries are drawn in list order, so those with higher sort keys land on top. Subtracting the
     * camera position turns world positions into screen positions.
     */
    public void drawEntities(Painter fr) {
        Point cam = Camera.getInstance().position;
        for (int i = 0; i < sortedEntries.size(); i++) {
            Locatable obj = (Locatable) sortedEntries.elementAt(i);
            if (obj == null || !EffectManager.getInstance().canDraw(obj)) continue;
            boolean inputEnabled = true;
            if (obj instanceof Entity) {
                inputEnabled = EffectManager.getInstance().acceptsInput((Entity) obj);
            }
            obj.draw(fr, obj.getPosition().minus(cam), inputEnabled);
        }
    }

    /**
     * Scales map pixels to the HUD rectangle by v * hudSize / mapSize; for a 1600-pixel-wide map
     * and an 80-pixel HUD, camera x 400 becomes 20. The camera box covers a 400 by 240 area at
     * that scale. Only types 16 (yellow) and 20 or 21 (red) get a dot, side objects get a green
     * dot, and the clip is set back to the screen afterwards.
     */
    public void drawHud(Painter fr, Rect hudRect) {
        Graphics g = fr.getGraphics();
        int ox = hudRect.getLeft(), oy = hudRect.getTop();
        int hw = hudRect.getWidth(), hh = hudRect.getHeight();
        int mw = tileMap.getPixelWidth(), mh = tileMap.getPixelHeight();

        fr.setClip(hudRect);
        int wcx = Camera.getInstance().position.x * hw / mw;
        int wcy = Camera.getInstance().position.y * hh / mh;
        g.setColor(0x575757);
        // 小地图中显示摄像机范围
        g.fillRect(ox + wcx, oy + wcy, hw * 400 / mw, hh * 240 / mh);

        for (int i = 0; i < objects.length; i++) {
            Entity hObj = objects[i];
            if (hObj == null || hObj.isTriggerZone() ||
                    !hObj.getCombatState().testFlag(16)) continue;
            int hc = 0xFFFFFF;
            switch (LevelAssets.instance().stateParams[objectData[i][0]]) {
                case 16:  hc = 0xFFFF00; break;
                case 20: case 21: hc = 0xFF0000; break;
            }
            if (hc != 0xFFFFFF) {
                g.setColor(hc);
                int dx = hObj.getX() * hw / mw, dy = hObj.getRow() * hh / mh;
                g.fillRect(ox + dx, oy + dy, 2, 2);
            }
        }

        for (int f = 0; f < FIRST_INDEX; f++) {
            if (sideObjects[f] == null) continue;
            int fx = sideObjects[f].getX() * hw / mw, fy = sideObjects[f].getRow() * hh / mh;
            g.setColor(0x00FF00);
            g.fillRect(ox + fx, oy + fy, 2, 2);
        }
        fr.setClip(Painter.screenBounds);
    }

    public void rebuildDrawList() {
        sortedEntries.removeAllElements();
        // A byte counter is enough here, because visibleCount never exceeds MAX_VISIBLE (125),
        // which is below the byte limit of 127.
        for (byte i = 0; i < visibleCount; i++) {
            Entity obj = objects[visibleIndices[i]];
            if (obj != null && !obj.isTriggerZone() && obj.getCombatState().testFlag(16)) {
                insertSorted(obj);
            }
        }
        if (sideObjects != null) {
            for (int i = 0; i < FIRST_INDEX; i++) {
                if (sideObjects[i] != null && sideObjects[i].getCombatState().testFlag(16)) {
                    insertSorted(sideObjects[i]);
                }
            }
        }
        // Particles join the draw list only when the current scene is not a ScriptScene. Loot
        // drops always join.
        if (!(SceneManager.getInstance().current() instanceof ScriptScene)
                && !(SceneManager.getInstance().current() instanceof ScriptScene)
                && !(SceneManager.getInstance().current() instanceof ScriptScene)) {
            Particle[] particles = ParticleManager.getInstance().collectParticles();
            if (particles != null) {
                for (int i = 0; i < particles.length; i++) insertSorted(particles[i]);
            }
        }
        LootDrop[] drops = LootDropQueue.getInstance().pollActive();
        if (drops != null) {
            for (int i = 0; i < drops.length; i++) insertSorted(drops[i]);
        }
    }

    public void updateGameState() {
        // resume from the stored index if the previous pass was interrupted
        int startIt = (ScriptRunner.depth >= 0) ? ScriptRunner.depth : 0;
        for (int i = startIt; i < visibleCount; i++) {
            Entity gs = objects[visibleIndices[i]];
            if (gs != null && gs.getCombatState().testFlag(8) &&
                    EffectManager.getInstance().acceptsInput(gs))
            {
                gs.update();
                // stop while a ScriptScene is current and continue from this index later
                if (SceneManager.getInstance().current() instanceof ScriptScene) {
                    ScriptRunner.depth = i;
                    return;
                }
            }
        }
        ScriptRunner.depth = -1;

        // Side objects, particles and loot are updated only once the visible pass has finished
        // without a pause.
        for (int i = 0; i < FIRST_INDEX; i++) {
            if (sideObjects[i] != null && sideObjects[i].getCombatState().testFlag(8) &&
                    EffectManager.getInstance().acceptsInput(sideObjects[i])) sideObjects[i].update();
        }

        Particle[] particles = ParticleManager.getInstance().collectParticles();
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) particles[i].update();
        }

        LootDrop[] drops = LootDropQueue.getInstance().pollActive();
        if (drops != null) {
            for (int i = 0; i < drops.length; i++) drops[i].update();
        }

        // The player gaining flag 8192 starts the game-over timer once; the timer is not restarted
        // while a game over is pending.
        if (player != null &&
                player.getCombatState().testFlag(8192) &&
                !gameOverPending) {
            gameOverPending = true;
            gameOverLogged = false;
            gameOverTime = System.currentTimeMillis();
        }
    }

    /**
     * Counts down from the last object to FIRST_INDEX, so both lists hold the highest indices
     * first. The stored values are getSpriteId results, which later code uses as indices into
     * objects.
     */
    public void updateVisible() {
        visibleCount = trackedCount = 0;
        Rect bounds = Camera.getInstance().mapBounds;
        Rect cam    = Camera.getInstance().clipRect;

        // skip index 0
        for (int i = objects.length; --i >= FIRST_INDEX; ) {
            Entity obj = objects[i];
            if (obj == null || obj.getCombatState().testFlag(8192) ||
                    !isVisible(bounds, cam, obj)) continue;
            if (visibleCount < MAX_VISIBLE) visibleIndices[visibleCount++] = obj.getSpriteId();
            if (cam.containsPoint(obj.getPosition()) && trackedCount < MAX_VISIBLE)
                trackedIndices[trackedCount++] = obj.getSpriteId();
        }

        fireReadyShooters();
    }

    /**
     * Resets each monster that has neither flag 8 nor flag 8192 and whose canUseItem returns true.
     */
    public void fireReadyShooters() {
        for (int i = 0; i < objects.length; i++) {
            Entity e1 = objects[i];
            if (!(e1 instanceof Monster)) continue;
            if (e1.getCombatState().testFlag(8) ||
                    e1.getCombatState().testFlag(8192)) continue;
            Monster shooter = (Monster) e1;
            if (shooter.canUseItem()) shooter.resetState();
        }
    }

    /**
     * Flag 4 makes an entity always count as visible. Otherwise its position must lie in
     * mapBounds, or its bounds must overlap the camera clip.
     */
    public boolean isVisible(Rect bounds, Rect cam, Entity entity) {
        return entity.getCombatState().testFlag(4) ||
                bounds.containsPoint(entity.getPosition()) ||
                cam.intersects(entity.getBounds());
    }

    /**
     * Null when no record's state carries flag 0x40.
     */
    public short[] getMarkerData() {
        return markerIndex == -1 ? null : objectData[markerIndex];
    }

    /**
     * Indices below FIRST_INDEX come from sideObjects; higher ones come from objects, where a slot
     * may be null.
     */
    public Entity getObject(int i) {
        if (i < 0) return null;
        if (i < FIRST_INDEX && i >= 0) return sideObjects[i];
        return objects[i];
    }

    /**
     * Order: release the old level, make a new tile map and counters, set counter 12 for levels
     * above 1, then read the file in stream order. An IOException is printed and rethrown
     * unchecked, which skips the bank swap below.
     */
    public void loadLevel() {
        unload();
        tileMap = new TileMap();
        scripts  = new ObjectCounters();
        if (levelNumber > 1) {
            ObjectCounters.setCounter(12, (short)1);
        }

        DataStreamReader in = new DataStreamReader("/res/levels/" + levelNumber + ".level");
        try {
            tileMap.readHeader(in);
            tileMap.load();
            scripts.read(in);
            readLevel(in);
            in.close();
        } catch (IOException e) {
            System.out.println("加载场景出错");
            throw new RuntimeException(e);
        }
        // loadedAnimations is static, so it survives across levels. On the first load, every bit
        // counts as new.
        if (loadedAnimations == null) loadedAnimations = new long[usedAnimations.length];
        long[] addedAnimations = new long[loadedAnimations.length];
        long[] releasedAnimations = new long[loadedAnimations.length];
        for (int i = 0; i < loadedAnimations.length; i++) {
            // addedAnimations holds bits set now but not before, and releasedAnimations bits set
            // before but not now. prev 0110 with active 0011 gives added 0001 and released 0100;
            // bits set in both stay loaded.
            addedAnimations[i] = (loadedAnimations[i] ^ usedAnimations[i]) &  usedAnimations[i];
            releasedAnimations[i] = (loadedAnimations[i] ^ usedAnimations[i]) &  loadedAnimations[i];
        }
        // The array itself is kept, not a copy, so it becomes the baseline for the next level.
        loadedAnimations = usedAnimations;

        if (loadedAtoms == null) loadedAtoms = new long[usedAtoms.length];
        long[] addedAtoms   = new long[loadedAtoms.length];
        long[] releasedAtoms = new long[loadedAtoms.length];
        for (int i = 0; i < loadedAtoms.length; i++) {
            addedAtoms[i]   = (loadedAtoms[i] ^ usedAtoms[i]) &  usedAtoms[i];
            releasedAtoms[i] = (loadedAtoms[i] ^ usedAtoms[i]) &  loadedAtoms[i];
        }
        loadedAtoms = usedAtoms;

        // free banks that are no longer in use
        for (int i = 0; i < LevelAssets.instance().animationCount; i++) {
            if ((releasedAnimations[i / 64] & (1L << (i % 64))) != 0 &&
                    LevelAssets.instance().animations[i] != null) {
                LevelAssets.instance().animations[i].releaseArrays();
                LevelAssets.instance().animations[i] = null;
            }
        }
        for (int i = 0; i < LevelAssets.instance().atomCount; i++) {
            if ((releasedAtoms[i / 64] & (1L << (i % 64))) != 0 &&
                    LevelAssets.instance().atoms[i] != null) {
                LevelAssets.instance().atoms[i].release();
                LevelAssets.instance().atoms[i] = null;
            }
        }

        // Loading runs after the releases. The loaders skip filled slots, so banks used by both
        // levels are not read again.
        LevelAssets.loadAnimations(LevelAssets.instance().animations, addedAnimations);
        LevelAssets.loadAtoms(LevelAssets.instance().atoms, addedAtoms);
        // Points SpriteData rendering at the level atom table; drawAndUpdate swaps this table only
        // for the duration of a slot -1 draw.
        SpriteData.frames = LevelAssets.instance().atoms;
        started = true;
    }

    /**
     * Updates visible and side objects that carry flag 2056. Unlike updateGameState, this does not
     * check acceptsInput and does not pause for a ScriptScene.
     */
    public void updateAnimations() {
        for (byte i = 0; i < visibleCount; i++) {
            Entity e = objects[visibleIndices[i]];
            if (e != null && e.getCombatState().testFlag(2056))
                e.update();
        }
        for (int i = 0; i < FIRST_INDEX; i++) {
            if (sideObjects[i] != null && sideObjects[i].getCombatState().testFlag(2056))
                sideObjects[i].update();
        }
    }

    /**
     * Acts on monsters without flag 8 that match teamFlag. Trigger 1 resets the monster where it
     * stands, and triggers 4 and 5 first move it 25 pixels inside the left or right viewport edge
     * while keeping its row. Other trigger types are ignored.
     */
    public void updateShooters(int teamFlag) {
        for (int i = 0; i < objects.length; i++) {
            Entity e = objects[i];
            if (!(e instanceof Monster) || e.getCombatState().testFlag(8)) continue;
            Monster s = (Monster) e;
            if (!s.matchesTrigger(teamFlag)) continue;
            switch (s.getTriggerType()) {
                case 1:
                    s.resetState(); break;
                case 4:
                    s.setPosition((short) (Camera.getInstance().viewport.getLeft() + 25), (short) s.getRow());
                    s.resetState(); break;
                case 5:
                    s.setPosition((short) (Camera.getInstance().viewport.getRight() - 25), (short) s.getRow());
                    s.resetState(); break;
            }
        }
    }
}
