/*
 * Runs a quest screen with four modes, chosen each frame by which fields are set: a reward notice,
 * a chain of stage dialogs, one quest's details, or the quest list. onTick passes key state to
 * handleInput(true), which acts on the current mode and reloads the scene when done, while
 * renderTasks draws that mode over the level. Pointer presses only hold key masks in KeyState for
 * the next handleInput to read. With false, handleInput returns true where it would otherwise
 * reload.
 */
package engine.scene;

import app.core.Painter;
import engine.GameEngine;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.quest.Quest;
import engine.quest.QuestManager;
import engine.quest.Stage;
import engine.quest.TaskGroup;

/**
 * Task menu.
 * <p>
 * Shows a list of quests, the details of a quest or a reward notice.
 */
public class TaskScene extends SceneBase {
    /**
     * CTRL_J, CTRL_S and CTRL_Y equal the list, details and reward layer ids 16, 15 and 18 that
     * the methods below pass as literals.
     */
    public static final short CTRL_J = 16;
    public static final short CTRL_K = 1;
    public static final short CTRL_L = 2;
    public static final short CTRL_M = 3;
    public static final short CTRL_N = 4;
    public static final short CTRL_O = 5;
    public static final short CTRL_P = 6;
    public static final short CTRL_Q = 7;
    public static final short CTRL_R = 8;
    public static final short CTRL_S = 15;
    public static final short CTRL_T = 1;
    public static final short CTRL_U = 2;
    public static final short CTRL_V = 3;
    public static final short CTRL_W = 4;
    public static final short CTRL_X = 5;
    public static final short CTRL_Y = 18;
    public static final short CTRL_Z = 1;
    public static final short CTRL_A = 2;
    public static final short CTRL_B = 3;
    /**
     * The mode depends on which fields are set, checked in this order by renderTasks and
     * handleInput. rewardText gives the reward notice, stages the stage dialogs, quest the quest
     * details, and otherwise the list is shown.
     */
    private Quest quest;
    /** Reward notice text. */
    private String rewardText;
    private TaskGroup group;
    private Quest[] quests;
    /**
     * The highlighted list element is selectedIndex + 2, so item 0 is element 2.
     */
    private byte selectedIndex;
    private Stage[] stages;
    private int stageIndex;
    /**
     * This dialog is not registered with SceneManager, so this scene calls its onEnter and onLeave
     * itself and paints and advances it in stage mode.
     */
    private DialogScene stageDialog;

    /**
     * Opens straight into the details view; onEnter then applies the quest's state to the buttons.
     */
    public TaskScene(Quest quest) {
        this.quest = quest;
    }

    /**
     * Show the reward notice of a quest.
     *
     * @param quest
     *            the quest
     * @param rewardText
     *            the reward notice text
     */
    public TaskScene(Quest quest, String rewardText) {
        showRewards(quest, rewardText);
    }

    public TaskScene(TaskGroup list) {
        group = list;
        quests = list.getAvailableQuests();
    }

    /**
     * Move the highlight to another list item.
     *
     * @param index
     *            the index of the item
     */
    private void selectItem(byte index) {
        // The old element's highlight is turned off before selectedIndex moves, so only one item
        // is highlighted at a time.
        UiLayout.getInstance().setAlternate(16, selectedIndex + 2, false);
        selectedIndex = index;
        UiLayout.getInstance().setAlternate(16, selectedIndex + 2, true);
    }

    /**
     * Open a quest, first showing its active stages.
     *
     * @param quest
     *            the quest
     */
    private void openQuest(Quest quest) {
        this.quest = quest;
        stages = this.quest.getActiveStages();
        // A quest without active stages skips stage mode and goes straight to clearTask, which
        // acts on its state.
        if (stages != null && stages.length > 0) {
            showStage(0);
        } else {
            clearTask();
        }
    }

