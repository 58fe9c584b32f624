/*
 * Works the playlist manager screen from the player's menu and checks each change through
 * PlaylistStore.loadPlaylists, which reads the record store as a later start would. manager()
 * opens the screen and selects a list by name. enter() and refused() answer the name box and check
 * the alert that follows, and back() returns to the player. The file-browser helpers select
 * entries, wait for the listing to change and collect the marked names. Lists made by one test
 * stay in the store for the next, so each test uses names of its own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.TreeSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import TalmeDor.TalmeDor;

/** The playlist manager, a list's items and the file browser, through their screens and the record store */
public class PlaylistTest
{
	/** Opens the playlist manager from the player's menu, with the named list selected */
	static PlaylistScreen manager(String list) throws Exception
	{
		// The manager opens with some list selected; DOWN moves to the named one, checking at most
		// 20 steps.
		choose(start(), "Плейлист", "Управление...");
		PlaylistScreen lists = TalmeDor.navigator;
		shows(lists);
		for (int i = 0; !lists.model.albums[lists.selectedIndex].name.equals(list); i++)
		{
			assertTrue("no list " + list, i < 20);
			tap(lists, DOWN);
		}
		return lists;
	}

	/** The stored list's item names, as the next start reads them */
	static String[] stored(String name)
	{
		// A fresh store read, not the screen's model. The result is null if there is no such list,
		// and an empty array for a list that has no items.
		Album[] albums = new PlaylistStore().loadPlaylists();
		for (int i = 0; i < albums.length; i++)
			if (albums[i].name.equals(name))
			{
				String[] files = new String[albums[i].tracks.length];
				for (int j = 0; j < files.length; j++)
					files[j] = albums[i].tracks[j].folder + "/" + albums[i].tracks[j].fileName;
				return files;
			}
		return null;
	}

	static boolean has(Album[] albums, String name)
	{
		for (int i = 0; i < albums.length; i++)
			if (albums[i].name.equals(name))
				return true;
		return false;
	}

	/** Types the name into the name box the screen shows and presses OK */
	static void enter(String name) throws Exception
	{
		// A box that comes back after a refusal is found again by this wait.
		waitFor(new Condition() { public boolean holds() { return TalmeDor.display.getCurrent() instanceof NameInputBox; } });
		NameInputBox box = (NameInputBox) TalmeDor.display.getCurrent();
		box.setString(name);
		// The command is given to the box's handler directly, with no key press.
		box.commandAction(new Command("OK", Command.OK, 1), box);
	}

	static void refused(final String message) throws Exception
	{
		waitFor(new Condition() { public boolean holds() { return TalmeDor.display.getCurrent() instanceof Alert; } });
		assertEquals(message, ((Alert) TalmeDor.display.getCurrent()).getString());
	}

	static void back(PlaylistScreen lists) throws Exception
	{
		// Returns to the player screen and waits until the phone shows it.
		shows(lists);
		tap(lists, RIGHT_SOFT);
		shows(start());
	}

	@Test
	public void aNewListIsMadeAndEmptyOrTakenNamesAreRefused() throws Exception
	{
		list("Taken", "c/New");
		PlaylistScreen lists = manager("Taken");
		// Each refused name shows an alert and then the name box again, so enter can be called
		// once more.
		choose(lists, "Нов. список");
		enter("");
		refused("Имя списка не может быть пустым");
		enter("Taken");
		refused("Имя списка уже есть");
		enter("Rock");
		shows(lists);
		// A new list is stored at once, with no items.
		assertArrayEquals(new String[0], stored("Rock"));
		assertTrue(has(lists.model.albums, "Rock"));
		back(lists);
	}

	@Test
	public void theSelectionStaysOnAnEmptyManagerAndItsFirstListOpens() throws Exception
	{
		list("First", "c/First");
		PlaylistScreen lists = manager("First");
		// The manager can be emptied; DOWN then keeps the selection at 0, and a new list becomes
		// the first and opens with SELECT.
		while (lists.model.albums.length > 0)
			choose(lists, "Удал. список");
		tap(lists, DOWN);
		tap(lists, DOWN);
		assertEquals(0, lists.selectedIndex);
		choose(lists, "Нов. список");
		enter("Only");
		shows(lists);
		tap(lists, SELECT);
		assertEquals("Only", lists.currentTrackList.name);
		tap(lists, RIGHT_SOFT);
		back(lists);
	}

