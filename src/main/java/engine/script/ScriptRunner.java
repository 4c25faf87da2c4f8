/*
 * Runs byte-coded actor scripts one game tick at a time. runActorScript scans the triggers of an
 * actor's layer, tests each trigger's kind and its condition list with checkConditions, and passes
 * the first match to startScript, which reads the command count, saves the current scene and
 * switches to a ScriptScene. Each update call then waits for active navigators and queued motions,
 * counts down any wait, or calls executeScript, which reads commands from currentScript.commandPos
 * until one yields. setScripts must supply the level's trigger tables before runActorScript is
 * used, because runActorScript reads them through scripts.
 */
package engine.script;

import com.dravovex.host.MidletActivity;
import com.gamemenu.engine.SDK;

import engine.GameEngine;
import engine.data.TextTable;
import engine.world.entity.Entity;
import engine.world.entity.MotionState;
import engine.world.entity.Navigator;
import engine.ai.Monster;
import engine.ai.Slime;
import engine.progress.ProgressData;
import engine.quest.Quest;
import engine.quest.QuestManager;
import engine.input.KeyState;
import engine.input.SaveManager;
import engine.camera.Camera;
import engine.effect.EffectManager;
import engine.scene.SceneBase;
import engine.scene.SceneManager;
import engine.scene.PauseMenuScene;
import engine.scene.ShopScene;
import engine.scene.MainMenuScene;
import engine.scene.ScriptScene;
import engine.scene.DialogScene;
import engine.scene.PurchaseMenu;
import engine.scene.ResultScene;
import engine.scene.SlideScreen;
import engine.scene.LoadingScene;
import engine.scene.LevelSelectScene;
import engine.scene.StageScene;
import engine.scene.TaskScene;
import engine.sound.GameUtils;

import app.core.Point;
import app.ui.Canvas;

import java.util.Vector;

public class ScriptRunner
{
	/**
	 * Static, so it is shared across the program; in this class it is only written by setScripts,
	 * which resets it to zero.
	 */
	public static int depth;
	/**
	 * The script being executed. update sets it back to null once every command has run and the
	 * saved scene is restored.
	 */
	public ScriptState currentScript;
	private static ScriptRunner instance;
	/**
	 * Number of commands in the current script, read from its first command byte by startScript.
	 */
	public int commandCount;
	/**
	 * Number of commands consumed so far; executeScript stops when it reaches commandCount.
	 */
	public int commandIndex;
	/**
	 * Scene that was current when the script started; update restores it after the last command.
	 */
	public SceneBase savedScreen;
	/**
	 * MotionState entries queued by opcode 5 and drained by update; the script does not advance
	 * while any remain.
	 */
	private Vector motions;
	/**
	 * Per-level trigger tables and counters, supplied through setScripts.
	 */
	private ObjectCounters scripts;
	/**
	 * Ticks left before executeScript runs again, set by opcode 26 and decremented by update.
	 */
	private int waitTicks;
	
	/**
	 * Private, so getInstance is the only way to obtain a runner.
	 */
	private ScriptRunner()
	{
		motions = new Vector();
	}
	
	/**
	 * Reads argument n of opcode i from the current script's command bytes at commandPos.
	 */
	private int readScriptInt(int i, int n)
	{
		return ObjectCounters.readScriptArg(currentScript, i, n);
	}

	/**
	 * Reads argument j of condition type i from the actor's trigger data at its conditionPos.
	 */
	private int readActorInt(Entity actor, int i, int j)
	{
		return ObjectCounters.readConditionArg(actor.scriptState, i, j);
	}

	/**
	 * Creates the single runner on the first call and returns that same object on every later
	 * call.
	 */
	public static ScriptRunner getInstance()
	{
		if(instance == null)
			instance = new ScriptRunner();
		return instance;
	}

	private boolean compareActors(Entity first, Entity second)
	{
		return false;
	}

