/*
 * Drives the started MIDlet through its keys and menus, and checks what its screens show and set.
 * The @Before method gives each test a fresh player screen from start(). The tests then act
 * through Phone's static helpers: choose picks menu items by their labels, and tap and hold press
 * keys. Results are read from the screen's fields, PlayerScreen's static layout, painted pixels,
 * and DeviceControl.level, which the stub sets to the last backlight level given.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import TalmeDor.TalmeDor;

/** Start, skins, help, keypad lock and backlight, through the started MIDlet */
public class ScreenTest
{
	PlayerScreen screen;

	@Before
	public void startPhone() throws Exception
	{
		screen = start();
	}

	@Test
	public void startShowsThePlayerScreenInTheBlueSkin() throws Exception
	{
		// The layout is static, so it reflects whichever skin was loaded last.
		assertEquals("blue", PlayerScreen.layout.skinId);
		assertEquals(176, PlayerScreen.layout.width);
		assertEquals(0x14325A, pixel(paint(screen), 100, 150));
		assertEquals(0xA0C8F0, pixel(paint(screen), PlayerScreen.layout.timerX + 1, PlayerScreen.layout.timerY + 1)); // a later paint draws the time too
	}

	@Test
	public void skinMenuSwitchesToTheSecondSkinAndBack() throws Exception
	{
		choose(screen, "Дисплей", "Скины");
		assertEquals(2, screen.dialog.currentMenu().length); // the list's blank last line is no skin
		paint(screen);
		choose(screen, "Дисплей", "Скины", "Зелёный");
		assertEquals("green", PlayerScreen.layout.skinId);
		assertEquals("/res/green", screen.skinPath);
		assertNull(screen.dialog);
		// The background pixel at 100,150 tells the skins apart: green here, blue 0x14325A above.
		assertEquals(0x1E4A28, pixel(paint(screen), 100, 150));

		choose(screen, "Дисплей", "Скины", "Синий");
		assertEquals("blue", PlayerScreen.layout.skinId);
		assertEquals(0x14325A, pixel(paint(screen), 100, 150));
	}

	@Test
	public void helpShowsTheTextScrollsRotatesAndCloses() throws Exception
	{
		choose(screen, "Помощь");
		final TextCanvas help = TalmeDor.textCanvas;
		shows(help);
		// The help text fills in over time, so this waits until it runs past one page; otherwise
		// the scroll checks below would have nothing to scroll.
		waitFor(new Condition() { public boolean holds() { return help.items.size() > help.pageRows; } });
		assertTrue(help.items.elementAt(0).toString().startsWith("TalmeDor"));

		// One DOWN press scrolls by a whole page.
		tap(help, DOWN);
		assertEquals(help.pageRows, help.scrollOffset);
		tap(help, Canvas.KEY_NUM4); // 2, 4, 6, 8 are up, left, right, down
		assertEquals(0, help.scrollOffset);
		tap(help, Canvas.KEY_NUM8);
		assertEquals(help.pageRows, help.scrollOffset);
		hold(help, RIGHT);
		assertEquals(2, help.mode);
		// In mode 2 the text is laid out across the screen's height, so it is turned sideways.
		assertEquals(PlayerScreen.layout.height, help.width);
		paint(help);

		tap(help, RIGHT_SOFT);
		shows(screen);
		assertNull(TalmeDor.textCanvas);
	}

	@Test
	public void keypadLockRefusesKeysUntilHashIsHeldAgain() throws Exception
	{
		// Holding # toggles the lock; while locked the left soft key opens no menu and only shows
		// the message.
		hold(screen, Canvas.KEY_POUND);
		assertTrue(screen.locked);
		tap(screen, LEFT_SOFT);
		assertNull(screen.dialog);
		assertEquals("Блокировано. Удерж. #", screen.message);

		hold(screen, Canvas.KEY_POUND);
		assertFalse(screen.locked);
		choose(screen, "Дисплей", "Блок. клавиатуры");
		assertTrue(screen.locked);
		hold(screen, Canvas.KEY_POUND);
		assertFalse(screen.locked);
	}

	@Test
	public void backlightTurnsOnAndOffAndChangesBrightness() throws Exception
	{
		// lightTimeout is the value passed to the backlight as its level.
		int timeout = screen.lightTimeout;
		hold(screen, Canvas.KEY_STAR);
		assertTrue(screen.lightOn);
		assertEquals(timeout, DeviceControl.level);

		choose(screen, "Дисплей", "Регулир. яркости", "Темнее");
		// Each "Темнее" lowers it by 10.
		assertEquals(timeout - 10, screen.lightTimeout);
		assertEquals(timeout - 10, DeviceControl.level);
		// The brightness menu is still open, so UP then SELECT picks the item above and restores
		// the level.
		tap(screen, UP);
		tap(screen, SELECT);
		assertEquals(timeout, DeviceControl.level);

		tap(screen, RIGHT_SOFT);
		choose(screen, "Дисплей", "Откл. подсветку");
		assertFalse(screen.lightOn);
		// Turning the light off sets the level to 0.
		assertEquals(0, DeviceControl.level);
	}
}
