package engine.game.menu;

import app.core.Painter;
import app.core.Rect;
import engine.GameEngine;
import engine.data.UiLayout;
import engine.progress.ProgressData;
import engine.input.KeyState;
import engine.input.SaveManager;
import engine.session.MessageBanner;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;

/**
 * Shop screen controller.
 *
 * <p>Sells permanent upgrades for coins. Tapping an item selects it, tapping it
 * again opens a confirmation dialog before the purchase.</p>
 */
public class ShopPage extends BaseScreen {
	// tile ids
    private static final short PANEL_SLOT_1 = 8;                                                                                   
    private static final short PANEL_SLOT_2 = 9;
    private static final short PANEL_SLOT_3 = 10;
    private static final short PANEL_SLOT_4 = 11;
    private static final short PANEL_SLOT_5 = 12;
    private static final short ITEM_BUTTON_1 = 13;
    private static final short ITEM_BUTTON_2 = 14;                                                                                                                         
    private static final short ITEM_BUTTON_3 = 15;
    private static final short ITEM_BUTTON_4 = 16;
    private static final short ITEM_BUTTON_5 = 17;
    private static final short ITEM_BUTTON_6 = 18;
    private static final short RECHARGE_BUTTON = 19;
	/* -----------------------------------------------------------------◢
	◤                             Constants                               */
	public   static final short CONFIRM_GROUP		=25;

	public  static final short STEP_1				= 1;
	public  static final short STEP_2				= 2;
	public  static final short STEP_3				= 3;
	public  static final short STEP_4				= 4;
	public  static final short STEP_5				= 5;

	/** Number of items sold in the shop. */
	private 	static final int ITEM_COUNT   = 6;

	private 	static final int ITEM_INDEX_0         = 0;
	private 	static final int ITEM_INDEX_1         = 1;
	private 	static final int ITEM_INDEX_2         = 2;
	private 	static final int ITEM_INDEX_3         = 3;
	private 	static final int ITEM_INDEX_4         = 4;
	private 	static final int ITEM_INDEX_5         = 5;

	private static final short MAIN_GROUP = 3;
	private static final short CONFIRM_MESSAGE = 1;
	private static final short CONFIRM_YES = 2;
	private static final short CONFIRM_NO = 3;
	private static final short BACK_BUTTON = 4;
	private static final short DETAIL_SLOT = 5;
	private static final short LABEL_SLOT = 6;
	private static final short PRICE_SLOT = 7;

	/** True while the purchase confirmation dialog is shown. */
	private boolean confirming;

	/* -----------------------------------------------------------------◢
	 ◤                             Data Members                            */
	private String[] itemDescriptions = { 
			"[c:FFFFFF]Permanent increase Max HP after purchase",
			"[c:FFFFFF]Permanent increase Max SP after purchase",
			"[c:FFFFFF]Permanent increase ballistic time after purchase",
			"[c:FFFFFF]Upgrade five levels of the role immediately",
			"[c:FFFFFF]Unlock the trial levels after purchase",
			"[c:FFFFFF]Unlock all skills after purchase" };
	/**
	 * Prices line up by index with itemDescriptions and with the cases in selectItem and
	 * purchaseItem. There are six entries, matching ITEM_COUNT.
	 */
	private int[] itemPrices = { 10, 10, 10, 20, 30, 50 };