	/**
	 * Reads a condition count, then one typed condition after another. It stops at the first false
	 * result, so later condition bytes are left unread; this is harmless because runActorScript
	 * resets conditionPos before each check. Zero conditions means true.
	 */
	private boolean checkConditions(Entity actor)
	{
		// The first byte at conditionPos is the number of conditions; the loop also ends as soon
		// as one of them fails.
		byte count = actor.scriptState.getTrigger()[actor.scriptState.conditionPos++];
		boolean flag = true;
		int i = 0;
		while(flag && i < count) {
			i++;
			byte type = actor.scriptState.getTrigger()[actor.scriptState.conditionPos++];
			switch (type)
			{
			case 0:
			{
				readActorInt(actor, type, 0);
				readActorInt(actor, type, 1);
				// The first two arguments are read only to keep the position aligned. For example,
				// key 312 looks up group 3, entry 12, and the condition passes only if that quest
				// exists and its state is nonzero.
				int questKey = readActorInt(actor, type, 2);
				// the key packs two indices as group * 100 + entry
				Quest q = QuestManager.getInstance().getQuest(questKey / 100, questKey % 100);
				if(q != null && q.state != 0)
					flag = true;
				else
					flag = false;
				break;
			}

			case 1:
			{
				// Without stat values this returns false before reading the three arguments. The
				// bytes stay unread, but the loop ends here anyway because the result is false.
				if(actor.statValues == null)
				{
					flag = false;
					break;
				}
				int slot = readActorInt(actor, type, 0);
				int minv = readActorInt(actor, type, 1);
				int maxv = readActorInt(actor, type, 2);
				if(slot >= actor.statValues.length)
				{
					flag = false;
					break;
				}
				// The stat is narrowed to short before being checked against the range minv to
				// maxv.
				flag = GameUtils.checkCondition((short) actor.statValues[slot], minv, maxv);
				break;
			}

			case 2:
			{
				int gid = readActorInt(actor, type, 0);
				int v1  = readActorInt(actor, type, 1);
				int v2  = readActorInt(actor, type, 2);
				// Tests the level-wide counter gid instead of a value stored on the actor.
				flag = GameUtils.checkCondition(ObjectCounters.getCounter(gid), v1, v2);
				break;
			}

			case 3:
				flag = false;
				break;

			case 4:
			{
				int itemId = readActorInt(actor, type, 0);
				int minv = readActorInt(actor, type, 1);
				int maxv = readActorInt(actor, type, 2);
				// Tests how many of itemId the player's skillBook holds.
				flag = GameUtils.checkCondition(GameEngine.level.player.skillBook.getCounter(itemId), minv, maxv);
				break;
			}

			case 5:
			{
				readActorInt(actor, type, 0);
				int key = readActorInt(actor, type, 1);
				// The first argument is discarded. For example, key 3 becomes Canvas.KEY_NUM0 + 3,
				// while a key outside 0 to 9 passes on any new key press.
				if(key >= 0 && key <= 9)
				{
					// digit keys are matched by their character code
					key += Canvas.KEY_NUM0;
					flag = KeyState.isPressedOrNone(KeyState.keyToMask(key));
				}
				else
					flag = KeyState.hasNewPress();
				break;
			}

			case 6:
			{
				int otherId = readActorInt(actor, type, 0);
				int slot = readActorInt(actor, type, 1);
				int minv = readActorInt(actor, type, 2);
				int maxv = readActorInt(actor, type, 3);
				Entity other = GameEngine.level.getObject(otherId);
				// When no object has otherId, flag keeps its previous value of true, so the
				// condition passes. Stat range is checked as in case 1.
				if(other != null)
				{
					if(other.statValues == null || slot >= other.statValues.length)
						flag = false;
					else
						flag = GameUtils.checkCondition((short) other.statValues[slot], minv, maxv);
				}
				break;
			}

			case 7:
			{
				int otherId = readActorInt(actor, type, 0);
				int value = readActorInt(actor, type, 1);
				int axis = readActorInt(actor, type, 2);
				Entity other = GameEngine.level.getObject(otherId);
				// Axis 0 compares the other object's originX with value, and any other axis
				// compares originY. A missing object passes, as in case 6.
				if(other != null)
					if(axis == 0)
					{
						if(other.scriptState.originX == value)
							flag = true;
						else
							flag = false;
					} else
					if(other.scriptState.originY == value)
						flag = true;
					else
						flag = false;
				break;
			}

			case 8:
			{
				int firstId = readActorInt(actor, type, 0);
				readActorInt(actor, type, 1);
				int secondId = readActorInt(actor, type, 2);
				flag = compareActors(GameEngine.level.getObject(firstId), GameEngine.level.getObject(secondId));
				break;
			}

			case 9:
			{
				int byteId = readActorInt(actor, type, 0);
				int value = readActorInt(actor, type, 1);
				// Passes when the stored choice for byteId equals value exactly.
				if(TextTable.getInstance().getChoice(byteId) == value)
					flag = true;
				else
					flag = false;
				break;
			}

			// A type without a case reads no arguments and leaves the result unchanged.
			default:
				break;
			}
		}
		return flag;
	}

