/*
 * Lets the player spend stat points on four slots by touch through onPointer and by keys through
 * onUpdate; each slot raises player stat slot + 2. A slot must be focused before it can spend,
 * which is tracked by selectedSlot and phase. Touch spending is also counted per slot in
 * pendingCounts and compared with the savedCount snapshot, and onUpdate refreshes the button
 * states every frame. While points stand below the snapshot, elements 29 and 30 are enabled, and
 * each needs an arming tap and then a confirming tap, recorded in pendingSlot. onEnter must run
 * before any tap, because it creates pendingCounts and takes the snapshot.
 */
package engine.game.menu;

import app.core.Painter;
import app.core.Rect;

import engine.GameEngine;
import engine.input.KeyState;
import engine.input.MusicHelper;
import engine.data.UiLayout;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;

/**
 * Stat point screen. Slot buttons are elements 25-28, element 29 and 30 are two-tap buttons, and
 * element 5 is back. A tapped point is applied at once and also recorded in pendingCounts.
 */
public class StatsPage extends BaseScreen {
    /**
     * Layout screen id passed straight to getBounds for the slot and back buttons; the constructor
     * gives BaseScreen the same value, 1.
     */
    public static final short PAGE_ID = 1;
    public static final short PAGE_ID_ALT = 1;
    public static final short ELEMENT_2 = 2;
    public static final short ELEMENT_3 = 3;
    public static final short ELEMENT_4 = 4;
    public static final short ELEMENT_5 = 5;
    public static final short ELEMENT_6 = 6;
    public static final short ELEMENT_7 = 7;
    public static final short ELEMENT_8 = 8;
    public static final short ELEMENT_9 = 9;
    public static final short ELEMENT_10 = 10;
    public static final short ELEMENT_11 = 11;
    public static final short ELEMENT_12 = 12;
    public static final short ELEMENT_13 = 13;
    public static final short ELEMENT_14 = 14;
    public static final short ELEMENT_15 = 15;
    public static final short ELEMENT_16 = 16;
    public static final short ELEMENT_17 = 17;
    public static final short ELEMENT_18 = 18;
    public static final short ELEMENT_19 = 19;
    public static final short ELEMENT_20 = 20;
    public static final short ELEMENT_21 = 21;
    public static final short ELEMENT_22 = 22;
    public static final short ELEMENT_23 = 23;
    public static final short ELEMENT_24 = 24;
    public static final short ELEMENT_25 = 25;
    public static final short ELEMENT_26 = 26;
    public static final short ELEMENT_27 = 27;
    public static final short ELEMENT_28 = 28;
    public static final short ELEMENT_29 = 29;
    public static final short ELEMENT_30 = 30;
    public static final short ELEMENT_31 = 31;
    /**
     * Bit n marks element 16 + n. So 1 is element 16, 2 is element 17, 48 is elements 20 and 21,
     * and 32768 is element 31.
     */
    private static final int[] slotMasks = new int[]{1, 32768, 48, 2};
    /**
     * STATE_0 and STATE_1 are the two phase values that onUpdate switches on.
     */
    private static final byte STATE_0 = 0;
    private static final byte STATE_1 = 1;
    /**
     * 0 means no slot has focus and onUpdate waits for a key to focus slot 0; 1 means a slot has
     * focus and keys move, spend or leave.
     */
    private byte phase;
    private static final byte STATE_4 = 4;
    /**
     * -1 means no slot, 0 to 3 index slotMasks and pendingCounts; it starts at 0 until onEnter
     * sets -1.
     */
    private byte selectedSlot;
    private static final byte STATE_5 = 0;
    private static final byte STATE_6 = 1;
    private static final byte STATE_7 = 2;
    private static final byte STATE_8 = 3;
    /**
     * -1 means neither two-tap button is armed, 2 means element 29 is armed and 1 means element 30
     * is armed; it holds one value, so arming one button disarms the other.
     */
    private byte pendingSlot = -1;
    /**
     * Points spent by tapping on each slot since the last resolution, so index i counts points
     * added to stat i + 2.
     */
    private int[] pendingCounts;
    /**
     * statPoints as it was at onEnter or at the last commitPending or cancelPending.
     */
    private short savedCount = 0;
    private static final byte STATE_9 = 1;
    private static final byte STATE_10 = 2;
    /**
     * Becomes false when a tap spends a point and is set back to true when the pending points are
     * resolved; keyboard spending leaves it as it is.
     */
    private boolean idle = true;

    public StatsPage() {
        super(1);
    }

