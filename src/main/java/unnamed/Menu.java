/*
 * Builds and runs a nested soft-key menu for the player and playlist screens. The constructor
 * fills a tree of FolderNode items for one of four menu types. moveSelection, enterSubmenu and
 * goBack walk that tree, and performAction runs the command string of the chosen leaf against the
 * shared player screen and the navigator held by TalmeDor. Navigation state is the pair
 * selected/current plus a history stack of parent row indices, which currentMenu and drawMenus
 * replay from the root to find each open level. After any action the album list is reloaded from
 * storage, and the player dialog is closed unless the action cleared autoClose.
 */
package unnamed;

import TalmeDor.TalmeDor;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// This class implements the context menu shown when user press soft key
public final class Menu {

	/**
	 * Drawn at the left edge of the footer bar, while backLabel is right-aligned in the same bar.
	 */
	public String title;
	public String backLabel;
	/**
	 * Top level of the menu tree. A node whose children array is non-null opens a submenu, and any
	 * other node is a leaf whose action string performAction dispatches on.
	 */
	public FolderNode[] items;
	
	/**
	 * Row index of current within the level being browsed. moveSelection, enterSubmenu and goBack
	 * keep it in step with current.
	 */
	public int selected;
	public FolderNode current;
	/**
	 * One text line plus 5 pixels of padding. drawMenus also subtracts it so the menu boxes never
	 * overlap the footer.
	 */
	public final int footerHeight = Util.lineHeight + 5;
	/**
	 * Horizontal room reserved at the right of a row that has a submenu, measured as the width of
	 * the '>' glyph in the default font.
	 */
	public final int arrowWidth = Util.defaultFont.charWidth('>');
	/**
	 * Stack of Integer row indices, one per opened level: element i is the row chosen in level i,
	 * so its size equals the depth of the level now shown.
	 */
	public Vector history = new Vector();
	/**
	 * Read once at construction, so every label built by the constructor reflects the player
	 * screen's state at that moment.
	 */
	public PlayerScreen canvas = TalmeDor.state;
	
