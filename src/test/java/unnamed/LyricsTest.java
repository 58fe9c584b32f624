/*
 * Writes .lrc files beside silent MP3s, loads the list with the lyrics view on and waits on the
 * screen's LyricLoader until its loading ends. It then checks the parsed times and lines, the copy
 * kept in the "lrcList" record store, a forced re-read and a track that has no lyrics file. The
 * tests share one running MIDlet, so loadWithLyrics first turns the view off whatever an earlier
 * test left.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import TalmeDor.TalmeDor;

/** The lyrics view: LyricLoader and PlaylistStore's cache, as the player screen uses them */
public class LyricsTest
{
	/**
	 * Tag lines and the untimed "plain text" give no entries. The CRLF ending is not kept, and a
	 * line with two time tags gives two entries. With [offset:500] each time drops by 500 ms: 1100
	 * gives 600, 4345 gives 3845 and 30000 gives 29500.
	 */
	static final String LRC = "[ti:Title]\n[ar:Artist]\n[al:Album]\n[offset:500]\nplain text\n"
			+ "[00:04.345]третья строка\r\n[00:01.100][00:30.000]first and last\n";

	/** Loads the list with the lyrics view off, then turns it on */
	static PlayerScreen loadWithLyrics(String list, String... files) throws Exception
	{
		// The MIDlet runs once for all tests, so the view may still be on from an earlier one;
		// turning it off first lets the tap after loading turn it on and start a fresh load.
		if (start().lyricsMode)
			tap(start(), RIGHT_SOFT);
		PlayerScreen screen = load(list, "c/" + list, files);
		tap(screen, RIGHT_SOFT);
		assertTrue(screen.lyricsMode);
		return screen;
	}

	/** Waits for the current track's lyrics */
	static LyricLoader lyrics(final PlayerScreen screen) throws Exception
	{
		// The loader exists before its reading ends, so both conditions are needed; waitFor gives
		// up after 200 checks 50 ms apart.
		waitFor(new Condition() { public boolean holds() { return screen.lyrics != null && !screen.lyrics.loading; } });
		return screen.lyrics;
	}

	@Test
	public void theLrcFileIsParsedSortedAndFollowsThePosition() throws Exception
	{
		file("c/Lrc1/a.mp3", mp3(null, null, 20));
		file("c/Lrc1/a.lrc", LRC.getBytes("GB2312"));
		file("c/Lrc1/b.mp3", mp3(null, null, 5));
		// 1100 characters, to check that a long line is kept whole.
		String longLine = new String(new char[1100]).replace('\0', 'x');
		// Two fraction digits are hundredths, so "[00:02.34]" must come out as 2340 ms, not 2034.
		file("c/Lrc1/b.lrc", ("[00:02.34]two digits\n[00:03.00]" + longLine + "\n").getBytes("GB2312"));
		PlayerScreen screen = loadWithLyrics("Lrc1", "a.mp3", "b.mp3");
		LyricData data = lyrics(screen).data;
		assertArrayEquals(new long[] { 600, 3845, 29500 }, data.times); // [offset:500] shows them sooner
		assertArrayEquals(new String[] { "first and last", "третья строка", "first and last" }, data.lines);

		// SELECT plays a.mp3 and RIGHT seeks five seconds. At about 5000 ms the position lies
		// between 3845 and 29500, so the painted view starts at index 1.
		tap(screen, SELECT);
		tap(screen, RIGHT);
		paint(screen);
		assertEquals(1, screen.lyrics.startIndex);

		// Playing b.mp3 replaces the loader with one for b.lrc, which has no offset.
		tap(screen, DOWN);
		tap(screen, SELECT);
		assertArrayEquals(new long[] { 2340, 3000 }, lyrics(screen).data.times);
		assertEquals(longLine, screen.lyrics.data.lines[1]);
	}

