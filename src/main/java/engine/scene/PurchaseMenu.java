/*
 * Shop scene for paid items, plus the shared record of what was bought. Tapping a shop button once
 * selects it, and tapping it again shows an optional promo image and then a confirm dialog built
 * on the UI thread. Confirming calls billing, whose callback PaymentResult maps the payment code
 * back to an item and either applies it or falls back to handleItemChosen. The static purchase,
 * skill-snapshot and cleared-grid arrays are shared by all instances and persisted by load and
 * save, which must handle them in the same order.
 */
package engine.scene;

import android.content.Intent;
import android.net.Uri;

import app.core.Painter;
import app.ui.Image;
import com.dravovex.host.MidletActivity;
import com.gamemenu.engine.SDK;
import engine.GameEngine;
import engine.data.UiLayout;
import engine.progress.ProgressData;
import engine.script.ObjectCounters;
import engine.ai.HeroUnit;
import engine.input.SaveManager;
import engine.session.DirectionPad;
import engine.session.MessageBanner;
import engine.sound.GameUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class PurchaseMenu extends SceneBase {
    /**
     * The four shop buttons are layer 31 elements 2 to 5, so item index i is highlighted by
     * element i + 2.
     */
    public static final short LAYER_SHOP = 31;
    public static final short SHOP_PANEL = 1;
    public static final short SHOP_BURST_BUTTON = 2;
    public static final short SHOP_DOUBLE_EXP_BUTTON = 3;
    public static final short SHOP_GIFT_BUTTON = 4;
    public static final short SHOP_SKILLS_BUTTON = 5;
    public static final short SHOP_CLOSE_BUTTON = 6;
    public static final short LAYER_NOTICE = 15;
    public static final short NOTICE_PANEL = 1;
    public static final short NOTICE_TITLE = 2;
    public static final short NOTICE_TEXT = 3;
    public static final short NOTICE_OK_BUTTON = 4;
    public static final short NOTICE_CANCEL_BUTTON = 5;
    private static final int ITEM_DOUBLE_EXP = 1;
    private static final int ITEM_GIFT_PACK = 2;
    private static final int ITEM_COUNT = 7;
    public static final int ITEM_BURST_MODE = 0;
    public static final int ITEM_UNLOCK_SKILLS = 3;
    public static final int ITEM_ACTIVATE = 4;
    public static final int ITEM_REVIVE = 5;
    public static final int ITEM_TREASURE_CHEST = 6;
    /**
     * Coins from an activation bought while no level is loaded; persisted with the other static
     * state.
     */
    public static int bonusCoins;
    static final String[] ITEM_NAMES = { "暴走模式", "双倍经验", "超级大礼包", "解锁技能", "激活游戏", "死亡复活", "超级宝箱" };
    static final String[] ITEM_PROMPTS = { "只需2元，即可获得本章主角不死，技能全开，是否购买？", "只需2元，即可获得掉落经验翻倍，是否购买？（不含通信费）", "只需2元，即可获得超级大礼包，是否购买？（不含通信费）", "只需2元，立即获得所有技能全开，是否购买？（不含通信费）", "只需4元，精彩绝伦的终极格斗体验即将开启，是否购买？（不含通信费）", "只需2元，即可立马原地复活，是否购买？（不含通信费）", "只需2元，即可开启宝箱获得意外惊喜哦，是否购买？（不含通信费）" };
    /**
     * Snapshot of the player's first ten skill bits, taken when burst mode starts and restored
     * when it ends.
     */
    private static boolean[] unlockFlags = new boolean[10];
    /**
     * 5 by 5 flags, indexed by ProgressData.stageOf and slotOf of the level number, set when burst
     * mode is bought there.
     */
    public static boolean[][] clearedGrid = (boolean[][])Array.newInstance(Boolean.TYPE, 5, 5);
    /**
     * Payment code per item index, also used in the promo image path; itemMapping inverts it, e.g.
     * index 2 sends code 7 and itemMapping[7] gives back 2.
     */
    static final int[] itemIds = { 2, 3, 7, 5, 1, 6, 4 };
    // Payment codes reported by the billing callback, mapped to item indices.
    private static final int[] itemMapping = new int[] { -1, 4, 0, 1, 6, 3, 5, 2 };
    /**
     * Owned flag per item; consumables are set back to false in applyPurchase so they can be
     * bought again.
     */
    private static boolean[] purchased = new boolean[7];
    int selectedIndex;
    /**
     * True while the promo image is on screen; the next tap then only dismisses it.
     */
    private boolean imageReady;
    private Image image;

    /**
     * Reads 7 purchased flags, 10 unlock flags, 25 grid flags and one int (42 boolean bytes plus
     * 4), in exactly the order save writes them.
     */
    public static void load(final DataInputStream read) throws IOException {
        for (int i = 0; i < PurchaseMenu.purchased.length; ++i) {
            PurchaseMenu.purchased[i] = read.readBoolean();
        }
        for (int i = 0; i < PurchaseMenu.unlockFlags.length; ++i) {
            PurchaseMenu.unlockFlags[i] = read.readBoolean();
        }
        for (int i = 0; i < PurchaseMenu.clearedGrid.length; ++i) {
            for (int j = 0; j < PurchaseMenu.clearedGrid[i].length; ++j) {
                PurchaseMenu.clearedGrid[i][j] = read.readBoolean();
            }
        }
        PurchaseMenu.bonusCoins = read.readInt();
        // isSupported always returns true, so counter 44 is set to 1 after every load.
        ObjectCounters.setCounter(44, (short)(isSupported() ? 1 : 0));
    }
    
    public static void save(final DataOutputStream writer) throws IOException {
        for (int i = 0; i < PurchaseMenu.purchased.length; ++i) {
            writer.writeBoolean(PurchaseMenu.purchased[i]);
        }
        for (int i = 0; i < PurchaseMenu.unlockFlags.length; ++i) {
            writer.writeBoolean(PurchaseMenu.unlockFlags[i]);
        }
        for (int i = 0; i < PurchaseMenu.clearedGrid.length; ++i) {
            for (int j = 0; j < PurchaseMenu.clearedGrid[i].length; ++j) {
                writer.writeBoolean(PurchaseMenu.clearedGrid[i][j]);
            }
        }
        writer.writeInt(PurchaseMenu.bonusCoins);
    }
    
    /**
     * Grants a paid item's effect, shows a banner, calls resetStage and saves both game and fee
     * records.
     */
    private void applyPurchase(final int item) {
        String msg = "计费成功，已自动存档。";
        PurchaseMenu.purchased[item] = true;
        switch (item) {
            case 3: {
                GameEngine.level.player.skillBook.setAllBits();
                GameEngine.level.player.skillBook.resetGrid();
                break;
            }
            // Revive in place; purchased[5] stays true, which keeps canPurchase false until
            // resetCoinFlag runs.
            case 5: {
                final HeroUnit player = GameEngine.level.player;
                player.syncStatsToBase();
                player.getCombatState().clearFlag(24576);
                player.getCombatState().setFlag(24);
                player.setState((short)18);
                break;
            }
            // The flag is cleared first because activateBurstMode does nothing while purchased[0]
            // is true; that call then sets it again, snapshots skills and unlocks all.
            case 0: {
                PurchaseMenu.purchased[item] = false;
                final int stage = ProgressData.stageOf(GameEngine.level.levelNumber);
                final int stageId = ProgressData.slotOf(GameEngine.level.levelNumber);
                PurchaseMenu.clearedGrid[stage][stageId] = true;
                activateBurstMode();
                break;
            }
            // A 50 percent roll gives either ten levels or 200 gold, and the banner names which.
            case 6: {
                PurchaseMenu.purchased[item] = false;
                if (GameUtils.rollPercent(50)) {
                    for (int k = 0; k < 10; ++k) {
                        GameEngine.level.player.advanceLevel();
                    }
                    msg = "获得：等级 + 10";
                    break;
                }
                final HeroUnit player2 = GameEngine.level.player;
                player2.gold += 200;
                msg = "获得：金币 x 200";
                break;
            }
            // Gives 200 gold, ten levels and a time bonus of 10, with the default banner.
            case 2: {
                PurchaseMenu.purchased[item] = false;
                final HeroUnit player3 = GameEngine.level.player;
                player3.gold += 200;
                for (int k = 0; k < 10; ++k) {
                    GameEngine.level.player.advanceLevel();
                }
                GameEngine.level.player.addTimeBonus(10);
                break;
            }
        }
        MessageBanner.show(msg);
        switch (item) {
            // Activation stays owned; its 100 coins go to the player if a level is loaded,
            // otherwise into bonusCoins.
            case 4: {
                resetStage();
                if (GameEngine.level != null) {
                    final HeroUnit player4 = GameEngine.level.player;
                    player4.gold += 100;
                }
                else {
                    PurchaseMenu.bonusCoins = 100;
                }
                ObjectCounters.setCounter(44, (short)1);
                break;
            }
            default: {
                // For every other item, resetStage runs only when stage is set.
                if (stage != null) {
                    resetStage();
                }
                break;
            }
        }
        SaveManager.saveGame();
        SaveManager.saveFee();
    }
    
    /**
     * Decline path for the cancel button, the promo's close corner and failed payments: with stage
     * set, items 4 and 5 first switch to LevelSelectScene, and resetStage runs for all; with stage
     * null nothing happens.
     */
    final void handleItemChosen(final int item) {
        if (stage != null) {
            switch (item) {
                case 4:
                case 5: {
                    SceneManager.getInstance().setScene(new LevelSelectScene());
                    break;
                }
            }
            resetStage();
        }
    }
    
    public static boolean isDoubleExpBought() {
        return PurchaseMenu.purchased[1];
    }
    
    public static boolean isBurstModeBought() {
        return PurchaseMenu.purchased[0];
    }
    
    /**
     * The guard keeps a second call from overwriting the real skill snapshot with the all-unlocked
     * state.
     */
    public static void activateBurstMode() {
        if (!PurchaseMenu.purchased[0]) {
            PurchaseMenu.purchased[0] = true;
            GameEngine.level.player.syncStatsToBase();
            for (short i = 0; i < PurchaseMenu.unlockFlags.length; ++i) {
                PurchaseMenu.unlockFlags[i] = GameEngine.level.player.skillBook.isBitSet(i);
            }
            GameEngine.level.player.skillBook.setAllBits();
            GameEngine.level.player.skillBook.resetGrid();
        }
    }
    
    /**
     * Restores the snapshotted skills unless item 3 was bought, in which case all skills stay
     * unlocked.
     */
    public static void deactivateBurstMode() {
        if (PurchaseMenu.purchased[0]) {
            PurchaseMenu.purchased[0] = false;
            if (!PurchaseMenu.purchased[3]) {
                GameEngine.level.player.skillBook.clearBits();
                for (short i = 0; i < PurchaseMenu.unlockFlags.length; ++i) {
                    if (PurchaseMenu.unlockFlags[i]) {
                        GameEngine.level.player.skillBook.setBit(i);
                    }
                }
            }
        }
    }
    
    public static boolean isSupported() {
        return true;
    }
    
    /**
     * True when every skill is unlocked, either by purchase or by active burst mode.
     */
    public static boolean hasAnyPurchase() {
        return PurchaseMenu.purchased[3] || PurchaseMenu.purchased[0];
    }
    
    /**
     * Clears the revive flag so canPurchase and canPurchaseAlt can return true again.
     */
    public static void resetCoinFlag() {
        PurchaseMenu.purchased[5] = false;
    }
    
    /**
     * Both checks give the same result: false while burst mode or a revive is marked.
     */
    public static boolean canPurchase() {
        return !PurchaseMenu.purchased[0] && !PurchaseMenu.purchased[5];
    }
    
    public static boolean canPurchaseAlt() {
        return !PurchaseMenu.purchased[0] && !PurchaseMenu.purchased[5];
    }
    
    public static boolean isWebEnabled() {
        return true;
    }
    
    public static void openWebsite() {
        if (isWebEnabled()) {
            final Intent webIntent = new Intent("android.intent.action.VIEW");
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
            webIntent.setFlags(268435456);
            webIntent.setData(Uri.parse("http://wapgame.189.cn/"));
            MidletActivity.instance.startActivity(webIntent);
        }
    }
    
    public static void showInterstitial() {
        SDK.onShowInteristitial();
    }
    
    private void showDialogOnUiThread() {
        // AlertDialog has to be built on the Android UI thread, so the task is posted there; this
        // menu is both its dialog target and its payment callback owner.
        MidletActivity.instance.runOnUiThread(new ConfirmDialogTask(this, this));
    }
    
    private void loadPromoImage() {
        // E.g. index 1 loads /img/sms3.png; a missing image, or one at most 1 pixel wide or tall,
        // skips the promo and opens the dialog directly.
        this.image = GameUtils.loadImage("/img/sms" + PurchaseMenu.itemIds[this.selectedIndex] + ".png");
        this.imageReady = (this.image != null && this.image.getWidth() > 1 && this.image.getHeight() > 1);
        if (!this.imageReady) {
            this.showDialogOnUiThread();
        }
    }
    
    /**
     * parts[0] holds the payment code as text; result 1 applies the mapped item, and any other
     * result is handled as a decline.
     */
    public void PaymentResult(final int result, final String[] parts) {
        final int index = Integer.parseInt(parts[0]);
        final int mappedItem = PurchaseMenu.itemMapping[index];
        if (1 == result) {
            this.applyPurchase(mappedItem);
        }
        else {
            this.handleItemChosen(mappedItem);
        }
    }
    
    @Override
    protected void onEnter() {
        DirectionPad.getInstance().disable();
        // Hides all four highlights; setSelected(0) then shows only the first, and imageReady is
        // cleared so no stale promo is drawn.
        for (int i = 0; i < 4; ++i) {
            UiLayout.getInstance().setHidden(31, i + 2, true);
        }
        this.imageReady = false;
        this.setSelected(0);
    }
    
    @Override
    public void render(final Painter d) {
        UiLayout.getInstance().drawLayer(d, 31);
        this.paintPromo(d);
    }
    
    @Override
    public void onPointerPressed(final int x, final int y) {
        if (this.imageReady) {
            this.imageReady = false;
            this.image = null;
            // The top-right corner (y up to 40, x from 360) declines; a tap anywhere else opens
            // the confirm dialog.
            if (y <= 40 && x >= 360) {
                this.handleItemChosen(this.selectedIndex);
            }
            else {
                this.showDialogOnUiThread();
            }
        }
        else if (UiLayout.getInstance().getBounds(31, 6).contains(x, y)) {
            SceneManager.getInstance().reload();
        }
        else {
            // The first tap on a button only selects it; a second tap on the selected one tries to
            // buy, unless it is owned or it is burst mode on level 1.
            for (int i = 0; i < 4; ++i) {
                if (UiLayout.getInstance().getBounds(31, i + 2).contains(x, y)) {
                    if (this.selectedIndex == i) {
                        if (PurchaseMenu.purchased[this.selectedIndex]) {
                            MessageBanner.show("您已购买过" + PurchaseMenu.ITEM_NAMES[this.selectedIndex]);
                        }
                        else if (this.selectedIndex == 0 && GameEngine.level.levelNumber == 1) {
                            MessageBanner.show("此关卡无需开启暴走模式");
                        }
                        else {
                            this.loadPromoImage();
                        }
                    }
                    else {
                        this.setSelected(i);
                    }
                    return;
                }
            }
        }
    }
    
    @Override
    protected void onLeave() {
        DirectionPad.getInstance().enable();
    }
    
    @Override
    public void onTick() {
    }
    
    public void paintPromo(final Painter d) {
        if (this.imageReady) {
            d.drawImageAt(this.image, 200, 120, 3);
        }
    }
    
    public void setSelected(final int index) {
        // Hides the old highlight before selectedIndex changes, so this order is needed.
        UiLayout.getInstance().setHidden(31, this.selectedIndex + 2, true);
        this.selectedIndex = index;
        UiLayout.getInstance().setHidden(31, this.selectedIndex + 2, false);
    }
    
    public void selectAndLoad(final int index) {
        // Sets the index without moving the highlight and starts the promo-or-dialog flow at once.
        this.selectedIndex = index;
        this.loadPromoImage();
    }
    
    public boolean isImageReady() {
        return this.imageReady;
    }
}
