/*
 * Checks the hero's controls without the game loop. ComboSet turns KeyState's keys into command
 * codes whose high byte is the command and low byte its argument. DirectionPad maps touch points
 * to key codes and holds or releases them in KeyState. Each combo step presses a key, advances
 * KeyState with update and then polls nextCommand, so press, update and poll must come in that
 * order.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravovex.host.HostTestCase;
import com.dravovex.host.Launcher;

import engine.input.KeyState;
import engine.input.combo.ComboSet;
import engine.input.combo.KeyCombo;
import engine.session.DirectionPad;

import org.junit.Before;
import org.junit.Test;

/** The hero's controls: the key combos of /res/orders.bin and the direction pad's touch areas. */
public class ControlsTest extends HostTestCase {
    @Before
    public void deviceWithoutTheGameLoop() {
        Launcher.start("example.ExampleMidlet");
        // KeyState is static, so it is cleared before each test.
        KeyState.reset();
    }

    private static int press(ComboSet orders, int key) {
        KeyState.pressKey(key);
        KeyState.update();
        return orders.nextCommand();
    }

    private static void releaseAll(ComboSet orders) {
        KeyState.releaseAll();
        KeyState.update();
        // Polling after the release lets the combo set see the keys go up before the next press.
        orders.nextCommand();
    }

    @Test
    public void ordersGiveMovesWhileHeldThenDashAttackAndSkills() {
        ComboSet orders = new ComboSet("/res/orders.bin");
        assertEquals("RIGHT moves right", 0x0101, press(orders, -4));
        // A further update with the key still down keeps giving the move command.
        KeyState.update();
        assertEquals("while it is held", 0x0101, orders.nextCommand());
        releaseAll(orders);
        // A second RIGHT soon after the first release gives dash 0x0201 instead of a move.
        assertEquals("RIGHT again soon dashes", 0x0201, press(orders, -4));
        releaseAll(orders);
        assertEquals("FIRE attacks", 0x0300, press(orders, -5));
        releaseAll(orders);
        // The first two presses of the combo give commands the test ignores; only FIRE completes
        // it with 0x0400.
        press(orders, -2);
        press(orders, -4);
        assertEquals("DOWN RIGHT FIRE casts lane 0", 0x0400, press(orders, -5));
        releaseAll(orders);
        assertEquals("key 9 casts lane 3", 0x0403, press(orders, 57));
        releaseAll(orders);
        // A one-step combo whose argument byte 0x80 is negative as a Java byte.
        ComboSet high = new ComboSet(new KeyCombo[] {new KeyCombo(new int[] {0x40000}, false, (byte) 4, (byte) 1, (byte) 0x80)});
        // 0x0480 shows the argument is not sign-extended over the command byte when the code is
        // built.
        assertEquals("a low byte from 0x80 keeps the high byte", 0x0480, press(high, -5));
        releaseAll(high);
    }

    @Test
    public void padArrowsAnswerWhereTheyAreDrawnAndStopWhenLetGo() {
        DirectionPad pad = DirectionPad.getInstance();
        // The middles of the 22 px arrows and of the ATK button as draw places them.
        assertEquals(50, pad.hitTestArc(35, 192, false));
        assertEquals(56, pad.hitTestArc(36, 219, false));
        assertEquals(-3, pad.hitTestArc(22, 206, false));
        assertEquals(-4, pad.hitTestArc(49, 205, false));
        assertEquals(-5, pad.hitTest(367, 152, false));
        pad.enable();
        pad.onTouch(49, 205);
        KeyState.update();
        // Touching the arrow that tests as -4 holds state 8 until the touch ends.
        assertTrue(KeyState.isHeld(8));
        pad.onTouchEnd(49, 205);
        KeyState.update();
        assertFalse(KeyState.isHeld(8));
        pad.onTouch(367, 152);
        // Touching ATK sets activeKey to -5, and it stays set after the touch.
        assertEquals("ATK stays pressed", -5, DirectionPad.activeKey);
        pad.hitTestArc(200, 50, false);
        // A hit test outside the pad must not clear the active key.
        assertEquals("a test off the pad lets nothing go", -5, DirectionPad.activeKey);
        // Clears the held keys so the next test starts with nothing pressed.
        KeyState.releaseAll();
        pad.onTouchEnd(367, 152);
    }
}
