/*
 * Drives the player screen by key taps and menu choices, and checks AudioPlayer's state, title,
 * volume and repeat mode together with the MMAPI Player it holds. playing() waits until the
 * player's state is 2 on the given index; in these tests state 2 is seen while a track plays and 1
 * while it is paused or stopped. Each test makes its own list and files, but the MIDlet and its
 * settings, such as the play mode, carry over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import TalmeDor.TalmeDor;

/** Playback through the player screen, AudioPlayer and the media player stand-in */
public class PlaybackTest
{
	/**
	 * MMAPI media time is in microseconds; dividing by 1000 gives milliseconds.
	 */
	static long mediaMillis(PlayerScreen screen)
	{
		return screen.player.player.getMediaTime() / 1000;
	}

	/**
	 * Both conditions are needed, since a track change can show state 2 while playingIndex still
	 * holds the previous track.
	 */
	static Player playing(final PlayerScreen screen, final int index) throws Exception
	{
		waitFor(new Condition() { public boolean holds() { return screen.player.state == 2 && screen.playingIndex == index; } });
		return screen.player.player;
	}

	/** Makes a list of one silent MP3 of the given length, loads it and plays it */
	static PlayerScreen playTrack(String list, double seconds) throws Exception
	{
		file("c/" + list + "/a.mp3", mp3(null, null, seconds));
		PlayerScreen screen = load(list, "c/" + list, "a.mp3");
		tap(screen, SELECT);
		playing(screen, 0);
		return screen;
	}

	@Test
	public void selectPlaysPausesAndResumesWithTitleTimeAndGauge() throws Exception
	{
		// The ID3 frames give a title of "Song - Band". The MIDI file has no tag, so its title is
		// its file name without the extension.
		file("c/Pause/a.mp3", mp3("Song", "Band", 3));
		file("c/Pause/b.mid", midi(1));
		final PlayerScreen screen = load("Pause", "c/Pause", "a.mp3", "b.mid");
		tap(screen, SELECT);
		playing(screen, 0);
		assertEquals("Song - Band", screen.player.title);
		waitFor(new Condition() { public boolean holds() { return screen.player.seconds >= 1; } });
		// After a second of a three-second track the gauge's first inner pixel has the filled
		// colour.
		assertEquals(0xF0C040, pixel(paint(screen), PlayerScreen.layout.gaugeX + 1, PlayerScreen.layout.gaugeY + 1));

		tap(screen, SELECT);
		assertEquals(1, screen.player.state);
		// Pausing must hold the media time: it does not move over 300 ms, and resuming continues
		// within half a second of it.
		long paused = mediaMillis(screen);
		Thread.sleep(300);
		assertEquals(paused, mediaMillis(screen));
		tap(screen, SELECT);
		assertEquals(2, screen.player.state);
		assertTrue(Math.abs(mediaMillis(screen) - paused) < 500);

		Player first = screen.player.player;
		tap(screen, DOWN);
		tap(screen, SELECT);
		playing(screen, 1);
		// Starting another track closes the previous Player, not just stops it.
		assertEquals(Player.CLOSED, first.getState());
		assertEquals("b", screen.player.title);
		assertEquals(1000, screen.player.durationMillis);
	}

	@Test
	public void leftAndRightSeekFiveSeconds() throws Exception
	{
		PlayerScreen screen = playTrack("Seek", 20);
		// Each seek moves five seconds from the current position, within 300 ms, and playback goes
		// on afterwards.
		tap(screen, RIGHT);
		assertEquals(5000, mediaMillis(screen), 300);
		tap(screen, RIGHT);
		assertEquals(10000, mediaMillis(screen), 300);
		tap(screen, LEFT);
		assertEquals(5000, mediaMillis(screen), 300);
		assertEquals(2, screen.player.state);
	}

