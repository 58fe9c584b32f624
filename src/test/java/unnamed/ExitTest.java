package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TalmeDor.TalmeDor;

/** Выйти ends the MIDlet in this JVM, so the exit test runs last (by name) */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest
{
	@Test
	public void exitSavesTheSettingsAndTheNextStartRestoresThem() throws Exception
	{
		file("c/Exit/1.mp3", mp3(null, null, 30));
		file("c/Exit/2.mp3", mp3(null, null, 30));
		list("Exit", "c/Exit", "1.mp3", "2.mp3");
		list("Other", "c/Exit");
		PlayerScreen screen = start();
		choose(screen, "Плейлист", "Загрузить", "Exit");
		// DOWN and SELECT play the second item, index 1, which the next start restores.
		tap(screen, DOWN);
		tap(screen, SELECT);
		// One # raises the volume a step; the next start expects 60.
		tap(screen, Canvas.KEY_POUND);
		choose(screen, "Дисплей", "Скины", "Зелёный");
		choose(screen, "Дисплей", "Вкл. подсветку");
		choose(screen, "Дисплей", "Регулир. яркости", "Светлее");
		choose(screen, "Контроль", "Режим воспроизв.", "Тасование");

		// Выйти saves the settings, ends the MIDlet and clears the instance.
		choose(screen, "Выйти");
		assertNull(TalmeDor.instance);

		// what the next start builds: its player screen reads the saved settings
		PlayerScreen next = new PlayerScreen();
		assertEquals("Exit", next.albums[next.albumIndex].name);
		assertEquals(1, next.playingIndex);
		assertEquals(60, next.player.volume);
		assertEquals("/res/green", next.skinPath);
		assertEquals("green", PlayerScreen.layout.skinId);
		assertTrue(next.lightOn);
		assertEquals(70, next.lightTimeout);
		// Тасование is saved as repeat mode 4.
		assertEquals(4, next.player.repeatMode);
	}

	@Test
	public void aSavedTrackPastTheEndOfItsListStartsAtTheFirst() throws Exception
	{
		for (String name : new String[] { "1.mp3", "2.mp3", "3.mp3" })
			file("c/Short/" + name, mp3(null, null, 30));
		PlayerScreen screen = load("Short", "c/Short", "1.mp3", "2.mp3", "3.mp3");
		// UP from the first item wraps to the last, index 2.
		tap(screen, UP);
		tap(screen, SELECT);
		assertEquals(2, screen.playingIndex);

		// the list loses the two items before the playing one
		PlaylistScreen lists = PlaylistTest.manager("Short");
		tap(lists, SELECT);
		// Two deletes at the top leave only 3.mp3.
		choose(lists, "Удалить");
		choose(lists, "Удалить");
		tap(lists, RIGHT_SOFT);
		PlaylistTest.back(lists);
		TalmeDor.instance.destroyApp(true); // as the phone ends the MIDlet; Выйти calls it too

		PlayerScreen next = new PlayerScreen();
		// The saved index 2 is past the end of the one-item list, so playback starts at 0.
		assertEquals(0, next.playingIndex);
		assertEquals("3.mp3", next.tracks[next.playingIndex].fileName);
	}
}