	private int selectedItem = 0;
	/**
	 * Construct the shop screen.
	 */
	public ShopPage() {
		super(3);
	}

// Purchase action callbacks

/**
 * Apply trial levels purchase: unlock the hidden level, deduct gold, save game and level.
 */
	private void buyTrialLevels() {
		// The value 62 must match the isReached(62) check in selectItem, which hides this item
		// once it is reached.
		ProgressData.updateMaxLevel(62);
		// Gold is deducted after the effect is applied. purchaseItem has already checked the
		// balance.
		GameEngine.level.player.gold -= itemPrices[selectedItem];
		
		SaveManager.saveGame();
		SaveManager.saveLevel();
		
		MessageBanner.show("Purchase success");
	}
	private void buyHpIncrease() {
		GameEngine.level.player.rankUpSub();
		GameEngine.level.player.gold -= itemPrices[selectedItem];
		
		SaveManager.saveGame();
		
		MessageBanner.show("Purchase success");
	}
	private void buySpIncrease() {
		GameEngine.level.player.rankUp();
		GameEngine.level.player.gold -= itemPrices[selectedItem];
		
		SaveManager.saveGame();
		
		MessageBanner.show("Purchase success");
	}
	/**
	 * Apply five-level upgrade purchase: advance character five levels, deduct gold, save game.
	 */
	private void buyFiveLevelUpgrade() {
		// advanceLevel is called five times, but the price is charged once.
		for(int i =0;i<5;i++)
		GameEngine.level.player.advanceLevel();
		GameEngine.level.player.gold -= itemPrices[selectedItem];

		SaveManager.saveGame();

		MessageBanner.show("Purchase success");
	}
	/**
	 * Apply all skills purchase: unlock all skills, deduct gold, save game.
	 */
	private void buyAllSkills() {
		GameEngine.level.player.resetSkillBook();
		GameEngine.level.player.gold -= itemPrices[selectedItem];
		
		SaveManager.saveGame();
		
		MessageBanner.show("Purchase success");
	}
	
	/**
	 * Apply ballistic time upgrade purchase: add 5 time bonuses to the hero, deduct gold, save game.
	 */
	private void buyBallisticIncrease() {
		GameEngine.level.player.addTimeBonus(5);
		GameEngine.level.player.gold -= itemPrices[selectedItem];
		SaveManager.saveGame();
		
		MessageBanner.show("Purchase success");
	}