	@Test
	public void aListIsRenamedButNotToAnotherListsName() throws Exception
	{
		list("Old", "c/Ren", "a.mp3");
		list("Other", "c/Ren");
		PlaylistScreen lists = manager("Old");
		choose(lists, "Переименов.");
		enter("Other");
		refused("Имя списка уже есть");
		enter("New");
		shows(lists);
		// Renaming keeps the items under the new name and leaves no list under the old one.
		assertNull(stored("Old"));
		assertArrayEquals(new String[] { "c/Ren/a.mp3" }, stored("New"));
		back(lists);
	}

	@Test
	public void aListIsDeleted() throws Exception
	{
		list("Gone", "c/Del", "a.mp3");
		list("Kept", "c/Del", "b.mp3");
		PlaylistScreen lists = manager("Gone");
		choose(lists, "Удал. список");
		assertNull(stored("Gone"));
		assertFalse(has(lists.model.albums, "Gone"));
		// Deleting one list leaves the others' items as they were.
		assertArrayEquals(new String[] { "c/Del/b.mp3" }, stored("Kept"));
		back(lists);
	}

	@Test
	public void itemsAreMovedDeletedAndClearedAndSaved() throws Exception
	{
		list("Edit", "c/Edit", "x.mp3", "y.mp3", "z.mp3");
		PlaylistScreen lists = manager("Edit");
		// Editing the items switches the screen to mode "playFile"; "Назад" returns it to
		// "playList".
		choose(lists, "Изм. список");
		assertEquals("playFile", lists.screenMode);
		// "Вниз" swaps the selected item with the next, saves at once and moves the selection with
		// it, from 0 to 1.
		choose(lists, "Вниз");
		assertArrayEquals(new String[] { "c/Edit/y.mp3", "c/Edit/x.mp3", "c/Edit/z.mp3" }, stored("Edit"));
		assertEquals(1, lists.selectedIndex);
		choose(lists, "Вверх");
		assertArrayEquals(new String[] { "c/Edit/x.mp3", "c/Edit/y.mp3", "c/Edit/z.mp3" }, stored("Edit"));
		tap(lists, RIGHT_SOFT); // Вверх and Вниз leave the menu open
		// Moves to y.mp3, so "Удалить" removes the middle item.
		tap(lists, DOWN);
		choose(lists, "Удалить");
		assertArrayEquals(new String[] { "c/Edit/x.mp3", "c/Edit/z.mp3" }, stored("Edit"));
		// "Очистить" empties the list but keeps it, stored with no items.
		choose(lists, "Очистить");
		assertArrayEquals(new String[0], stored("Edit"));
		choose(lists, "Назад");
		assertEquals("playList", lists.screenMode);
		back(lists);
	}

	@Test
	public void theFileBrowserMarksFilesAndAddsMediaFiles() throws Exception
	{
		// One-byte files suffice, since adding only reads names; e.mp3 sits in a subfolder, to
		// show that adding all does not descend into folders.
		for (String name : new String[] { "a.mp3", "b.mid", "c.txt", "d.wav", "sub/e.mp3" })
			file("c/Add/" + name, new byte[1]);
		list("Add", "c/Add");
		final PlaylistScreen lists = manager("Add");
		tap(lists, SELECT);
		choose(lists, "Добавить");
		assertEquals("dir", lists.screenMode);
		open(lists, "c/");
		open(lists, "Add/");
		assertEquals("c/Add/", lists.currentDir);

		// SELECT on a file marks it. Inverting then marks the other three files but never the
		// folder entries.
		select(lists, "a.mp3");
		tap(lists, SELECT);
		assertEquals("a.mp3", marked(lists));
		choose(lists, "Обратная отметка");
		assertEquals("b.mid c.txt d.wav", marked(lists));
		choose(lists, "Добавить отмеченные");
		// Of the marked b.mid, c.txt and d.wav, only b.mid is added.
		assertArrayEquals(new String[] { "c/Add/b.mid" }, stored("Add"));

		choose(lists, "Отметить все");
		assertEquals("a.mp3 b.mid c.txt d.wav", marked(lists));
		select(lists, "a.mp3");
		choose(lists, "Отметить/отменить");
		assertEquals("b.mid c.txt d.wav", marked(lists));
		choose(lists, "Отменить отмеченные");
		assertEquals("", marked(lists));
		// Adding all adds a.mp3 and b.mid again, so b.mid appears twice. The names are sorted,
		// since their order is not checked.
		choose(lists, "Добавить все");
		String[] added = stored("Add");
		Arrays.sort(added);
		assertArrayEquals(new String[] { "c/Add/a.mp3", "c/Add/b.mid", "c/Add/b.mid" }, added);

		open(lists, "sub/");
		assertEquals("c/Add/sub/", lists.currentDir);
		open(lists, "..");
		assertEquals("c/Add/", lists.currentDir);
		// "Сканировать" goes back to the root listing, whose first entry is "c/".
		choose(lists, "Сканировать");
		assertEquals("", lists.currentDir);
		assertEquals("c/", lists.entries[0].text);
		// Leaving the browser returns to the list's items: b.mid, a.mp3 and b.mid again.
		tap(lists, RIGHT_SOFT);
		assertEquals("playFile", lists.screenMode);
		assertEquals(3, lists.currentTrackList.tracks.length);
		tap(lists, RIGHT_SOFT);
		back(lists);
	}

