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
     * handleInput. taskKey gives the reward notice, subTasks the stage dialogs, task the quest
     * details, and otherwise the list is shown.
     */
    private Quest task;
    /** Reward notice text. */
    private String taskKey;
    private TaskGroup taskList;
    private Quest[] taskItems;
    private byte selectedIndex;
    private Stage[] subTasks;
    private int subIndex;
    private DialogScene subView;

    public TaskScene(Quest task) {
        this.task = task;
    }

    /**
     * Show the reward notice of a quest.
     *
     * @param t
     *            the quest
     * @param desc
     *            the reward notice text
     */
    public TaskScene(Quest t, String desc) {
        bindTask(t, desc);
    }

    public TaskScene(TaskGroup list) {
        taskList = list;
        taskItems = list.getAvailableQuests();
    }

    /**
     * Move the highlight to another list item.
     *
     * @param state
     *            the index of the item
     */
    private void selectItem(byte state) {
        // List rows and their highlights sit at element index + 2 on layer 16.
        UiLayout.getInstance().setAlternate(16, selectedIndex + 2, false);
        selectedIndex = state;
        UiLayout.getInstance().setAlternate(16, selectedIndex + 2, true);
    }

    /**
     * Open a quest, first showing its active stages.
     *
     * @param task
     *            the quest
     */
    private void setTask(Quest task) {
        // Active stages are shown one after another before the details. With no stages, clearTask
        // runs at once.
        this.task = task;
        subTasks = this.task.getActiveStages();
        if (subTasks != null && subTasks.length > 0) {
            showSubTask(0);
        } else {
            clearTask();
        }
    }

    /**
     * Adjusts elements 2, 3 and 5 of layer 15 from the defaults set in onEnter. State 3 shows only
     * element 5. Otherwise type 0 hides 3, any nonzero state hides 2, and the two together show 5.
     */
    private void applyTaskState(Quest task) {
        this.task = task;
        UiLayout.getInstance().clearScrollOffset(15, 4);
        if (this.task.state == 3) {
            UiLayout.getInstance().setHidden(15, 5, false);
            UiLayout.getInstance().setHidden(15, 3, true);
            UiLayout.getInstance().setHidden(15, 2, true);
        } else {
            if (this.task.type == 0 && this.task.state != 0) {
                UiLayout.getInstance().setHidden(15, 5, false);
            }
            if (this.task.type == 0) {
                UiLayout.getInstance().setHidden(15, 3, true);
            }
            if (this.task.state != 0) {
                UiLayout.getInstance().setHidden(15, 2, true);
            }
        }
    }

    private void showSubTask(int subIndex) {
        // An index past the last stage ends the sequence. The previous dialog is closed before the
        // next one opens.
        if (subIndex >= subTasks.length) {
            clearTask();
        } else {
            this.subIndex = subIndex;
            if (subView != null) {
                subView.onLeave();
                subView = null;
            }
            subView = new DialogScene(subTasks[this.subIndex].mode, subTasks[this.subIndex].text, subTasks[this.subIndex].variant,
                    subTasks[this.subIndex].portrait);
            subView.onEnter();
        }
    }

    /**
     * Setting subTasks to null leaves stage mode. State 0 shows the details, 1 reloads the scene
     * and 2 submits the quest; other states keep the details view as it is.
     */
    private void clearTask() {
        subTasks = null;
        subView = null;
        switch (task.state) {
        case 0:
            applyTaskState(task);
            break;
        case 1:
            SceneManager.getInstance().reload();
            break;
        case 2:
            QuestManager.getInstance().submitQuest(task);
            break;
        }
    }

    @Override
    protected void onEnter() {
        // Sets the layer 15 defaults that applyTaskState changes, so this must run before
        // applyTaskState.
        selectItem((byte) 0);
        UiLayout.getInstance().markDone(16, 1);
        UiLayout.getInstance().markDone(15, 1);
        UiLayout.getInstance().setHidden(15, 2, false);
        UiLayout.getInstance().setHidden(15, 3, false);
        UiLayout.getInstance().setHidden(15, 5, true);
        if (task != null) {
            applyTaskState(task);
        }
    }

    @Override
        protected void onLeave() {
            if (taskList != null) {
                for (int i = 0; i < taskList.count; i++) {
                    UiLayout.getInstance().setAlternate(16, i + 2, false);
                }
                return;
            }
        }

    @Override
    protected void render(Painter canvas) {
        // The game view is painted beneath the menu.
        GameEngine.level.draw(canvas);
        renderTasks(canvas);
    }

    public void bindTask(Quest t, String desc) {
        task = t;
        taskKey = desc;
        UiLayout.getInstance().markDone(18, 1);
        UiLayout.getInstance().clearScrollOffset(18, 2);
    }

    public void renderTasks(Painter canvas) {
        if (taskKey != null) {
            UiLayout.getInstance().drawLayer(canvas, 18);
            if (UiLayout.getInstance().isAnimationDone(18, 1)) {
                UiLayout.getInstance().drawTextAligned(canvas, TITLE_TEXT, 0xffffff, 18, 3,
                        33);
                UiLayout.getInstance().drawWrappedText(canvas, taskKey, 0xffffff, 18, 2);
            }
        } else if (subTasks != null) {
            subView.paintDialog(canvas);
        } else if (task != null) {
            UiLayout.getInstance().drawLayer(canvas, 15);
            if (UiLayout.getInstance().isAnimationDone(15, 1)) {
                UiLayout.getInstance().drawWrappedText(canvas, task.toString(), 0xffffff, 15,
                        4);
            }
        } else {
            UiLayout.getInstance().drawLayer(canvas, 16);
            if (UiLayout.getInstance().isAnimationDone(16, 1)) {
                for (int i = 0; i < taskItems.length; i++) {
                    Quest quest = taskItems[i];
                    StringBuffer strBuilder = new StringBuffer();
                    strBuilder.append(quest.title);
                    // Only states 1 and 2 get a status suffix.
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

    /**
     * With autoUpdate false, this returns true wherever it would otherwise reload the scene,
     * leaving the close to the caller. 327680 is 262144 | 65536, so the bit held by a tap also
     * counts as confirm.
     */
    public boolean handleInput(boolean autoUpdate) {
        if (taskKey != null) {
            if (KeyState.isPressedOrNone(327680) && UiLayout.getInstance().isAnimationDone(18, 1)) {
                // Rewards are applied before the scene reloads.
                task.applyRewards();
                if (autoUpdate) {
                    SceneManager.getInstance().reload();
                } else {
                    return true;
                }
            }
        } else if (subTasks != null) {
            if (subView.advance(false)) {
                showSubTask(subIndex + 1);
            }
        } else if (task != null) {
            if (UiLayout.getInstance().isAnimationDone(15, 1)) {
                if (KeyState.isPressedOrNone(327680)) {
                    // Only state 0 is accepted, but confirm closes the view in every state.
                    if (task.state == 0) {
                        QuestManager.getInstance().acceptIfAvailable(task);
                    }
                    if (autoUpdate) {
                        SceneManager.getInstance().reload();
                    } else {
                        return true;
                    }
                } else if (KeyState.isPressedOrNone(131072)) {
                    // Objectives are reset only for a quest that is neither type 0 nor state 3.
                    if (task.state != 3) {
                        if (task.type != 0) {
                            task.resetObjectives();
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
            } else if (taskItems.length > 0) {
                if (KeyState.isPressedOrNone(2)) {
                    // Selection wraps both ways: with 3 items, 2 + 1 gives 0 and 0 + 3 - 1 gives
                    // 2. The byte cast limits the list to 127 items.
                    selectItem((byte) ((selectedIndex + 1) % taskItems.length));
                } else if (KeyState.isPressedOrNone(1)) {
                    selectItem((byte) ((selectedIndex + taskItems.length - 1) % taskItems.length));
                } else if (KeyState.isPressedOrNone(327680)) {
                    setTask(taskItems[selectedIndex]);
                }
            }
        }
        return false;
    }

    @Override
    protected void onTick() {
        handleInput(true);
    }

    @Override
    public void onPointerPressed(int x, int y) {
        // Taps become held key bits that the next onTick's handleInput acts on. Stage and list
        // modes ignore taps.
        if (taskKey != null) {
            if (UiLayout.getInstance().getBounds(18, 1).contains(x, y)) {
                KeyState.holdMask(262144);
            }
        } else if (task != null) {
            // Elements 2 and 5 act as confirm, and element 3 takes the 131072 path.
            if (UiLayout.getInstance().getBounds(15, 2).contains(x, y) || 
                    UiLayout.getInstance().getBounds(15, 5).contains(x, y)) {
                KeyState.holdMask(262144);
            } else if (UiLayout.getInstance().getBounds(15, 3).contains(x, y)) {
                KeyState.holdMask(131072);
            }
        }
    }

    private final static String TITLE_TEXT = "任务奖励";
}