	/**
	 * Handle pointer/touch interaction on the shop page.
	 * If the confirmation dialog is active, routes clicks to confirm or cancel buttons.
	 * Otherwise, handles the back button, item selection and the recharge button.
	 * @param x screen X coordinate
	 * @param y screen Y coordinate
	 */
	@Override
	public void onPointer(int x, int y) {
		super.onPointer(x, y);


		// While the dialog is open it takes every tap. Back, item and recharge taps are handled
		// only when it is closed.
		if (confirming == false) {
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, BACK_BUTTON).contains(x, y)) {
				KeyState.holdMask(131072);
			}
			for (int i =0;i<ITEM_COUNT; i++) {
				// Items 0 to 5 map to tiles 13 to 18. The first tap selects an item and a second
				// tap on it opens the dialog. Because selectedItem starts at 0, a first tap on
				// tile 13 goes straight to selectItem.
				if (UiLayout.getInstance().getBounds(MAIN_GROUP, ITEM_BUTTON_1+i).contains(x, y)) {
					if (selectedItem != i) {
						selectedItem = i;
					} else {
						selectItem(selectedItem);
					}
					// Only one item is handled per tap.
					break;
				}
			}
			if (UiLayout.getInstance().getBounds(MAIN_GROUP, RECHARGE_BUTTON).contains(x, y)) {
				// Recharge is available once the highest level reached is 2 or more. Below that, a
				// banner is shown.
				if (ProgressData.getMaxLevel() < 2)
					MessageBanner.show("教学关卡，充值未开启");
				else
					StageController.getInstance().enterState(StageController.STATE_REVIVE);
			}
		} else {
			if (UiLayout.getInstance().getBounds(CONFIRM_GROUP, CONFIRM_YES).contains(x, y)) {

				purchaseItem( selectedItem);
				// The dialog closes after a purchase attempt, including one refused for lack of
				// coins.
				confirming = false;
			} else if (UiLayout.getInstance().getBounds(CONFIRM_GROUP, CONFIRM_NO).contains(x, y)) {
				confirming = false;
			}
		}
	}
	/**
	 * Renders the shop item prices and the selected item's help text.
	 */
	@Override
	public void paint(Painter renderer) {
		super.paint(renderer);
		for(int i = 0; i<ITEM_COUNT;i++) {
			// Prices are drawn into tiles 7 to 12, one per item.
			HudPainter.drawValue(renderer, MAIN_GROUP, PRICE_SLOT+i, itemPrices[i], 0);
		}
		Rect rektes = UiLayout.getInstance().getBounds(MAIN_GROUP, DETAIL_SLOT);
		renderer.drawFormattedString(itemDescriptions[selectedItem], rektes.getCenterX(), rektes.getCenterY(), 3);
		if (confirming) {
			UiLayout.getInstance().drawLayer(renderer, CONFIRM_GROUP);
			// The message is drawn only while its tile is available. selectItem marks it just
			// before opening the dialog.
			if (UiLayout.getInstance().isAnimationDone(CONFIRM_GROUP, CONFIRM_MESSAGE))
				UiLayout.getInstance().drawTextAligned(renderer, "spend "+itemPrices[selectedItem]+" to buy this item？", 16777215, CONFIRM_GROUP, STEP_4, MAIN_GROUP);

		}
    }
    /**
     * Renders the shop label after the menu background is painted.
     *
     * @param fr platform graphics interface
     */
	@Override
	protected void paintContent(Painter g) {
		HudPainter.drawRightLabel(g, MAIN_GROUP, LABEL_SLOT);
	}
	
	/**
	 * Handle item selection: show the confirmation dialog when the item can be bought.
	 * Items: 0=HP increase, 1=SP increase, 2=ballistic time, 3=5-level upgrade,
	 * 4=trial levels, 5=all skills.
	 * @param item item index (0-5)
	 */
	public void selectItem(int item) {
		switch (item) {
		case 0:
			// Items 0 and 1 depend on the player's rank checks, and items 2 and 3 always open the
			// dialog. Item 4 needs all ordinary levels completed and level 62 not yet reached.
			// Item 5 needs at least one skill bit unset.
			if (GameEngine.level.player.canSubRankUp()) {
				confirming = true;
			} else
				MessageBanner.show("Item is sold out");
			break;
		case 1:
			if (GameEngine.level.player.canRankUp()) {
				confirming = true;
			} else
				MessageBanner.show("Item is sold out");
			break;
		case 2:
			confirming = true;
			break;
		case 3:
			confirming = true;
			break;
		case 4:
			if (ProgressData.completed)
				if (ProgressData.isReached(62))
					MessageBanner.show("Hidden Level unlocked");
				else
					confirming = true;
			else
				MessageBanner.show("You can unlock it after clear all ordinary Levels");
			break;
		case 5:
			if (GameEngine.level.player.skillBook.allBitsSet())
				MessageBanner.show("All skills unlocked");
			else

				confirming = true;
			break;
		}
		if (confirming)
			UiLayout.getInstance().markDone(CONFIRM_GROUP, CONFIRM_MESSAGE);

	}
	/**
	 * Purchase item from shop: check player gold, then execute the item's action.
	 * Items: 0=HP increase, 1=SP increase, 2=ballistic time, 3=5-level upgrade,
	 * 4=Trial levels, 5=All skills.
	 *
	 * @param item item index (0-5)
	 */
	public void purchaseItem(int item) {
		// The purchase goes ahead when gold is equal to or greater than the price. For example, 10
		// gold buys a 10-coin item and leaves 0.
		if (GameEngine.level.player.gold < itemPrices[selectedItem])
				MessageBanner.show("lack of Coins");
		 else  {
			switch (item) {
			case 0:
				buyHpIncrease();
				break;
			case 1:
				buySpIncrease();
				break;
			case 2:
				buyBallisticIncrease();
				break;
			case 3:
				buyFiveLevelUpgrade();
				break;
			case 4:
				buyTrialLevels();
				break;
			case 5:
				buyAllSkills();
				break;
			}
		}
	}
	@Override	protected void onEnter() { }
	@Override	protected void onLeave() { }
	/**
	 * Highlights the selected item button.
	 */
	@Override 
	protected void onUpdate() { 

		// Exactly one item button is set to its alternate look: the one at selectedItem.
		for (int i = 0;i<ITEM_COUNT;i++) {
			if (selectedItem == i)
				UiLayout.getInstance().setAlternate(MAIN_GROUP, ITEM_BUTTON_1+i, true);
			else 
				UiLayout.getInstance().setAlternate(MAIN_GROUP, ITEM_BUTTON_1+i, false);
				
		}
    	
    }
}