	@Test
	public void holdingLeftOrRightAndTheMenuGoToThePreviousAndNextTrack() throws Exception
	{
		for (String name : new String[] { "1.mp3", "2.mp3", "3.mp3" })
			file("c/Skip/" + name, mp3(null, null, 5));
		PlayerScreen screen = load("Skip", "c/Skip", "1.mp3", "2.mp3", "3.mp3");
		// A mode that doesn't go on by itself, so only the keys and the menu change tracks here.
		choose(screen, "Контроль", "Режим воспроизв.", "Один раз");
		tap(screen, SELECT);
		playing(screen, 0);
		hold(screen, RIGHT);
		playing(screen, 1);
		// The selection follows the playing track.
		assertEquals(1, screen.selectedIndex);
		// Two steps back from track 1 pass track 0 and wrap to the last track, 2; the menu's next
		// and previous wrap the same way between 2 and 0.
		hold(screen, LEFT);
		hold(screen, LEFT);
		playing(screen, 2);
		choose(screen, "Контроль", "Следующая");
		playing(screen, 0);
		choose(screen, "Контроль", "Предедущая");
		playing(screen, 2);
		choose(screen, "Контроль", "Пауза");
		assertEquals(1, screen.player.state);
		choose(screen, "Контроль", "Проиграть");
		playing(screen, 2);
	}

	@Test
	public void eachPlayModeDoesItsRuleAtTheEndOfATrack() throws Exception
	{
		for (String name : new String[] { "1.mp3", "2.mp3", "3.mp3" })
			file("c/Modes/" + name, mp3(null, null, 0.8));
		final PlayerScreen screen = load("Modes", "c/Modes", "1.mp3", "2.mp3", "3.mp3");

		choose(screen, "Контроль", "Режим воспроизв.", "Один раз");
		tap(screen, SELECT);
		Player first = playing(screen, 0);
		// In "Один раз" the track ends in state 1. Three hundred ms later it is still stopped, on
		// the same Player, so no other track has started.
		waitFor(new Condition() { public boolean holds() { return screen.player.state == 1; } });
		Thread.sleep(300);
		assertEquals(1, screen.player.state);
		assertSame(first, screen.player.player);

		// Holding 3 sets repeat mode 1. Over 1.2 s, longer than the track, index 0 plays again on
		// the same Player object.
		hold(screen, Canvas.KEY_NUM3);
		assertEquals(1, screen.player.repeatMode);
		tap(screen, SELECT);
		playing(screen, 0);
		Thread.sleep(1200);
		assertSame(first, playing(screen, 0));

		// "По очереди" goes from track 1 to track 2 and then stops, leaving playingIndex on the
		// last track.
		choose(screen, "Контроль", "Режим воспроизв.", "По очереди");
		tap(screen, DOWN);
		tap(screen, SELECT);
		playing(screen, 1);
		playing(screen, 2);
		waitFor(new Condition() { public boolean holds() { return screen.player.state == 1; } });
		assertEquals(2, screen.playingIndex);

		// "По кругу" wraps from the last track back to track 0.
		choose(screen, "Контроль", "Режим воспроизв.", "По кругу");
		tap(screen, SELECT);
		playing(screen, 2);
		playing(screen, 0);

		choose(screen, "Контроль", "Режим воспроизв.", "Тасование");
		Player before = screen.player.player;
		// Choosing "Тасование" leads, when the current track ends, to a new Player on some track;
		// which one is not checked, only that the selection follows it.
		waitFor(new Condition() { public boolean holds() { return screen.player.player != before && screen.player.state == 2; } });
		assertEquals(screen.playingIndex, screen.selectedIndex);
	}

	@Test
	public void zeroAndHashChangeTheVolumeAndStarMutes() throws Exception
	{
		file("c/Vol/a.mp3", mp3(null, null, 5));
		PlayerScreen screen = load("Vol", "c/Vol", "a.mp3");
		// The volume changes before any Player exists, and the Player made by SELECT starts at
		// that level.
		tap(screen, Canvas.KEY_NUM0); // loaded, not yet played
		assertEquals(40, screen.player.volume);
		tap(screen, SELECT);
		VolumeControl control = (VolumeControl) playing(screen, 0).getControl("VolumeControl");
		assertEquals(40, control.getLevel());
		// Seven steps of 10 from 40 would give 110; the volume stops at 100, and "Уменьшить" then
		// gives 90.
		for (int i = 0; i < 7; i++)
			tap(screen, Canvas.KEY_POUND);
		assertEquals(100, screen.player.volume);
		choose(screen, "Контроль", "Регул. громкости", "Уменьшить");
		assertEquals(90, control.getLevel());

		// Star mutes both the player's flag and the Player's VolumeControl.
		tap(screen, Canvas.KEY_STAR);
		assertTrue(screen.player.muted);
		assertTrue(control.isMuted());
		tap(screen, RIGHT_SOFT);
		choose(screen, "Контроль", "Регул. громкости", "Вкл. звук");
		assertFalse(control.isMuted());
	}