    private void applyQuestState(Quest quest) {
        this.quest = quest;
        UiLayout.getInstance().clearScrollOffset(15, 4);
        // Element 3 is the tap target for mask 131072, and elements 2 and 5 are the targets for
        // 262144. State 3 shows only 5. Otherwise type 0 hides 3, a nonzero state hides 2, and
        // type 0 with a nonzero state also shows 5. For example, type 1 with state 1 keeps 3,
        // hides 2 and leaves 5 unchanged.
        if (this.quest.state == 3) {
            UiLayout.getInstance().setHidden(15, 5, false);
            UiLayout.getInstance().setHidden(15, 3, true);
            UiLayout.getInstance().setHidden(15, 2, true);
        } else {
            if (this.quest.type == 0 && this.quest.state != 0) {
                UiLayout.getInstance().setHidden(15, 5, false);
            }
            if (this.quest.type == 0) {
                UiLayout.getInstance().setHidden(15, 3, true);
            }
            if (this.quest.state != 0) {
                UiLayout.getInstance().setHidden(15, 2, true);
            }
        }
    }

    private void showStage(int stageIndex) {
        // Moving past the last stage ends stage mode through clearTask.
        if (stageIndex >= stages.length) {
            clearTask();
        } else {
            this.stageIndex = stageIndex;
            if (stageDialog != null) {
                stageDialog.onLeave();
                stageDialog = null;
            }
            stageDialog = new DialogScene(stages[this.stageIndex].mode, stages[this.stageIndex].text, stages[this.stageIndex].variant,
                    stages[this.stageIndex].portrait);
            stageDialog.onEnter();
        }
    }

    /**
     * Setting stages to null leaves stage mode. State 0 shows the details, 1 reloads the scene
     * and 2 submits the quest; other states keep the details view as it is.
     */
    private void clearTask() {
        stages = null;
        stageDialog = null;
        switch (quest.state) {
        case 0:
            applyQuestState(quest);
            break;
        case 1:
            SceneManager.getInstance().reload();
            break;
        case 2:
            QuestManager.getInstance().submitQuest(quest);
            break;
        }
    }

    @Override
    protected void onEnter() {
        // Sets the layer 15 defaults that applyQuestState changes, so this must run before
        // applyQuestState.
        selectItem((byte) 0);
        UiLayout.getInstance().markDone(16, 1);
        UiLayout.getInstance().markDone(15, 1);
        UiLayout.getInstance().setHidden(15, 2, false);
        UiLayout.getInstance().setHidden(15, 3, false);
        UiLayout.getInstance().setHidden(15, 5, true);
        if (quest != null) {
            applyQuestState(quest);
        }
    }

    @Override
        protected void onLeave() {
            // Only list mode sets highlights, so only a scene built from a TaskGroup clears them,
            // over elements 2 to group.count + 1.
            if (group != null) {
                for (int i = 0; i < group.count; i++) {
                    UiLayout.getInstance().setAlternate(16, i + 2, false);
                }
                return;
            }
        }

    @Override
    protected void render(Painter canvas) {
        GameEngine.level.draw(canvas);
        renderTasks(canvas);
    }

    public void showRewards(Quest quest, String rewardText) {
        this.quest = quest;
        this.rewardText = rewardText;
        UiLayout.getInstance().markDone(18, 1);
        UiLayout.getInstance().clearScrollOffset(18, 2);
    }

    public void renderTasks(Painter canvas) {
        // The modes are checked in the same order as in handleInput, so the mode that is drawn is
        // always the mode that takes input.
        if (rewardText != null) {
            UiLayout.getInstance().drawLayer(canvas, 18);
            // The layer is drawn from the first frame, but its text waits until the layer's
            // animation is done.
            if (UiLayout.getInstance().isAnimationDone(18, 1)) {
                UiLayout.getInstance().drawTextAligned(canvas, TITLE_TEXT, 0xffffff, 18, 3,
                        33);
                UiLayout.getInstance().drawWrappedText(canvas, rewardText, 0xffffff, 18, 2);
            }
        } else if (stages != null) {
            stageDialog.paintDialog(canvas);
        } else if (quest != null) {
            UiLayout.getInstance().drawLayer(canvas, 15);
            if (UiLayout.getInstance().isAnimationDone(15, 1)) {
                UiLayout.getInstance().drawWrappedText(canvas, quest.toString(), 0xffffff, 15,
                        4);
            }
        } else {
            UiLayout.getInstance().drawLayer(canvas, 16);
            if (UiLayout.getInstance().isAnimationDone(16, 1)) {
                for (int i = 0; i < quests.length; i++) {
                    Quest quest = quests[i];
                    StringBuffer strBuilder = new StringBuffer();
                    strBuilder.append(quest.title);
                    // States 1 and 2 get a suffix after the title; other states show the title
                    // alone.
                    switch (quest.state) {
                    case 1:
                        strBuilder.append("(进行中)");
                        break;
                    case 2:
                        strBuilder.append("(可提交)");
                        break;
                    }
                    UiLayout.getInstance().drawTextAligned(canvas, strBuilder.toString(), 0xffffff, 16,
                            i + 2, 33);
                }
            }
        }
    }