    /**
     * Disarms any two-tap button and sets phase 1, so callers that deselect with -1 set phase back
     * to 0 afterwards, as they all do.
     */
    private void selectSlot(byte slot) {
        this.pendingSlot = -1;
        this.phase = 1;
        this.selectedSlot = slot;
        // Selecting -1 highlights element 24.
        HudPainter.select(this.screenId, this.selectedSlot + 25);
    }

	/**
	 * Draws statValues[statIndex] into the element. Element 16 and up is highlighted when bit
	 * (elementId - 16) is set in the selected slot's mask. For example, with slot 2 and element
	 * 21, 1 << 5 is 32, and 32 & 48 is nonzero, so it is highlighted. The >= 16 test keeps the
	 * shift count from going negative.
	 */
	private void drawSlot(Painter graphics, int elementId, int statIndex) {
        // highlight the stats that the selected slot affects
        boolean highlighted = this.selectedSlot != -1 && elementId >= 16 && (1 << elementId - 16 & slotMasks[this.selectedSlot]) != 0;
		HudPainter.drawValue(graphics, this.screenId, elementId, GameEngine.level.player.statValues[statIndex], highlighted ? 1 : 0);
    }

    /**
     * Called every frame from onUpdate, so the buttons follow statPoints. Keyboard spending also
     * lowers statPoints below the snapshot and enables them, even though pendingCounts stays zero.
     */
    private void refreshButtons() {
		// Both buttons are enabled only while statPoints has dropped below the last snapshot, that
		// is, points were spent since then.
		if (this.savedCount > GameEngine.level.player.statPoints) {
            UiLayout.getInstance().setAlternate(this.screenId, 30, true);
            UiLayout.getInstance().setHidden(this.screenId, 30, false);
        } else {
            UiLayout.getInstance().setAlternate(this.screenId, 30, false);
            UiLayout.getInstance().setHidden(this.screenId, 30, true);
        }

		if (this.savedCount > GameEngine.level.player.statPoints) {
            UiLayout.getInstance().setAlternate(this.screenId, 29, true);
            UiLayout.getInstance().setHidden(this.screenId, 29, false);
        } else {
            UiLayout.getInstance().setAlternate(this.screenId, 29, false);
            UiLayout.getInstance().setHidden(this.screenId, 29, true);
        }

    }

    private void updateSlotButtons() {
        boolean hasPoints;
		if (GameEngine.level.player.statPoints > 0) {
            hasPoints = true;
        } else {
            hasPoints = false;
        }

        for(int i = 0; i < 4; ++i) {
            UiLayout.getInstance().setAlternate(this.screenId, i + 25, hasPoints);
        }

		// This runs only when statPoints is negative, since hasPoints is false and statPoints is
		// not zero.
		if (!hasPoints && GameEngine.level.player.statPoints != 0) {
            this.selectSlot((byte)-1);
            this.phase = 0;
            // Inside this branch hasPoints is false, so element 29 always gets its alternate look
            // here and is then selected.
            UiLayout.getInstance().setAlternate(this.screenId, 29, hasPoints ? false : true);
            HudPainter.select(this.screenId, 29);
        }

    }

    /**
     * Reverses every tapped point: counts go down and statPoints goes back up. For example,
     * pending {2,0,1,0} returns 3 points. The snapshot is then retaken.
     */
    private void commitPending() {
        for(int i = 0; i < 4; ++i) {
            if (this.pendingCounts[i] != 0) {
				// Index i + 2 is the stat a tap on slot i raised, so each slot's points come back
				// off its own stat.
				GameEngine.level.player.addStat(i + 2, -this.pendingCounts[i]);
				GameEngine.level.player.statPoints += this.pendingCounts[i];
                this.pendingCounts[i] = 0;
            }
        }

		// With the snapshot equal to statPoints again, the next refreshButtons hides and disables
		// both two-tap buttons.
		this.savedCount = GameEngine.level.player.statPoints;
        this.phase = 0;
        this.idle = true;
    }

    private void cancelPending() {
        // Drops the record without touching counts, so tapped points stay applied.
        this.pendingCounts = new int[4];
		// The snapshot now equals the lowered statPoints, so both buttons turn off on the next
		// frame while the spent points stay spent.
		this.savedCount = GameEngine.level.player.statPoints;
        this.idle = true;
        this.phase = 0;
    }