	/**
	 * Trigger zones test whether their bounds contain the player. Others use a Manhattan distance
	 * under 32, so an offset of (20, 10) counts as near and (20, 12) does not.
	 */
	private boolean isNearPlayer(Entity actor)
	{
		Entity player = GameEngine.level.player;
		if(actor.isTriggerZone())
			return actor.getBounds().containsPoint(player.getPosition());
		return actor.getPosition().minus(player.getPosition()).manhattanLength() < 32;
	}

	/**
	 * Runs commands until all commandCount have run (returns true) or one yields (returns false).
	 * Each readScriptInt advances currentScript.commandPos, so every argument of an opcode must be
	 * read in order, even unused ones, or the next opcode byte is misread.
	 */
	private boolean executeScript()
	{
		boolean flag = true;
		byte commands[] = currentScript.getCommands();
		// commandIndex is incremented before dispatch, so a command that yields counts as done and
		// the next run starts after it.
		while(commandIndex < commandCount)
		{
			commandIndex++;
			byte opcode = commands[currentScript.commandPos++];
			switch(opcode)
			{
			case 0:
			{
				int id = readScriptInt(opcode, 0);
				int state = readScriptInt(opcode, 1);
				readScriptInt(opcode, 2);
				readScriptInt(opcode, 3);
				Entity actor = GameEngine.level.getObject(id);
				// A state of -1 leaves the actor's state unchanged. Arguments 2 and 3 are read
				// only to stay aligned.
				if(actor != null && state != -1)
					actor.setState((short) state);
				continue;
			}

			case 1:
			{
				int id = readScriptInt(opcode, 0);
				int relative = readScriptInt(opcode, 1);
				int tileX = readScriptInt(opcode, 2);
				int tileY = readScriptInt(opcode, 3);
				int steps = readScriptInt(opcode, 4);
				int dir = readScriptInt(opcode, 5);
				// The script stores speed plus one. For example, a stored 3 gives speed 2.
				short speed = (short) (readScriptInt(opcode, 6) - 1);
				Entity actor = GameEngine.level.getObject(id);
				if(actor != null)
				{
					if(relative == 1)
					{
						// A relative move of zero steps only turns the actor and sets state 1. It
						// does not yield.
						if(steps == 0)
						{
							actor.setDirection((short) dir);
							actor.setFacing((short) dir);
							actor.setState((short) 1);
							continue;
						}
						// Converts the pixel position to a tile and offsets it by steps. For
						// example, with 16-pixel tiles, x 40 gives tile 2, and dir 1 with steps 3
						// gives tile 5.
						tileX = actor.getX() / GameEngine.level.tileMap.getTileWidth();
						tileY = actor.getRow() / GameEngine.level.tileMap.getTileHeight();
						switch(dir)
						{
						case 0:
							tileX -= steps;
							break;

						case 1:
							tileX += steps;
							break;

						case 2:
							tileY -= steps;
							break;

						case 3:
							tileY += steps;
							break;

						default:
							break;
						}
					}
					// Targets the tile's center. Tile 5 with 16-pixel tiles gives x = 80 + 8 = 88.
					int x = tileX * GameEngine.level.tileMap.getTileWidth() + (GameEngine.level.tileMap.getTileWidth() >> 1);
					int y = tileY * GameEngine.level.tileMap.getTileHeight() + (GameEngine.level.tileMap.getTileHeight() >> 1);
					actor.movement.reset(x, y, dir, speed, true);
				}
				// consecutive move commands start together; otherwise wait for the move
				if(commandIndex < commandCount && commands[currentScript.commandPos] == 1)
					continue;
				// A move that is not followed by another move yields, so the script resumes once
				// the actors have arrived.
				break;
			}

			case 2:
			{
				int stage = readScriptInt(opcode, 0);
				int tileX = readScriptInt(opcode, 1);
				int tileY = readScriptInt(opcode, 2);
				short dir = (short) readScriptInt(opcode, 3);
				short x = (short) (tileX * GameEngine.level.tileMap.getTileWidth() + (GameEngine.level.tileMap.getTileWidth() >> 1));
				short y = (short) (tileY * GameEngine.level.tileMap.getTileHeight() + (GameEngine.level.tileMap.getTileHeight() >> 1));
				// Within the current level the player is placed and the camera and view are
				// refreshed at once. Another stage is loaded through LoadingScene, and the script
				// yields.
				if(stage == GameEngine.level.levelNumber)
				{
					GameEngine.level.player.setPosition(x, y);
					GameEngine.level.player.setDirection(dir);
					GameEngine.level.player.setFacing(dir);
					Camera.getInstance().followTarget();
					GameEngine.level.tileMap.updateView(Camera.getInstance().position, true);
					continue;
				}
				LoadingScene.enterLevel(stage, x, y, dir);
				return false;
			}

			case 3:
			{
				int id = readScriptInt(opcode, 0);
				short tileX = (short) readScriptInt(opcode, 1);
				short tileY = (short) readScriptInt(opcode, 2);
				int dir = readScriptInt(opcode, 3);
				Entity actor = GameEngine.level.getObject(id);
				if(actor != null)
				{
					short x;
					short y;
					// Tile (-1, -1) keeps the actor where it is and only resets its state and
					// direction.
					if(tileX == -1 && tileY == -1)
					{
						x = (short) actor.getX();
						y = (short) actor.getRow();
					} else
					{
						x = (short) (GameEngine.level.tileMap.getTileWidth() * tileX + (GameEngine.level.tileMap.getTileWidth() >> 1));
						y = (short) (GameEngine.level.tileMap.getTileHeight() * tileY + (GameEngine.level.tileMap.getTileHeight() >> 1));
					}
					// The state is reset before the actor is moved. Visibility is then recomputed
					// and the draw list rebuilt so the actor appears at its new place this frame.
					actor.resetState();
					actor.setPosition(x, y);
					actor.setDirection((short) dir);
					actor.setFacing((short) dir);
					GameEngine.level.updateVisible();
					GameEngine.level.rebuildDrawList();
				}
				continue;
			}

			case 4:
			{
				int id = readScriptInt(opcode, 0);
				Entity actor = GameEngine.level.getObject(id);
				if(actor != null)
				{
					// Sets combat flag 24 on the actor and rebuilds the draw list so the change
					// shows.
					actor.getCombatState().setFlag(24);
					GameEngine.level.rebuildDrawList();
				}
				continue;
			}

			case 5:
			{
				int id = readScriptInt(opcode, 0);
				int anim = readScriptInt(opcode, 1);
				int mode = readScriptInt(opcode, 2);
				int repeat = readScriptInt(opcode, 3);
				int delay = readScriptInt(opcode, 4);
				Entity actor = GameEngine.level.getObject(id);
				if(actor != null)
				{
					MotionState cff = new MotionState();
					cff.entity = actor;
					cff.savedAnimation = actor.getAnimation();
					cff.playAnimation = anim;
					cff.count = repeat;
					cff.mode = mode;
					cff.delay = delay;
					// Appended to the motions queue, which update processes. A delay of 0 starts
					// the animation now; otherwise update starts it when the delay runs out.
					motions.insertElementAt(cff, motions.size());
					if(delay == 0)
						actor.setAnimation((short) anim);
					// As with moves, consecutive animation commands start together and the last
					// one yields. A missing actor is skipped without yielding.
					if(commandIndex < commandCount && commands[currentScript.commandPos] == 5)
						continue;
					break;
				}
				continue;
			}

			case 6:
				// The arguments are consumed only so that the next opcode byte is read at the
				// right position.
				readScriptInt(opcode, 0);
				readScriptInt(opcode, 1);
				readScriptInt(opcode, 2);
				readScriptInt(opcode, 3);
				continue;

			case 7:
			{
				readScriptInt(opcode, 0);
				short item = (short) readScriptInt(opcode, 1);
				int amount = readScriptInt(opcode, 2);
				// Adds amount to the player's skillBook counter for item. The first argument is
				// ignored.
				GameEngine.level.player.skillBook.addCounter(item, amount);
				continue;
			}

			case 8:
			{
				readScriptInt(opcode, 0);
				int item = readScriptInt(opcode, 1);
				int times = readScriptInt(opcode, 2);
				// Creates one record per repetition at the player's current level, so a count of
				// zero or less creates none.
				for(int n = 0; n < times; n++)
					GameEngine.level.player.skillBook.createRecord(item, GameEngine.level.player.level);
				continue;
			}

			case 9:
			{
				readScriptInt(opcode, 0);
				short item = (short) readScriptInt(opcode, 1);
				readScriptInt(opcode, 2);
				// Always removes exactly one of item; the third argument is read but not used.
				GameEngine.level.player.skillBook.addCounter(item, -1);
				continue;
			}

			case 10:
			{
				byte accept = (byte) readScriptInt(opcode, 0);
				readScriptInt(opcode, 1);
				byte align = (byte) readScriptInt(opcode, 2);
				short wait  = (short) (readScriptInt(opcode, 3) - 1);
				short textId = (short) readScriptInt(opcode, 4);
				String msg = TextTable.getInstance().getString((int) textId);
				// Mode 4 only queues the text and keeps running; any other mode opens an
				// DialogScene and yields. The wait value is stored plus one.
				if(accept == 4)
				{
					SceneBase.queueText(msg);
					continue;
				}
				MidletActivity activity = MidletActivity.instance;
				// The banner is hidden before the dialog scene replaces the ScriptScene.
				SDK.onHideBanner();
				SceneManager.getInstance().setScene(new DialogScene(accept, msg, align, wait));
				return false;
			}

			case 11:
				readScriptInt(opcode, 0);
				readScriptInt(opcode, 1);
				readScriptInt(opcode, 2);
				readScriptInt(opcode, 3);
				continue;

			case 12:
			{
				int tileX = readScriptInt(opcode, 0);
				int tileY = readScriptInt(opcode, 1);
				int tileMode = readScriptInt(opcode, 2);
				// Mode 2 writes cell value 0, and every other mode writes -1. The mode is also
				// passed to writeCell.
				int cell = -1;
				if(tileMode == 1)
					cell = -1;
				else
				if(tileMode == 2)
					cell = 0;
				byte cur = (byte) cell;
				GameEngine.level.tileMap.writeCell((byte) tileMode, tileX, tileY, cur);
				continue;
			}
			
			case 14:
				readScriptInt(opcode, 0);
				continue;

			case 15:
				readScriptInt(opcode, 0);
				readScriptInt(opcode, 1);
				readScriptInt(opcode, 2);
				continue;

			case 16:
			{
				int id = readScriptInt(opcode, 0);
				int code = readScriptInt(opcode, 1);
				int payload = readScriptInt(opcode, 2);
				// The first argument chooses a built-in action. Ids without a case change the
				// level counter with that id. A continue inside this switch continues the command
				// loop, so nothing falls through to opcode 18.
				switch(id)
				{
					case 1:
						SlideScreen.moveMode = (byte) payload;
						continue;

					case 2:
						Monster.showHpBar = payload == 1;
						continue;

					case 3:
						// Only a Slime owner opens its quest group, which yields. For any other
						// owner the command does nothing.
						if(currentScript.owner instanceof Slime)
						{
							((Slime) currentScript.owner).openQuestGroup();
							return false;
						}
						continue;

					case 4:
					{
						Quest q = QuestManager.getInstance().getQuestAt(payload);
						if(q != null)
						{
							// Type 0 quests are accepted in place. Other types open a TaskScene
							// and yield.
							if(q.type == 0)
							{
								QuestManager.getInstance().acceptIfAvailable(q);
								continue;
							}
							SceneManager.getInstance().setScene(new TaskScene(q));
							return false;
						}
						continue;
					}

					case 5:
					{
						Quest q = QuestManager.getInstance().getQuestAt(payload);
						QuestManager.getInstance().submitQuest(q);
						return false;
					}

					case 6:
						SceneBase.transitionFlag = true;
						SceneManager.getInstance().setScene(new LevelSelectScene());
						return false;

					case 8:
						SceneBase.transitionFlag = true;
						SceneManager.getInstance().setScene(new ResultScene());
						return false;

					case 9:
					{
						// Raises the highest reached level to the next one, except on level 61. It
						// then clears this level's cell in the purchase grid and writes the three
						// saves.
						if(GameEngine.level.levelNumber != 61)
							ProgressData.updateMaxLevel(GameEngine.level.levelNumber + 1);
						PurchaseMenu.deactivateBurstMode();
						int rowIdx = ProgressData.stageOf(GameEngine.level.levelNumber);
						int colIdx = ProgressData.slotOf(GameEngine.level.levelNumber);
						PurchaseMenu.clearedGrid[rowIdx][colIdx] = false;
						SaveManager.saveGame();
						SaveManager.saveLevel();
						SaveManager.saveFee();
						continue;
					}

					case 10:
					{
						SceneBase.transitionFlag = true;
						PauseMenuScene menu = new PauseMenuScene();
						MidletActivity activity = MidletActivity.instance;
						SDK.onHideBanner();
						SceneManager.getInstance().setScene(menu);
						// The page is selected after the menu has become the current scene.
						menu.showPage(payload);
						return false;
					}

					case 11:
						ProgressData.updateMaxLevel(payload);
						continue;

					case 13:
						SceneManager.getInstance().setScene(new MainMenuScene());
						return false;

					case 14:
						if(payload == 1)
						{
							GameEngine.level.player.enterAutoMode();
							continue;
						}
						if(payload == 0)
							GameEngine.level.player.exitAutoMode();
						continue;

					case 15:
						ResultScene.resetStats();
						continue;

					case 16:
						GameEngine.level.player.syncStatsToBase();
						continue;

					case 43:
						// Both branches yield. If purchases are unsupported, the stage given by
						// payload is started directly; otherwise counter 0x2c is set to 1.
						if(!PurchaseMenu.isSupported())
						{
							SceneBase.startStage(payload);
							return false;
						}
						ObjectCounters.setCounter(0x2c, (short) 1);
						return false;

					default:
					{
						// code 0 adds, code 1 sets, anything else adds a random amount
						short current = ObjectCounters.getCounter(id);
						// For example, with a current value of 5 and payload 3: code 0 stores 8,
						// code 1 stores 3, and any other code stores 5 plus a random amount drawn
						// from 3. Results are narrowed to short.
						if(code == 0)
							ObjectCounters.setCounter(id, (short)(payload + current));
						else if(code == 1)
							ObjectCounters.setCounter(id, (short)payload);
						else
							ObjectCounters.setCounter(id, (short)(GameUtils.randomInt(payload) + current));
						continue;
					}
				}
			}

			case 18:
			{
				short qty = (short) readScriptInt(opcode, 0);
				// Spawns qty of effect item 7 at the camera position offset by (200, 120).
				EffectManager.getInstance().addItem(7, qty, Camera.getInstance().position.plus(new Point(200, 120)));
				continue;
			}

			case 20:
			{
				int id = readScriptInt(opcode, 0);
				// The script stores the action plus one, and -1 is passed on when it stores 0.
				int action = readScriptInt(opcode, 1) - 1;
				Entity actor = GameEngine.level.getObject(id);
				if(actor != null)
					actor.setAction(action);
				continue;
			}

			case 21:
				readScriptInt(opcode, 0);
				readScriptInt(opcode, 1);
				readScriptInt(opcode, 2);
				continue;

			case 22:
			{
				int effect = readScriptInt(opcode, 0);
				int value = readScriptInt(opcode, 1);
				// Effects 0 and 1 set the vertical or horizontal vibration offset, effects 2 and 3
				// each pick one of two dialog phases by value, and effects 4 and 5 fade out or in.
				switch(effect)
				{
					case 0:
						EffectManager.getInstance().setVibrateOffset(0, value);
						continue;

					case 1:
						EffectManager.getInstance().setVibrateOffset(value, 0);
						continue;

					case 2:
						if(value == 1)
						{
							EffectManager.getInstance().setDialogPhase(4);
							continue;
						}
						EffectManager.getInstance().setDialogPhase(3);
						continue;

					case 3:
						if(value == 1)
						{
							EffectManager.getInstance().setDialogPhase(2);
							continue;
						}
						EffectManager.getInstance().setDialogPhase(1);
						continue;

					case 4:
						EffectManager.getInstance().fadeOut(value);
						continue;

					case 5:
						EffectManager.getInstance().fadeIn(value);
						continue;

					default:
						continue;
				}
			}

			case 23:
			{
				int tileX = readScriptInt(opcode, 0);
				int tileY = readScriptInt(opcode, 1);
				int mode = readScriptInt(opcode, 2);
				// Opens a SlideScreen centered on the given tile and yields until that scene hands
				// control back.
				SlideScreen slide = new SlideScreen(tileX * GameEngine.level.tileMap.getTileWidth() + (GameEngine.level.tileMap.getTileWidth() >> 1), tileY * GameEngine.level.tileMap.getTileHeight() + (GameEngine.level.tileMap.getTileHeight() >> 1), mode);
				SceneManager.getInstance().setScene(slide);
				return false;
			}

			case 24:
			{
				int id = readScriptInt(opcode, 0);
				Entity target = GameEngine.level.getObject(id);
				// Keeps the camera's current scroll directions while switching its target to the
				// object with this id.
				Camera.getInstance().setTarget(target, Camera.getInstance().scrollDirections.getFlags());
				continue;
			}

			case 25:
			{
				int id = readScriptInt(opcode, 0);
				int mode = readScriptInt(opcode, 1);
				Entity target = GameEngine.level.getObject(id);
				// If no object has this id, the command is skipped without yielding.
				if(target == null)
					continue;
				SlideScreen slide = new SlideScreen(target.getX(), target.getRow(), mode);
				SceneManager.getInstance().setScene(slide);
				return false;
			}

			case 26:
				// Yields. update counts waitTicks down to zero before executeScript runs the next
				// command.
				waitTicks = readScriptInt(opcode, 0);
				return false;
				
			case 27:
				readScriptInt(opcode, 0);
				continue;

			case 28:
			{
				// With a count of 0 no ids are read, and only the draw list is rebuilt.
				int remaining = readScriptInt(opcode, 0);
				while(remaining > 0)
				{
					remaining--;
					// The ids follow inline as 2-byte unsigned values after the count, so commandPos is
					// advanced by hand.
					int id = GameUtils.readUnsignedInt(commands, currentScript.commandPos, 2);
					Entity actor = GameEngine.level.getObject(id);
					if(actor != null)
						actor.getCombatState().setFlag(24);
					currentScript.commandPos += 2;
				}
				GameEngine.level.rebuildDrawList();
				continue;
			}

			case 29:
			{
				int remaining = readScriptInt(opcode, 0);
				while(remaining > 0)
				{
					remaining--;
					// Each entry is read with opcode 3's argument layout, so the bytes match a
					// single placement command. The draw list is rebuilt once, after all entries.
					int id = readScriptInt(3, 0);
					int tileX = readScriptInt(3, 1);
					int tileY = readScriptInt(3, 2);
					int dir = readScriptInt(3, 3);
					Entity actor = GameEngine.level.getObject(id);
					if(actor != null)
					{
						int x;
						int y;
						if(tileX == -1 && tileY == -1)
						{
							x = actor.getX();
							y = actor.getRow();
						} else
						{
							x = tileX * GameEngine.level.tileMap.getTileWidth() + (GameEngine.level.tileMap.getTileWidth() >> 1);
							y = tileY * GameEngine.level.tileMap.getTileHeight() + (GameEngine.level.tileMap.getTileHeight() >> 1);
						}
						actor.resetState();
						actor.setPosition((short) x, (short) y);
						actor.setDirection((short) dir);
						actor.setFacing((short) dir);
					}
				}
				GameEngine.level.rebuildDrawList();
				continue;
			}

			case 30:
				// A positive value yields for one tick. Because the command already counts as
				// done, the next run carries on after it.
				if(readScriptInt(opcode, 0) > 0)
					return false;
				continue;
				
			case 31:
			{
				short level = (short) readScriptInt(opcode, 0);
				short index = (short) readScriptInt(opcode, 1);
				// A negative level skips enterStage, but a StageScene is opened either way.
				if(level >= 0)
					StageScene.enterStage(level, index);
				SceneManager.getInstance().setScene(new StageScene());
				return false;
			}

			case 32:
				readScriptInt(opcode, 0);
				readScriptInt(opcode, 1);
				continue;

			case 33:
			{
				byte option = (byte) readScriptInt(opcode, 0);
				// Opens the dialog in options mode with the given option and yields.
				DialogScene dialog = new DialogScene(DialogScene.MODE_OPTIONS, option);
				SceneManager.getInstance().setScene(dialog);
				return false;
			}

			case 34:
			{
				int category = readScriptInt(opcode, 0);
				// Sets the transition flag and opens a shop of the given category, as the
				// level-select and result actions do.
				SceneBase.transitionFlag = true;
				SceneManager.getInstance().setScene(new ShopScene(category));
				return false;
			}

			default:
				// An opcode without a case reads no arguments and the loop moves on.
				continue;
			}
			// a command that must finish first stops this tick's run
			flag = false;
			break;
		}
		return flag;
	}