	@Test
	public void holdingOneShowsTheInfoOverlay() throws Exception
	{
		final PlayerScreen screen = playTrack("Info", 5);
		waitFor(new Condition() { public boolean holds() { return screen.message == null; } });
		// Only the press, not a tap: the overlay stays while 1 is held and goes on its release.
		call(screen, "keyPressed", Canvas.KEY_NUM1);
		// the phone's own repaint may be drawing the overlay, which turns "sysTime" into the text for a moment
		Condition shown = new Condition() { public boolean holds() { return "sysTime".equals(screen.message); } };
		waitFor(shown);
		// While shown, the overlay covers the screen's centre in white.
		int centre = pixel(paint(screen), PlayerScreen.layout.width / 2, PlayerScreen.layout.height / 2);
		assertEquals(0xFFFFFF, centre);
		waitFor(shown);
		call(screen, "keyReleased", Canvas.KEY_NUM1);
		waitFor(new Condition() { public boolean holds() { return screen.message == null; } });
	}

	@Test
	public void thePhonePausesAndResumesPlayback() throws Exception
	{
		PlayerScreen screen = playTrack("Host", 5);
		// pauseApp stops playback but keeps the Player PREFETCHED, so startApp restarts the same
		// Player.
		TalmeDor.instance.pauseApp();
		assertEquals(1, screen.player.state);
		assertEquals(Player.PREFETCHED, screen.player.player.getState());
		TalmeDor.instance.startApp();
		playing(screen, 0);
		assertEquals(Player.STARTED, screen.player.player.getState());
	}

	@Test
	public void aRemovedFileIsReportedAndTheNextTrackPlays() throws Exception
	{
		file("c/Gone/a.mp3", mp3(null, null, 5));
		// Made and then deleted: the folder exists but the file does not.
		file("c/Gone/gone.mp3", mp3(null, null, 5)).delete();
		PlayerScreen screen = load("Gone", "c/Gone", "gone.mp3", "a.mp3");
		// Loading tries the first item, reports that it can't open it, counts it as played and
		// moves on to the next item, which plays.
		assertEquals("Отказ доступа к файлам", screen.message);
		assertTrue(screen.playedTracks.contains(new Integer(0)));
		playing(screen, 1);
	}

	@Test
	public void aListWhoseFilesCantBeOpenedIsReportedAndNotLoopedThrough() throws Exception
	{
		// With every item missing, "По кругу" could go round forever; instead each item is marked
		// played and the player stops in state 1.
		choose(start(), "Контроль", "Режим воспроизв.", "По кругу");
		final PlayerScreen screen = load("Lost", "c/Lost", "gone1.mp3", "gone2.mp3");
		assertEquals("Отказ доступа к файлам", screen.message);
		assertTrue(screen.playedTracks.contains(new Integer(1)));
		assertEquals(1, screen.player.state);

		// A one-byte file opens but can't be played, which gives a different message.
		file("c/Lost/bad.mp3", new byte[1]);
		// Waits for the previous message to clear, so that the check below sees the new one.
		waitFor(new Condition() { public boolean holds() { return screen.message == null; } });
		load("Bad", "c/Lost", "bad.mp3");
		assertEquals("Файл не поддерживается", screen.message);
	}

	@Test
	public void anEmptyListIsMovedInPlayedAndAskedForLyricsWithoutATrack() throws Exception
	{
		// With no items, moving, playing and both lyrics keys must neither fail nor load lyrics;
		// onPhone rethrows anything a handler throws.
		PlayerScreen screen = load("Empty", "c/Empty");
		tap(screen, DOWN);
		assertEquals(0, screen.selectedIndex);
		tap(screen, SELECT);
		tap(screen, RIGHT_SOFT);
		hold(screen, RIGHT_SOFT); // read the lyrics again
		assertEquals(null, screen.lyrics);
		tap(screen, RIGHT_SOFT);
	}
}