    @Override
    public void onPointer(int x, int y) {
        super.onPointer(x, y);
		// Slot taps are handled only while points remain; the two-tap and back buttons below are
		// checked either way.
		if (GameEngine.level.player.statPoints > 0) {
            if (UiLayout.getInstance().getBounds(PAGE_ID, 25).contains(x, y)) {
                // A tap on an unselected slot only selects it. A tap on the selected slot spends
                // one point on counts index slot + 2.
                if (this.selectedSlot != 0) {
                    this.selectSlot((byte)0);
                } else {
                    // Here selectedSlot is 0, so stat 2 is raised. For example, with 5 points, two
                    // taps on an unselected slot 0 first select it, then leave statPoints at 4 and
                    // pendingCounts at {1,0,0,0}.
                    ++this.pendingCounts[0];
					--GameEngine.level.player.statPoints;
					GameEngine.level.player.addStat(this.selectedSlot + 2, 1);
                    this.idle = false;
                }
            }

            if (UiLayout.getInstance().getBounds(PAGE_ID, 26).contains(x, y)) {
                if (this.selectedSlot != 1) {
                    this.selectSlot((byte)1);
                } else {
                    ++this.pendingCounts[1];
					--GameEngine.level.player.statPoints;
					GameEngine.level.player.addStat(this.selectedSlot + 2, 1);
                    this.idle = false;
                }
            }

            if (UiLayout.getInstance().getBounds(PAGE_ID, 27).contains(x, y)) {
                if (this.selectedSlot != 2) {
                    this.selectSlot((byte)2);
                } else {
                    ++this.pendingCounts[2];
					--GameEngine.level.player.statPoints;
					GameEngine.level.player.addStat(this.selectedSlot + 2, 1);
                    this.idle = false;
                }
            }

            if (UiLayout.getInstance().getBounds(PAGE_ID, 28).contains(x, y)) {
                if (this.selectedSlot != 3) {
                    this.selectSlot((byte)3);
                } else {
                    ++this.pendingCounts[3];
					--GameEngine.level.player.statPoints;
					GameEngine.level.player.addStat(this.selectedSlot + 2, 1);
                    this.idle = false;
                }
            }

            // Runs after any slot tap so the slot buttons reflect the remaining points.
            this.updateSlotButtons();
        }

        // These buttons act only while refreshButtons left them enabled.
        if (UiLayout.getInstance().getBounds(this.screenId, 29).contains(x, y) && !UiLayout.getInstance().isHidden(this.screenId, 29)) {
            // The first tap arms element 29. A second tap runs cancelPending, which keeps the
            // spent points.
            if (this.pendingSlot != 2) {
                // Focus moves off the slots, and selectedSlot -1 also clears the highlights that
                // drawSlot shows.
                this.pendingSlot = 2;
                this.selectedSlot = -1;
                this.phase = 0;
                UiLayout.getInstance().setHidden(this.screenId, 29, false);
                HudPainter.select(this.screenId, 29);
            } else {
                this.cancelPending();
                HudPainter.clearSelection();
            }
        }

        if (UiLayout.getInstance().getBounds(this.screenId, 30).contains(x, y) && !UiLayout.getInstance().isHidden(this.screenId, 30)) {
            // The first tap arms element 30. A second tap runs commitPending, which gives the
            // tapped points back.
            if (this.pendingSlot != 1) {
                this.pendingSlot = 1;
                this.selectedSlot = -1;
                this.phase = 0;
                UiLayout.getInstance().setHidden(this.screenId, 30, false);
                HudPainter.select(this.screenId, 30);
            } else {
                this.commitPending();
                // The disarm and hide happen at once here rather than waiting for refreshButtons
                // on the next frame.
                this.pendingSlot = -1;
                UiLayout.getInstance().setHidden(this.screenId, 30, true);
                HudPainter.clearSelection();
            }
        }

        if (UiLayout.getInstance().getBounds(PAGE_ID, 5).contains(x, y)) {
            this.phase = 0;
            HudPainter.clearSelection();
            // Holds mask 131072, the same mask that onUpdate's phase 1 treats as leaving slot
            // selection.
            KeyState.holdMask(131072);
            MusicHelper.playEffect(MusicHelper.MENU_CLOSE);
        }

    }