	/**
	 * Scans the layer's triggers from the stored resume index (resumeIndex) and starts the first one
	 * whose trigger test and conditions pass. At most one script starts per call.
	 */
	public void runActorScript(Entity actor)
	{
		// Kept so it can be restored if no trigger fires during this scan.
		int savedIndex = actor.scriptState.triggerIndex;
		byte triggers[][] = scripts.triggersOf(actor.getLayer());
		// The scan starts at resumeIndex, so triggers before it are skipped until a scan fires
		// nothing and resets it to 0.
		for(int j = actor.scriptState.resumeIndex; j < triggers.length; j++)
		{
			actor.scriptState.triggerIndex = j;
			// The first byte is the trigger kind. Kind 0 fires near the player, 1 needs key mask
			// 0x40000 plus nearness, 2 needs player flag 0x4000, 3 consumes the actor's own flag
			// 0x4000, 5 fires away from the player, and other kinds go straight to the conditions.
			switch(triggers[j][0])
			{
			case 0:
				if(!isNearPlayer(actor))
					continue;
				break;

			case 1:
				if(KeyState.isPressedOrNone(0x40000) && isNearPlayer(actor))
					break;
				continue;

			case 2:
				if(!GameEngine.level.player.getCombatState().testFlag(0x4000))
					continue;
				break;

			case 3:
				if(actor.getCombatState().testFlag(0x4000))
				{
					// The flag is cleared as soon as it is seen, before the conditions are
					// checked, so it is used up even if they fail.
					actor.getCombatState().clearFlag(0x4000);
					break;
				}
				continue;

			case 5:
				if(isNearPlayer(actor))
					continue;
				break;

			default:
				break;
			}
			// Condition parsing starts at offset 1 of the trigger, and checkConditions advances
			// conditionPos from there.
			actor.scriptState.conditionPos = 1;
			if(checkConditions(actor))
			{
				// Wraps around. With 3 triggers, firing trigger 2 makes the next scan start at
				// trigger 0.
				actor.scriptState.resumeIndex = (short)((j + 1) % triggers.length);
				actor.scriptState.dirty = true;
				actor.scriptState.triggerIndex = j;
				startScript(actor.scriptState);
				return;
			}
		}

		// Nothing fired: triggerIndex is restored and the next scan starts from trigger 0.
		actor.scriptState.triggerIndex = savedIndex;
		actor.scriptState.resumeIndex = 0;
	}