	static void select(PlaylistScreen lists, String entry) throws Exception
	{
		// DOWN until the entry's text matches, at most 20 steps.
		for (int i = 0; !lists.entries[lists.selectedIndex].text.equals(entry); i++)
		{
			assertTrue("no entry " + entry, i < 20);
			tap(lists, DOWN);
		}
	}

	/** Selects the folder (or root, or "..") and waits for the browser to list it */
	static void open(final PlaylistScreen lists, String folder) throws Exception
	{
		select(lists, folder);
		// The listing is built away from the key handler, so the wait is for a new entries array,
		// not just a non-null one.
		final TextState[] before = lists.entries;
		tap(lists, SELECT);
		waitFor(new Condition() { public boolean holds() { return lists.entries != null && lists.entries != before; } });
	}

	/** The marked entries' names, in order of name */
	static String marked(PlaylistScreen lists)
	{
		// The TreeSet sorts the names and drops duplicates before joining them with spaces.
		TreeSet<String> files = new TreeSet<String>();
		for (int i = 0; i < lists.entries.length; i++)
			if (lists.entries[i].marked)
				files.add(lists.entries[i].text);
		return String.join(" ", files);
	}

	@Test
	public void useListLoadAndSelectPutAListIntoThePlayerAndTheMenuMarksIt() throws Exception
	{
		file("c/Load/a.mp3", mp3(null, null, 5));
		file("c/Load/b.mp3", mp3(null, null, 5));
		list("Load1", "c/Load", "a.mp3");
		list("Load2", "c/Load", "b.mp3");
		PlayerScreen screen = start();
		choose(screen, "Плейлист", "Загрузить", "Load2");
		assertEquals("Load2", screen.albums[screen.albumIndex].name);
		assertEquals("b.mp3", screen.tracks[0].fileName);

		PlaylistScreen lists = manager("Load1");
		// The top row of the soft-key menu: each item takes a line height plus 2 pixels above the
		// footer. Its pixel is white while the menu is closed and highlightColor while it is open.
		int menuTop = PlayerScreen.layout.height - lists.softKeys.footerHeight - lists.softKeys.items.length * (Util.lineHeight + 2);
		assertEquals(0xFFFFFF, pixel(paint(lists), 2, menuTop));
		tap(lists, LEFT_SOFT);
		assertEquals(PlayerScreen.layout.highlightColor, pixel(paint(lists), 2, menuTop));
		tap(lists, RIGHT_SOFT);
		assertEquals(0xFFFFFF, pixel(paint(lists), 2, menuTop));

		int load1 = lists.selectedIndex;
		// "Исп. список" loads the selected list into the player and shows it. The player's
		// albumIndex equals the manager's index, and the player's load menu marks that entry with
		// "■".
		choose(lists, "Исп. список");
		shows(screen);
		assertEquals("a.mp3", screen.tracks[0].fileName);
		assertEquals(load1, screen.albumIndex);
		choose(screen, "Плейлист", "Загрузить");
		assertEquals("■Load1", screen.dialog.currentMenu()[load1].name);
		tap(screen, RIGHT_SOFT);

		lists = manager("Load2");
		// The first SELECT opens Load2 and the second plays its selected item. The player then
		// plays from Load2 while the manager stays shown.
		tap(lists, SELECT);
		tap(lists, SELECT);
		assertEquals("Load2", screen.albums[screen.albumIndex].name);
		assertEquals(2, screen.player.state);
		assertEquals("b.mp3", screen.tracks[screen.playingIndex].fileName);
		assertSame(lists, TalmeDor.display.getCurrent());
		tap(lists, RIGHT_SOFT);

		// a new list, then deleting it (it stands before the list in use), leave the player on its list
		choose(lists, "Нов. список");
		enter("Load3");
		shows(lists);
		assertEquals("Load2", screen.albums[screen.albumIndex].name);
		back(lists);
		lists = manager("Load3");
		// Load3 stands before Load2, so deleting it shifts Load2's index; the player must stay on
		// Load2 all the same.
		choose(lists, "Удал. список");
		assertEquals("Load2", screen.albums[screen.albumIndex].name);
		back(lists);
	}
}