	/**
	 * Types 1 to 4 build the main player menu, the playlist list menu, the playlist editing menu
	 * and the file browsing menu. Any other value leaves items and current null.
	 */
	public Menu(int type) {
		// Init menu according to its type
		switch (type) {
		case 1:
			// Main menu
			title = "Функции";
			backLabel = "Отмена";
		
			items = new FolderNode[5];
			// Player Menu
			items[0] = createItem("Контроль", "");
			items[0].children = new FolderNode[6];
		
			// Label and action are chosen together from the player state: when state is 2 the row
			// offers "stop", otherwise "start". performAction swaps both in place after running
			// one of them.
			items[0].children[0] = createItem(
				(canvas.player.state == 2)?"Пауза":"Проиграть",
				(canvas.player.state == 2)?"stop":"start");
			items[0].children[1] = createItem("Предедущая", "before");
			items[0].children[2] = createItem("Следующая", "next");
		
			items[0].children[3] = createItem(
				(canvas.lyricsMode == false)?"Показать текст песни":"Показать список",
				(canvas.lyricsMode == false)?"showLrc":"showList");
			
			items[0].children[4] = createItem("Режим воспроизв.", "");
			items[0].children[4].children = new FolderNode[5];
			// The five mode rows are listed in mode order 0 to 4, so a row's index equals the
			// repeatMode it represents. The setMode branch of performAction relies on this by
			// assigning selected directly.
			int currentMode = canvas.player.repeatMode;
			items[0].children[4].children[0] = createItem(
					((currentMode == 0)?"■":"□")+"Один раз",
					"setMode");
			items[0].children[4].children[1] = createItem(
					((currentMode == 1)?"■":"□")+"Один цикл",
					"setMode");
			items[0].children[4].children[2] = createItem(
					((currentMode == 2)?"■":"□")+"По очереди",
					"setMode");
			items[0].children[4].children[3] = createItem(
					((currentMode == 3)?"■":"□")+"По кругу",
					"setMode");
			items[0].children[4].children[4] = createItem(
					((currentMode == 4)?"■":"□")+"Тасование",
					"setMode");
			items[0].children[5] = createItem("Регул. громкости", "");
			items[0].children[5].children = new FolderNode[3];
			items[0].children[5].children[0] = createItem("Увеличить", "setVolume");
			items[0].children[5].children[1] = createItem("Уменьшить", "setVolume");
			items[0].children[5].children[2] = createItem(
					(canvas.player.muted == true)?"Вкл. звук":"Выкл. звук",
					"mute");
		
			// Playlist menu 1
			items[1] = createItem("Плейлист", "");
			items[1].children = new FolderNode[2];
			items[1].children[0] = createItem("Загрузить", "lend");
			// Album rows are added only when albums exist. Otherwise the load row has no children
			// and stays a leaf.
			if (canvas.albums != null && canvas.albums.length > 0) {
				items[1].children[0].children = new FolderNode[canvas.albums.length];
				for (int i=0; i<canvas.albums.length; i++) {
					// Rows follow the order of canvas.albums, so the row index doubles as the
					// album index in the lendList branch. The filled marker prefix tags the album
					// now in use.
					items[1].children[0].children[i] = createItem(
						((i == canvas.albumIndex)?"■":"□")+canvas.albums[i].name, "lendList");
				}
			}
			items[1].children[1] = createItem("Управление...", "modList");

			// Display
			items[2] = createItem("Дисплей", "screen");
			// The array has an extra slot only when the backlight is on, because the brightness
			// submenu is added only in that case.
			items[2].children = new FolderNode[(canvas.lightOn)?4:3];
			items[2].children[0] = createItem(
					(canvas.lightOn == true)?"Откл. подсветку":"Вкл. подсветку",
					"setLight");
			// Next free slot after the backlight toggle. It moves from 1 to 2 when the brightness
			// row is inserted, so the keypad and skin rows always follow the last filled slot.
			int sid = 1;
			
			// Add backlight control
			if (canvas.lightOn) {
				items[2].children[1] = createItem("Регулир. яркости", "");
				items[2].children[1].children = new FolderNode[2];
				items[2].children[1].children[0] = createItem("Светлее", "setLighteNess");
				items[2].children[1].children[1] = createItem("Темнее", "setLighteNess");
				sid++;
			}
			// Add keypad control
			items[2].children[sid] = createItem(
					(canvas.locked == true)?"Блок. клавы":"Блок. клавиатуры",
					"setLocked");
			// Skins control
			FileBrowser fs = new FileBrowser();
			String[] skinList = fs.readResourceLines("/res/skinPath.dat");
			items[2].children[sid+1] = createItem("Скины", "");
			// the list ends at its first blank line
			int skinCount = 0;
			// Counts leading lines up to the first blank one. For example, the lines "A,x", "B,y",
			// "" give skinCount 2, and anything after the blank line is ignored.
			while (skinCount < skinList.length && skinList[skinCount].trim().equals("") == false)
				skinCount++;
			items[2].children[sid+1].children = new FolderNode[skinCount];
			for (int i = 0; i < skinCount; i++) {
				// Splits at the first comma into display title and skin id. Every counted line
				// must contain a comma, otherwise indexOf returns -1 and substring throws
				// StringIndexOutOfBoundsException.
				String title = skinList[i].substring(0, skinList[i].indexOf(","));
				String id = skinList[i].substring(skinList[i].indexOf(",")+1);
				items[2].children[sid+1].children[i] = createItem(
						((PlayerScreen.layout.skinId.equals(id))?"■":"□")+title,
						"skin_"+id);
			}
		
			// Help menu
			items[3] = createItem("Помощь", "help");
		
			// Exit
			items[4] = createItem("Выйти", "exit");
		
			selected = 0;
			// The menu opens on the first top-level row with an empty history.
			current = items[0];
		
			break;
		
		// Menu for the playlist list view. Its actions act on TalmeDor.navigator and use its
		// selectedIndex as the album index.
		case 2:
			// Submenu of right soft key
			title = "Функции";
			backLabel = "Назад";
		
			items = new FolderNode[6];
		
			// Create playlist
			items[0] = createItem("Нов. список", "newList");
		
			// Edit list
			items[1] = createItem("Изм. список", "editList");
		
			// Using list
			items[2] = createItem("Исп. список", "useList");
		
			// Rename
			items[3] = createItem("Переименов.", "renList");
		
			// Delete
			items[4] = createItem("Удал. список", "delList");
		
			// Return
			items[5] = createItem("Назад", "return");
		
			selected = 0;
			current = items[0];
		
			break;
		
		// Menu for editing the tracks of one playlist (navigator.currentTrackList). return1 leads
		// back to the type 2 menu.
		case 3:
			// Submenu of right soft key in play list editing view
			title = "Функции";
			backLabel = "Назад";
		
			items = new FolderNode[6];
		
			// Add
			items[0] = createItem("Добавить", "addFile");
		
			// Delete
			items[1] = createItem("Удалить", "delFile");
		
			// Up
			items[2] = createItem("Вверх", "upFile");
		
			// Down
			items[3] = createItem("Вниз", "downFile");
		
			// Remove all
			items[4] = createItem("Очистить", "removeAll");
		
			// Return
			items[5] = createItem("Назад", "return1");
		
			selected = 0;
			current = items[0];
		
			break;
		
		// Menu for the file browsing view, where navigator.entries holds the listed names. return2
		// leads back to the type 3 menu.
		case 4:
			// Submenu of right soft key in file system browsing view
			title = "Функции";
			backLabel = "Назад";
		
			items = new FolderNode[8];
		
			// setSel
			items[0] = createItem("Отметить/отменить", "setSel");
		
			// selAll
			items[1] = createItem("Отметить все", "selAll");
		
			// calSel
			items[2] = createItem("Отменить отмеченные", "calSel");
		
			// fxSel
			items[3] = createItem("Обратная отметка", "fxSel");
		
			// addSel
			items[4] = createItem("Добавить отмеченные", "addSel");
		
			// addAll
			items[5] = createItem("Добавить все", "addAll");
		
			// root
			items[6] = createItem("Сканировать", "root");
		
			 // Return
			items[7] = createItem("Назад", "return2");
		
			selected = 0;
			current = items[0];
		
			break;
		
		default:
			break;
		}
	}
	/**
	 * Runs the leaf command named by current.action. The branches either change player or screen
	 * state directly, or change TalmeDor.navigator's mode, selection and entries and then repaint
	 * it.
	 */
	public final void performAction() {
		PlaylistStore pls;
		boolean autoClose = true; // whether we should close dialog of player
	
		// Actions are compared with ==, so a branch matches only when the action is the same
		// string instance. That holds for the literals createItem received, but not for the
		// concatenated skin actions.
		if (current.action == "exit") {
			canvas.player.stop();
			TalmeDor.shutdown();
		} else if (current.action == "stop") {
			canvas.player.stop();
			// Rewrites the node itself so that the same open menu now offers the opposite command.
			current.name = "Проиграть";
			current.action = "start";
		} else if (current.action == "start") {
			canvas.player.play();
			current.name = "Пауза";
			current.action = "stop";
		} else if (current.action == "before") {
			// The boolean pair passed to advance selects the direction: false for "before", true
			// for "next".
			canvas.player.advance(true, false);
		} else if (current.action == "next") {
			canvas.player.advance(true, true);
		} else if (current.action == "showLrc") {
			canvas.lyricsMode = true;
			canvas.showLyrics();
			current.name = "Показать список";
			current.action = "showList";
			canvas.repaint();
		} else if (current.action == "showList") {
			canvas.lyricsMode = false;
			current.name = "Показать текст песни";
			current.action = "showLrc";
			canvas.repaint();
		} else if (current.action == "setMode") {
			// Works only because the mode rows are built in mode order, as noted in the
			// constructor.
			canvas.player.repeatMode = selected;
			canvas.repaint();
		} else if (current.action == "setVolume") {
			// Row 0 raises and row 1 lowers the volume by 10.
			canvas.player.adjustVolume((selected == 0)?10:-10);
			canvas.repaint();
			// The menu stays open while further steps are possible. For example, volume 90 raised
			// by 10 reaches 100 and closes the dialog, while 80 raised to 90 keeps it open.
			autoClose = ((selected == 0 && canvas.player.volume == 100)
					|| (selected == 1 && canvas.player.volume == 0));
		} else if (current.action == "mute") {
			canvas.player.setMute(!canvas.player.muted);
			canvas.repaint();
		} else if (current.action == "lendList") {
			if (canvas.albums != null && canvas.albums.length > 0) {
				// Uses the row index as the album index, then resets both the highlighted and the
				// playing track to 0 before loading.
				canvas.albumIndex = selected;
				canvas.player.stop();
				canvas.tracks = canvas.albums[canvas.albumIndex].tracks;
				canvas.selectedIndex = 0;
				canvas.playingIndex = 0;
				if (canvas.tracks.length > 0) {
					// The track path is folder, "/" and fileName. An empty album loads the empty
					// path instead of indexing tracks[0].
					canvas.player.loadFile(
						canvas.tracks[canvas.playingIndex].folder+"/"+canvas.tracks[canvas.playingIndex].fileName);
				} else {
					canvas.player.loadFile("");
				}
				canvas.repaint();
			} else {
				autoClose = false;
			}
		} else if (current.action == "setLight") {
			canvas.lightOn = !canvas.lightOn;
			LightControl.setBacklight(canvas.lightOn, canvas.lightTimeout);
		} else if (current.action == "setLighteNess") {
			// Adds or subtracts 10 and clamps the result to 10–100. For example, 15 lowered
			// becomes 5 and is raised back to 10, and 95 raised becomes 105 and is capped at 100.
			canvas.lightTimeout += (selected == 0)?10:-10;
			canvas.lightTimeout = (canvas.lightTimeout > 100)?100:
				((canvas.lightTimeout < 10)?10:canvas.lightTimeout);
			LightControl.setBacklight(canvas.lightOn, canvas.lightTimeout);
			autoClose = false;
		} else if (current.action.indexOf("skin_") > -1) {
			// substring(5) drops the five-character "skin_" prefix. For example, action
			// "skin_blue" yields path "/res/blue". Images are reloaded before the layout is
			// rebuilt.
			canvas.skinPath = "/res/"+current.action.substring(5);
			canvas.loadImages();
			canvas.initLayout();
			canvas.repaint();
		} else if (current.action == "setLocked") {
			canvas.locked = !canvas.locked;
			canvas.repaint();
		} else if (current.action == "modList") {
			TalmeDor.navigator = new PlaylistScreen();
			TalmeDor.display.setCurrent(TalmeDor.navigator);
		} else if (current.action == "newList") {
			System.out.println(TalmeDor.navigator);
			TalmeDor.navigator.pendingAction = "newList";
			// pendingAction is set before showing the input box, so the navigator can tell what
			// the entered name is for.
			TalmeDor.display.setCurrent(new NameInputBox("Введите имя списка", "", 5, 0, TalmeDor.navigator));
		} else if (current.action == "editList") {
			if (canvas.albums != null && canvas.albums.length > 0) {
				// The navigator's selectedIndex is the chosen album here. It is saved to
				// savedIndex and then reset to 0 for the track list, which gets the type 3 menu.
				TalmeDor.navigator.savedIndex = TalmeDor.navigator.selectedIndex;
				TalmeDor.navigator.currentTrackList = canvas.albums[TalmeDor.navigator.selectedIndex];
				TalmeDor.navigator.screenMode = "playFile";
				TalmeDor.navigator.dialogOpen = false;
				TalmeDor.navigator.softKeys.backLabel = "Назад";
				TalmeDor.navigator.selectedIndex = 0;
				TalmeDor.navigator.softKeys = new Menu(3);
				TalmeDor.navigator.repaint();
			}
		} else if (current.action == "renList") {
			if (canvas.albums != null && canvas.albums.length > 0) {
				TalmeDor.navigator.pendingAction = "renList";
				TalmeDor.display.setCurrent(new NameInputBox("Введите имя списка", canvas.albums[TalmeDor.navigator.selectedIndex].name,
						5, 0, TalmeDor.navigator));
			}
		} else if (current.action == "useList") {
			if (canvas.albums != null && canvas.albums.length > 0) {
				canvas.player.stop();
				// Switches playback to the album selected in the navigator, returns the display to
				// the player screen and drops the navigator reference.
				canvas.albumIndex = TalmeDor.navigator.selectedIndex;
				canvas.tracks = canvas.albums[TalmeDor.navigator.selectedIndex].tracks;
				canvas.selectedIndex = 0;
				canvas.playingIndex = 0;
				if (canvas.tracks.length > 0) {
					canvas.player.loadFile(
						canvas.tracks[canvas.playingIndex].folder+"/"+canvas.tracks[canvas.playingIndex].fileName);
				} else {
					canvas.player.loadFile("");
				}
				TalmeDor.display.setCurrent(canvas);
				canvas.repaint();
				TalmeDor.navigator = null;
			}
		} else if (current.action == "delList") {
			if (canvas.albums != null && canvas.albums.length > 0) {
				pls = new PlaylistStore();
				// After deletion the selection is reset to 0. The album array itself is refreshed
				// by the reload at the end of this method.
				pls.deletePlaylist(canvas.albums[TalmeDor.navigator.selectedIndex]);
				TalmeDor.navigator.selectedIndex = 0;
				TalmeDor.navigator.dialogOpen = false;
				TalmeDor.navigator.softKeys.backLabel = "Назад";
				TalmeDor.navigator.repaint();
			}
		} else if (current.action == "return") {
			TalmeDor.display.setCurrent(canvas);
			TalmeDor.navigator = null;
			System.gc();
		} else if (current.action == "addFile") {
			if (TalmeDor.navigator.currentTrackList != null) {
				// Switches the navigator to directory mode and lists the storage roots as entries.
				// currentDir is empty because no folder is open yet.
				TalmeDor.navigator.screenMode = "dir";
				TalmeDor.navigator.dialogOpen = false;
				TalmeDor.navigator.softKeys.backLabel = "Назад";
				TalmeDor.navigator.selectedIndex = 0;
				TalmeDor.navigator.softKeys = new Menu(4);
				FileBrowser browser = new FileBrowser();
				String[] roots = browser.listRoots();
				TalmeDor.navigator.entries = new TextState[roots.length];
				TalmeDor.navigator.currentDir = "";
				for (int i = 0; i < roots.length; i++) {
					TalmeDor.navigator.entries[i] = new TextState();
					TalmeDor.navigator.entries[i].text = roots[i];
				}
				TalmeDor.navigator.repaint();
			}
		} else if (current.action == "delFile") {
			if (TalmeDor.navigator.currentTrackList != null) {
				// Create a temporary vector
				if (TalmeDor.navigator.currentTrackList.tracks.length > 0) {
					// Rebuilds the track array without the entry at selectedIndex, then saves the
					// playlist. An empty list is left untouched.
					Vector temp = new Vector();
					for (int i = 0; i < TalmeDor.navigator.currentTrackList.tracks.length; i++) {
						if (i != TalmeDor.navigator.selectedIndex) {
							temp.addElement(TalmeDor.navigator.currentTrackList.tracks[i]);
						}
					}
					TalmeDor.navigator.currentTrackList.tracks = new MediaItem[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						TalmeDor.navigator.currentTrackList.tracks[i] = (MediaItem)temp.elementAt(i);
					}
					// Save playlist
					pls = new PlaylistStore();
					pls.savePlaylist(TalmeDor.navigator.currentTrackList);
					TalmeDor.navigator.selectedIndex = 0;
					TalmeDor.navigator.dialogOpen = false;
					TalmeDor.navigator.softKeys.backLabel = "Назад";
					TalmeDor.navigator.repaint();
				}
			}
		} else if (current.action == "upFile") {
			if (TalmeDor.navigator.currentTrackList != null) {
				if (TalmeDor.navigator.currentTrackList.tracks.length > 0) {
					// Swaps the selected track with the one above. For example, with selectedIndex
					// 2, tracks[1] and tracks[2] change places and the selection moves to 1,
					// following the moved track.
					if (TalmeDor.navigator.selectedIndex > 0) {
						MediaItem temp = TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex-1];
						TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex-1] =
							TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex];
						TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex] = temp;
						// Save playlist
						pls = new PlaylistStore();
						pls.savePlaylist(TalmeDor.navigator.currentTrackList);
						TalmeDor.navigator.selectedIndex--;
						TalmeDor.navigator.repaint();
					}
				}
			}
		} else if (current.action == "downFile") {
			if (TalmeDor.navigator.currentTrackList != null) {
				if (TalmeDor.navigator.currentTrackList.tracks.length > 0) {
					// The last track cannot move down, which keeps selectedIndex+1 inside the
					// array.
					if (TalmeDor.navigator.selectedIndex < TalmeDor.navigator.currentTrackList.tracks.length-1) {
						MediaItem temp = TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex+1];
						TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex+1] =
							TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex];
						TalmeDor.navigator.currentTrackList.tracks[TalmeDor.navigator.selectedIndex] = temp;
						// Save playlist
						pls = new PlaylistStore();
						pls.savePlaylist(TalmeDor.navigator.currentTrackList);
						TalmeDor.navigator.selectedIndex++;
						TalmeDor.navigator.repaint();
					}
				}
			}
		} else if (current.action == "removeAll") {
			// Replaces the list with an empty array and saves it, so the stored playlist is
			// emptied too.
			TalmeDor.navigator.currentTrackList.tracks = new MediaItem[0];
			// Save playlist
			pls = new PlaylistStore();
			pls.savePlaylist(TalmeDor.navigator.currentTrackList);
			TalmeDor.navigator.selectedIndex = 0;
			TalmeDor.navigator.dialogOpen = false;
			TalmeDor.navigator.softKeys.backLabel = "Назад";
			TalmeDor.navigator.repaint();
		} else if (current.action == "return1") {
			// Leaves track editing: the type 2 menu is restored and currentTrackList is cleared.
			TalmeDor.navigator.softKeys = new Menu(2);
			TalmeDor.navigator.screenMode = "playList";
			TalmeDor.navigator.selectedIndex = 0;
			TalmeDor.navigator.dialogOpen = false;
			TalmeDor.navigator.savedIndex = 0;
			TalmeDor.navigator.currentTrackList = null;
			TalmeDor.navigator.repaint();
		} else if (current.action == "setSel") {
			TextState temp = TalmeDor.navigator.entries[TalmeDor.navigator.selectedIndex];
			// Only file entries can be marked. Directories are skipped, as they are in the bulk
			// branches below.
			if (!Util.isDirectory(temp.text)) {
				temp.marked = !temp.marked;
				TalmeDor.navigator.dialogOpen = false;
				TalmeDor.navigator.softKeys.backLabel = "Назад";
				TalmeDor.navigator.repaint();
			}
		} else if (current.action == "selAll" || current.action == "calSel"
			|| current.action == "fxSel") {
			// selAll, calSel and fxSel share one loop over the entries and differ only in the
			// value written to marked.
			TextState[] temp = TalmeDor.navigator.entries;
			for (int i = 0; i < temp.length; i++) {
				if (!Util.isDirectory(temp[i].text)) {
					if (current.action == "selAll") {
						temp[i].marked = true;
					} else if (current.action == "calSel") {
						temp[i].marked = false;
					} else if (current.action == "fxSel") {
						temp[i].marked = !temp[i].marked;
					}
				}
			}
			TalmeDor.navigator.dialogOpen = false;
			TalmeDor.navigator.softKeys.backLabel = "Назад";
			TalmeDor.navigator.repaint();
		} else if (current.action == "addSel" || current.action == "addAll") {
			if (TalmeDor.navigator.currentTrackList != null) {
				if (TalmeDor.navigator.currentTrackList.tracks != null) {
					// Existing tracks are copied first, so new files are appended after them in
					// entry order.
					Vector temp = new Vector();
					for (int i = 0; i < TalmeDor.navigator.currentTrackList.tracks.length; i++) {
						temp.addElement(TalmeDor.navigator.currentTrackList.tracks[i]);
					}
					TextState[] entries = TalmeDor.navigator.entries;
					for (int i = 0; i < entries.length; i++) {
						if (!Util.isDirectory(entries[i].text)) {
							// addAll takes every media file, while addSel takes only the marked
							// ones. Both skip names that Util.isMediaFile rejects.
							if ((current.action == "addAll" || entries[i].marked)
								&& Util.isMediaFile(entries[i].text)) { 
								MediaItem newItem = new MediaItem();
								// The folder is currentDir without its last character. For
								// example, "e:/music/" becomes "e:/music", and the "/" is added
								// back when the path is built for playback.
								newItem.folder = TalmeDor.navigator.currentDir.substring(0,
									TalmeDor.navigator.currentDir.length()-1);
								newItem.fileName = entries[i].text;
								// -1 is stored as the lyrics id of newly added tracks.
								newItem.lyricsId = -1;
								temp.addElement(newItem);
							}
						}
					}
					TalmeDor.navigator.currentTrackList.tracks = new MediaItem[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						TalmeDor.navigator.currentTrackList.tracks[i] = (MediaItem)temp.elementAt(i);
					}
					// Save playlist
					pls = new PlaylistStore();
					pls.savePlaylist(TalmeDor.navigator.currentTrackList);
					TalmeDor.navigator.dialogOpen = false;
					TalmeDor.navigator.softKeys.backLabel = "Назад";
					TalmeDor.navigator.repaint();
				}
			}
		} else if (current.action == "root") {
			// Rescans by relisting the storage roots, the same as addFile, and also resets the
			// selection.
			if (TalmeDor.navigator.currentTrackList != null) {
				FileBrowser browser = new FileBrowser();
				String[] roots = browser.listRoots();
				TalmeDor.navigator.entries = new TextState[roots.length];
				TalmeDor.navigator.currentDir = "";
				for (int i = 0; i < roots.length; i++) {
					TalmeDor.navigator.entries[i] = new TextState();
					TalmeDor.navigator.entries[i].text = roots[i];
				}
				TalmeDor.navigator.selectedIndex = 0;
				TalmeDor.navigator.dialogOpen = false;
				TalmeDor.navigator.softKeys.backLabel = "Назад";
				TalmeDor.navigator.repaint();
			}
		} else if (current.action == "help") {
			TalmeDor.textCanvas = new TextCanvas();
			TalmeDor.display.setCurrent(TalmeDor.textCanvas);
			// The help text resource is loaded after the text canvas is made current.
			TalmeDor.textCanvas.setText("/res/help.txt");
		} else if (current.action == "return2") {
			// Leaves file browsing: the type 3 menu is restored and the listed entries are
			// released.
			TalmeDor.navigator.softKeys = new Menu(3);
			TalmeDor.navigator.screenMode = "playFile";
			TalmeDor.navigator.selectedIndex = 0;
			TalmeDor.navigator.dialogOpen = false;
			TalmeDor.navigator.entries = null;
			TalmeDor.navigator.currentDir = "";
			TalmeDor.navigator.repaint();
		}
	
		// Refresh album array
		pls = new PlaylistStore();
		canvas.albums = pls.loadPlaylists();
	
		// Close player dialog
		if (autoClose) {
			// Clearing the dialog closes the menu on the player screen. The volume, brightness and
			// failed load branches keep it open by clearing autoClose.
			canvas.dialog = null;
		}
	}
	
	/**
	 * Moves the selection within the current level with wrap-around. For example, in a 5-row
	 * level, moving up from 0 gives 4 and moving down from 4 gives 0.
	 */
	public final void moveSelection(boolean down) {
		FolderNode[] menu = currentMenu();
		if (menu == null) return;
		if (down==false) {
			if (selected == 0) {
				if (menu!= null && menu.length > 0) {
					selected = menu.length-1;
				}
			} else {
				selected--;
			}
		} else if (down==true) {
			if (selected == menu.length-1) {
				selected = 0;
			} else {
				selected++;
			}
		}
	
		current = menu[selected];
	}
	/**
	 * Opens the submenu of current, or runs its action when it is a leaf.
	 */
	public final void enterSubmenu() {
		if (current.children != null) {
			// selected still holds the parent's row at this point, so it is pushed as that level's
			// history entry before being reset for the child level.
			current = current.children[0];
			history.addElement(new Integer(selected));
			selected = 0;
		} else {
			performAction();
		}
	}
	/**
	 * Precondition: history must be non-empty. With an empty history, elementAt(-1) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void goBack() {
		selected = Integer.parseInt(history.elementAt(history.size()-1).toString());
		history.removeElementAt(history.size()-1);
		FolderNode[] menu = currentMenu();
		current = menu[selected];
	}
	
	/**
	 * Paints the footer bar: a separator line one pixel above it, a filled bar of footerHeight
	 * plus 1, the title at the left and backLabel right-aligned with a 2-pixel margin.
	 */
	public final void drawFooter(Graphics g) {	
		g.setColor(PlayerScreen.layout.highlightColor);
		g.drawLine(0, PlayerScreen.layout.height-footerHeight-1,
			PlayerScreen.layout.width, PlayerScreen.layout.height-footerHeight-1);
	
		// Fill footer background
		g.setColor(PlayerScreen.layout.highlightColor);
		g.fillRect(0, PlayerScreen.layout.height-footerHeight, PlayerScreen.layout.width, footerHeight+1);
	
		g.setColor(PlayerScreen.layout.highlightTextColor);
		g.drawString(title, 2, PlayerScreen.layout.height-footerHeight+3, Graphics.TOP|Graphics.LEFT);
		g.drawString(backLabel, PlayerScreen.layout.width
				-Util.defaultFont.stringWidth(backLabel)-2,
				PlayerScreen.layout.height-footerHeight+3, Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Draws every open level as a cascade, from the root to the current level. Each box is shifted
	 * right by one fixed column width and placed level with the row chosen in its parent.
	 */
	public final void drawMenus(Graphics g) {
		int y = PlayerScreen.layout.height;
		FolderNode[] menu = items;
		int w, temp, x;
		for (int i=0; i<history.size()+1; i++) {
			// The column step is 3 pixels plus the width of a fixed sample string, whatever the
			// actual item widths are.
			x = i*(3+Util.defaultFont.stringWidth("Олег Рон")); // Menu's x position
			int menuHeight = (2+Util.lineHeight)*menu.length;  // Menu's height
	
			// Pulls the box up so its bottom sits just above the footer. For example, with height
			// 320, footerHeight 17, lineHeight 12 and 5 rows, menuHeight is 70 and y becomes 233.
			if (y + menuHeight + footerHeight > PlayerScreen.layout.height) {
				y = PlayerScreen.layout.height-footerHeight-menuHeight;
			}
			w = 0; // Menu's width
			// Box width is the widest row: text width plus 4, plus arrowWidth for rows with a
			// submenu.
			for (int j=0; j<menu.length; j++) {
				temp = 4+Util.defaultFont.stringWidth(menu[j].name);
				if (menu[j].children != null) {
					temp += arrowWidth;
				}
				if (temp > w) {
					w = temp;
				}
			}

			g.setColor(PlayerScreen.layout.highlightColor);
			g.drawRect(x, y-2, w+1, menuHeight+1);
			g.setColor(0xFFFFFF);
			g.fillRect(x+1, y-1, w, menuHeight);

			int tempSel;
			// The deepest level uses the live selection, while each ancestor level highlights the
			// row stored for it in history.
			if (i == history.size()) {
				tempSel = selected;
			} else {
				tempSel = Integer.parseInt(history.elementAt(i).toString());
			}
			for (int j=0; j<menu.length; j++) {
				if (j == tempSel) {
					g.setColor(PlayerScreen.layout.highlightColor);
					g.fillRect(x+1, y-1+j*(Util.lineHeight+2),
						w, Util.lineHeight+2);
					
					g.setColor(PlayerScreen.layout.highlightTextColor);
					g.drawString(menu[j].name, x+3, y+j*(Util.lineHeight+2),
							Graphics.TOP|Graphics.LEFT);
					// Only the first character of the label is checked for a marker, so plain
					// labels draw no box.
					drawCheckBox(menu[j].name.substring(0, 1), g, true, x+3,
						y+j*(Util.lineHeight+2));
	
					if (menu[j].children != null) {
						drawArrow(g, true, x+w-arrowWidth,
							y + j*(Util.lineHeight+2));
					}
				} else {
					g.setColor(PlayerScreen.layout.textColor);
					g.drawString(menu[j].name, x+3, y+j*(Util.lineHeight+2), Graphics.TOP|Graphics.LEFT);
					drawCheckBox(menu[j].name.substring(0, 1), g, false, x+3, y+j*(Util.lineHeight+2));
					if (menu[j].children != null) {
						drawArrow(g, false, x+w-arrowWidth,
							y + j*(Util.lineHeight+2));
					}
				}
			}
	
			// Moves y down to the highlighted row, so the next level's box starts level with its
			// parent row before the clamp above is applied again.
			y += (2+Util.lineHeight)*(tempSel);
			if(i < history.size()) {
				menu = menu[Integer.parseInt(history.elementAt(i).toString())].children;
			}
		}
	}
	
	public final void drawAll(Graphics g) {
		drawFooter(g);
		drawMenus(g);
	}
	
	/**
	 * Builds a leaf node. Callers attach a children array afterwards to turn it into a submenu.
	 */
	public final FolderNode createItem(String name, String action) {
		FolderNode item = new FolderNode();
		item.name = name;
		item.action = action;
	
		return item;
	}
	
	/**
	 * Replays the history from the root, descending into the stored row of each level. With an
	 * empty history it returns items.
	 */
	public final FolderNode[] currentMenu() {
		FolderNode[] menu = items;
		for (int i=0; i<history.size(); i++) {
			menu = menu[Integer.parseInt(history.elementAt(i).toString())].children;
		}
		return menu;
	}
	// Helper function for drawing submenu arrow for specified folder
	public final void drawArrow(Graphics g, boolean selected, int x, int y) {
		// Without the sign icon no arrow is drawn, but the row's reserved arrow width remains.
		if (canvas.signIcon == null) return;
		// Copies a 4x7 slice of the sign icon from row 7, taking column 4 for a highlighted row
		// and 0 otherwise. It is centred vertically by (lineHeight-7)/2.
		Util.drawClippedImage(g, canvas.signIcon, selected?4:0, 7, 4, 7, x+1,
			y+(Util.lineHeight-7)/2);
	}
	// Helper function used to draw a checkbox indicator for the menu item
	public final void drawCheckBox(String type, Graphics g, boolean selected, int x, int y) {
		// The marker background matches the row: the highlight colour on the selected row, white
		// otherwise.
		int fillColor = selected?PlayerScreen.layout.highlightColor:Util.parseHexColor("#FFFFFF");
		// A filled marker covers the glyph with background and draws a 7x7 icon slice, taking
		// column 7 when selected and 0 otherwise. An empty marker is only blanked out.
		if (type.equals("■")) {
			g.setColor(fillColor);
			g.fillRect(x, y, Util.defaultFont.stringWidth(type), Util.lineHeight);
			Util.drawClippedImage(g, canvas.signIcon, selected?7:0, 0, 7, 7, x+1,
				y+(Util.lineHeight-7)/2);
		} else if (type.equals("□")) {
			g.setColor(fillColor);
			g.fillRect(x, y, Util.defaultFont.stringWidth(type), Util.lineHeight);
		}
	}
}