	/**
	 * The first byte of the commands is the command count, and commands start right after
	 * it. The current scene is saved so update() can restore it when the script completes.
	 */
	public void startScript(ScriptState state)
	{
		currentScript = state;
		commandIndex = 0;
		currentScript.commandPos = 0;
		// Reads the count byte and moves commandPos past it, to the first opcode.
		commandCount = state.getCommands()[currentScript.commandPos++];
		savedScreen = SceneManager.getInstance().current();
		ScriptScene scene = new ScriptScene();
		// The ScriptScene becomes current; update later checks for it before restoring
		// savedScreen.
		SceneManager.getInstance().setScene(scene);
	}

	public void setScripts(ObjectCounters levelScripts)
	{
		scripts = levelScripts;
		// Installing a new level's scripts also resets depth to zero.
		depth = 0;
	}
	
	public ObjectCounters getScripts()
	{
		return scripts;
	}

	public void update()
	{
        // While any navigator is active, only the world, animations, camera and draw list are
        // updated, and the script waits.
        if(Navigator.activeCount > 0)
        {
            GameEngine.level.updateVisible();
            GameEngine.level.updateAnimations();
            Camera.getInstance().followTarget();
            GameEngine.level.tileMap.updateView(Camera.getInstance().position, false);
            GameEngine.level.rebuildDrawList();
            return;
        }
        if(motions.size() > 0)
        {
            // The loop walks backwards so that removeElementAt(i) does not shift entries that have
            // not been visited yet.
            for(int i = motions.size(); --i >= 0;)
            {
                MotionState motion = (MotionState)motions.elementAt(i);
                if(motion.delay > 0)
                {
                    // A delayed motion only counts down. When it reaches 0 its animation starts,
                    // and its stop count is only checked from the next tick.
                    motion.delay--;
                    if(motion.delay == 0)
                        motion.entity.setAnimation((short) motion.playAnimation);
                    continue;
                }
                // A motion waits while its entity is still moving. For example, a count of 2 ends
                // at the entity's second stop.
                if(!motion.entity.isStopped())
                    continue;
                // A motion ends only once the entity has stopped count times; mode 0 restores the
                // animation saved when it was queued, any other mode holds the entity on its last
                // frame.
                motion.count--;
                if(motion.count > 0)
                    continue;
                if(motion.mode == 0)
                    motion.entity.setAnimation(motion.savedAnimation);
                else
                    motion.entity.skipToLastFrame(true);
                motions.removeElementAt(i);
            }
            // pending motions hold the script back for this tick
            return;
        }
        // Commands run only once the wait has expired; otherwise this tick just decrements
        // waitTicks.
        if(waitTicks <= 0)
        {
            // The saved screen is restored only when every command has run and the ScriptScene is
            // still current; if a command switched to another scene, that scene stays.
            if(executeScript() && SceneManager.getInstance().current() instanceof ScriptScene)
            {
                // Marks the finished script as no longer dirty and clears it before the scene
                // saved by startScript is restored.
                if(currentScript != null)
                {
                    currentScript.dirty = false;
                    currentScript = null;
                }
                SceneManager.getInstance().setScene(savedScreen);
            }
        } else
        {
            if(waitTicks > 0)
                waitTicks--;
        }
	}
}
