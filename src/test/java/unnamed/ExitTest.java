package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

import TalmeDor.TalmeDor;

public class ExitTest
{
	@Test
	public void exitSavesTheSettingsAndTheNextStartRestoresThem() throws Exception
	{
		PlayerScreen screen = start();
		choose(screen, "Дисплей", "Скины", "Зелёный");
		choose(screen, "Дисплей", "Вкл. подсветку");
		choose(screen, "Дисплей", "Регулир. яркости", "Светлее");
		choose(screen, "Контроль", "Режим воспроизв.", "Тасование");

		choose(screen, "Выйти");
		assertNull(TalmeDor.instance);

		// what the next start builds: its player screen reads the saved settings
		PlayerScreen next = new PlayerScreen();
		assertEquals("/res/green", next.skinPath);
		assertEquals("green", PlayerScreen.layout.skinId);
		assertTrue(next.lightOn);
		assertEquals(70, next.lightTimeout);
		assertEquals(4, next.player.repeatMode);
		assertEquals(50, next.player.volume);
	}
}