    @Override
    protected void paintContent(Painter graphics) {
		// Elements 6 to 9 show stats 2 to 5, the stats the four slots raise.
		for(int i = 0; i < 4; ++i) {
			HudPainter.drawValue(graphics, this.screenId, i + 6, GameEngine.level.player.statValues[i + 2], 0);
		}
		
		// Each element shows the stat given as the third argument and is highlighted by the slot
		// whose mask covers it, for example element 31 shows stat 7 under slot 1.
		this.drawSlot(graphics, 16, 6);
        this.drawSlot(graphics, 17, 14);
        this.drawSlot(graphics, 18, 8);
        this.drawSlot(graphics, 19, 15);
        this.drawSlot(graphics, 20, 13);
        this.drawSlot(graphics, 21, 12);
        this.drawSlot(graphics, 31, 7);
		HudPainter.drawCellAt(graphics, this.screenId, 10);
		HudPainter.drawFractionText(graphics, this.screenId, 11, 0);
		Rect bounds = UiLayout.getInstance().getBounds(this.screenId, 12);
        bounds.setWidth(bounds.getWidth() + 12);
		HudPainter.drawFooter(graphics, bounds);
		HudPainter.drawFractionText(graphics, this.screenId, 13, 1);
		HudPainter.drawSpinner(graphics, this.screenId, 14);
		HudPainter.drawFractionText(graphics, this.screenId, 15, 2);
		HudPainter.drawLeftLabel(graphics, this.screenId, 22);
		HudPainter.drawLivesLabel(graphics, this.screenId, 23);
    }

    @Override
    public boolean isOpaque() {
        // Becomes false once a point is spent by tapping, and true again when pending points are
        // resolved.
        return this.idle;
    }

    @Override
    protected void onEnter() {
        this.selectedSlot = -1;
        this.pendingSlot = -1;
        this.phase = 0;
		this.savedCount = GameEngine.level.player.statPoints;
        this.pendingCounts = new int[4];
        this.updateSlotButtons();
    }

    @Override
    protected void onLeave() {
        this.selectedSlot = -1;
        this.pendingSlot = -1;
        if (this.selectedSlot >= 0) {
            UiLayout.getInstance().setAlternate(this.screenId, this.selectedSlot + 25, false);
        }

        // Leaving with tapped points still unresolved gives them back through commitPending.
        if (!this.idle) {
            this.commitPending();
            this.idle = true;
        }

    }

    @Override
    protected void onUpdate() {
        switch(this.phase) {
            case STATE_0:
				// Phase 0 only moves focus to slot 0, and only while points remain.
				if (GameEngine.level.player.statPoints > 0 && KeyState.isPressedOrNone(327682)) {
                    this.selectSlot((byte)0);
                }
                break;
            case STATE_1:
                byte slot = this.selectedSlot;
                if (KeyState.isPressedOrNone(2)) {
                    ++slot;
                    // Wraps forward, so slot 3 goes to 0.
                    this.selectSlot((byte)(slot % 4));
                } else if (KeyState.isPressedOrNone(1)) {
                    // Going back from slot 0 leaves slot selection. From any other slot, +3 mod 4
                    // steps back one, for example 2 to 1.
                    if (slot == 0) {
                        this.selectSlot((byte)-1);
                        this.phase = 0;
                        HudPainter.select(0, this.screenId);
                    } else {
                        slot += 3;
                        this.selectSlot((byte)(slot % 4));
                    }
                } else if (KeyState.isPressedOrNone(327680)) {
					if (GameEngine.level.player.statPoints > 0) {
						// Keyboard spending skips pendingCounts and idle, so commitPending does
						// not give these points back.
						--GameEngine.level.player.statPoints;
						GameEngine.level.player.addStat(this.selectedSlot + 2, 1);
                        this.updateSlotButtons();
                        this.selectSlot(this.selectedSlot);
                    } else if (UiLayout.getInstance().isAlternate(1, 29)) {
                        // refreshButtons runs right after in the same call, so this hide lasts
                        // only if no points were spent since the snapshot.
                        UiLayout.getInstance().setHidden(1, 29, true);
                    }
                } else if (KeyState.isPressedOrNone(131072)) {
                    this.selectSlot((byte)-1);
                    this.phase = 0;
                    HudPainter.select(0, this.screenId);
                    // KeyState is cleared after leaving slot selection.
                    KeyState.reset();
                }
        }

        // Runs every frame in every phase and re-enables all slot buttons whenever points remain.
        this.refreshButtons();
		// This overrides the per-tap settings from updateSlotButtons and also unhides elements 25
		// to 28.
		if (GameEngine.level.player.statPoints > 0) {
            for(int i = 0; i < 4; ++i) {
                UiLayout.getInstance().setAlternate(this.screenId, i + 25, true);
                UiLayout.getInstance().setHidden(this.screenId, i + 25, false);
            }
        }

    }
}