	@Test
	public void theSecondTimeTheLyricsComeFromTheRecordStore() throws Exception
	{
		file("c/Lrc2/a.mp3", mp3(null, null, 5));
		file("c/Lrc2/a.lrc", LRC.getBytes("GB2312"));
		file("c/Lrc2/b.mp3", mp3(null, null, 5));
		file("c/Lrc2/b.lrc", "[00:01]b\n".getBytes("GB2312"));
		PlayerScreen screen = loadWithLyrics("Lrc2", "a.mp3", "b.mp3");
		LyricLoader first = lyrics(screen);
		// A positive id means the parsed lyrics were saved to the store, keyed by the track's path
		// within its list.
		int id = new PlaylistStore().findLyricsId("c/Lrc2/a.mp3", screen.albums[screen.albumIndex]);
		assertTrue(id > 0);

		// stored with a leading empty line, and a repeated line as "n^#" (the same as line n)
		RecordStore store = RecordStore.openRecordStore("lrcList", false);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
		store.closeRecordStore();
		// The record holds the entry count, then a long time and a UTF text for each entry. Only
		// the texts are compared, so the times are read and dropped.
		assertEquals(4, record.readInt());
		String[] stored = new String[4];
		for (int i = 0; i < 4; i++)
		{
			record.readLong();
			stored[i] = record.readUTF();
		}
		assertArrayEquals(new String[] { "", "first and last", "третья строка", "1^#" }, stored);

		// Emptied and then removed, so that lyrics found for a.mp3 later can only come from the
		// store.
		file("c/Lrc2/a.lrc", new byte[0]).delete();
		tap(screen, DOWN);
		tap(screen, SELECT);
		lyrics(screen);
		tap(screen, UP);
		tap(screen, SELECT);
		LyricLoader second = lyrics(screen);
		assertNotSame(first, second);
		// Read back from the store, the leading empty line has time 0 and "1^#" is expanded back
		// to entry 1's text.
		assertArrayEquals(new long[] { 0, 600, 3845, 29500 }, second.data.times);
		assertArrayEquals(new String[] { "", "first and last", "третья строка", "first and last" }, second.data.lines);
	}

	@Test
	public void holdingRightSoftReadsTheFileAgain() throws Exception
	{
		file("c/Lrc3/a.mp3", mp3(null, null, 5));
		file("c/Lrc3/a.lrc", LRC.getBytes("GB2312"));
		PlayerScreen screen = loadWithLyrics("Lrc3", "a.mp3", "b.mp3");
		// Waits for the first load, so that findLyricsId below finds its record. b.mp3 is only a
		// list item, never written as a file.
		lyrics(screen);
		int id = new PlaylistStore().findLyricsId("c/Lrc3/a.mp3", screen.albums[screen.albumIndex]);

		file("c/Lrc3/a.lrc", "[01:00]new words\n".getBytes("GB2312"));
		tap(screen, DOWN); // the selection moves off the track whose lyrics are shown
		// The re-read applies to the track whose lyrics are shown, not to the selected one. Its
		// new record replaces the old one: the id changes and the old id no longer loads.
		hold(screen, RIGHT_SOFT);
		LyricData data = lyrics(screen).data;
		assertArrayEquals(new long[] { 60000 }, data.times);
		assertArrayEquals(new String[] { "new words" }, data.lines);
		assertTrue(new PlaylistStore().findLyricsId("c/Lrc3/a.mp3", screen.albums[screen.albumIndex]) != id);
		assertEquals(null, new PlaylistStore().loadLyrics(id));
	}

	@Test
	public void aTrackWithoutLrcShowsTheAlertAndNoLyrics() throws Exception
	{
		file("c/Lrc4/a.mp3", mp3(null, null, 5));
		PlayerScreen screen = loadWithLyrics("Lrc4", "a.mp3");
		// A missing .lrc still ends in a finished loader with no entries, rather than a null one.
		assertEquals(0, lyrics(screen).data.times.length);
		waitFor(new Condition() { public boolean holds() { return TalmeDor.display.getCurrent() instanceof Alert; } });
		// The alert names the expected lyrics path: the track's path with .lrc in place of .mp3.
		assertTrue(((Alert) TalmeDor.display.getCurrent()).getString().indexOf("c/Lrc4/a.lrc") > -1);
	}
}