    public boolean handleInput(boolean autoUpdate) {
        if (rewardText != null) {
            // 327680 is 262144 | 65536, so it includes the 262144 bit that onPointerPressed holds
            // for a tap on the reward layer. Rewards are applied only after the layer animation is
            // done.
            if (KeyState.isPressedOrNone(327680) && UiLayout.getInstance().isAnimationDone(18, 1)) {
                quest.applyRewards();
                if (autoUpdate) {
                    SceneManager.getInstance().reload();
                } else {
                    return true;
                }
            }
        } else if (stages != null) {
            // When advance returns true the next stage is shown, or clearTask runs after the last
            // one.
            if (stageDialog.advance(false)) {
                showStage(stageIndex + 1);
            }
        } else if (quest != null) {
            if (UiLayout.getInstance().isAnimationDone(15, 1)) {
                if (KeyState.isPressedOrNone(327680)) {
                    // Only a quest in state 0 is accepted, but the scene reloads or returns true
                    // in every state.
                    if (quest.state == 0) {
                        QuestManager.getInstance().acceptIfAvailable(quest);
                    }
                    if (autoUpdate) {
                        SceneManager.getInstance().reload();
                    } else {
                        return true;
                    }
                } else if (KeyState.isPressedOrNone(131072)) {
                    // A reset needs the same conditions under which applyQuestState leaves element
                    // 3 visible: the state is not 3 and the type is not 0.
                    if (quest.state != 3) {
                        if (quest.type != 0) {
                            quest.resetObjectives();
                            if (autoUpdate) {
                                SceneManager.getInstance().reload();
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            if (KeyState.isPressedOrNone(131072)) {
                if (autoUpdate) {
                    SceneManager.getInstance().reload();
                } else {
                    return true;
                }
            } else if (quests.length > 0) {
                if (KeyState.isPressedOrNone(2)) {
                    // Selection wraps, so with 3 quests, 2 + 1 becomes 0.
                    selectItem((byte) ((selectedIndex + 1) % quests.length));
                } else if (KeyState.isPressedOrNone(1)) {
                    // Adding quests.length keeps the operand non-negative, so with 3 quests index
                    // 0 moves to (0 + 3 - 1) % 3 = 2.
                    selectItem((byte) ((selectedIndex + quests.length - 1) % quests.length));
                } else if (KeyState.isPressedOrNone(327680)) {
                    openQuest(quests[selectedIndex]);
                }
            }
        }
        return false;
    }

    @Override
    protected void onTick() {
        // With true, handleInput reloads instead of returning true, so its result is not needed
        // here.
        handleInput(true);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // The quest branch also matches while stage dialogs run, since openQuest sets quest before
        // stages. Taps in list mode hold no mask.
        if (rewardText != null) {
            if (UiLayout.getInstance().getBounds(18, 1).contains(x, y)) {
                KeyState.holdMask(262144);
            }
        } else if (quest != null) {
            if (UiLayout.getInstance().getBounds(15, 2).contains(x, y) || 
                    UiLayout.getInstance().getBounds(15, 5).contains(x, y)) {
                KeyState.holdMask(262144);
            } else if (UiLayout.getInstance().getBounds(15, 3).contains(x, y)) {
                KeyState.holdMask(131072);
            }
        }
    }

    /**
     * This is the title drawn at element 3 of reward layer 18, above the reward text.
     */
    private final static String TITLE_TEXT = "任务奖励";
}
