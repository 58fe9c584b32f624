/*
 * Full-screen canvas with three views chosen by screenMode: the playlists in model.albums, the
 * tracks of one playlist, and a file-system browser whose file entries can be marked. keyReleased
 * drives the screen: it moves the selection, opens and closes the soft-key Menu overlay, steps
 * between views, starts playback on the shared player screen and reloads directories. paint then
 * draws the current view, the menu and a position counter. loadDirectory reads directory listings
 * on a background thread. applyName and closeDialog are the callbacks a name input box uses to
 * create or rename playlists through PlaylistStore before this canvas is shown again.
 */
package unnamed;

import TalmeDor.TalmeDor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Playlist editor canvas.
 */

public final
class PlaylistScreen
extends Canvas {

    /**
     * A reference to the main player screen.
     */
    public
    PlayerScreen model;
    /**
     * Size and position properties.
     */
    public
    int leftMargin = 1;
    public
    int topMargin = 1;

    /**
     * Cursor in whichever view is shown; reset to 0 on every view change and when a directory
     * finishes loading.
     */
    public
    int selectedIndex = 0;

    /**
     * Space kept free at the bottom for the soft-key footer: one text line plus 5 px.
     */
    public
    final int bottomMargin = Util.lineHeight + 5;
    /**
     * Item icons.
     */
    public
    Image icons;

    /**
     * Rebuilt on each view change and set to null when leaving for the main screen; paint skips it
     * while null.
     */
    public
    Menu softKeys;
    /**
     * The current state of the screen. Options: "playList"
     * (playlist list), "playFile" (playlist details), "dir"
     * (system directory).
     */
    public
    String screenMode;
    /**
     * Whether the soft keys menu is open.
     */
    public
    boolean dialogOpen = false;
    /**
     * The action to perform after successful user input given the
     * soft keys menu name
     */
    public
    String pendingAction = "";
    /**
     * Last used index of <code>model.albums</code>
     */
    public
    int savedIndex;
    /**
     * Playlist "files" bookkeeping.
     */
    public
    Album currentTrackList;
    /**
     * File system directory browser.
     */
    public
    TextState[] entries;

    /**
     * Empty means the root list; opening a folder appends its entry text, and going up trims back
     * to the previous '/'.
     */
    public
    String currentDir = "";

    public
    FileBrowser browser;

    /**
     * Read by the loading thread, so it is set before that thread starts.
     */
    public
    String startDir;

    public PlaylistScreen() {
        super();

        // Uses the same state object as the main player screen, so playlist and playback changes
        // made here are seen there.
        model = TalmeDor.state;
        this.setFullScreenMode(true);

        // Any exception here is swallowed and leaves icons, softKeys and screenMode unset.
        try {
            // One strip image; each 16×16 icon is cut out by its x offset.
            icons = Image.createImage("/res/is.png");
            softKeys = new Menu(2);
            screenMode = "playList";
        } catch (Exception e) {
            ;
        }
    }

    public final
    void paint(Graphics g) {
        g.setFont(Util.defaultFont);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, PlayerScreen.layout.width, PlayerScreen.layout.height);

        if(screenMode.equals("playList")) {
            drawPlaylist(g);
        } else if(screenMode.equals("playFile")) {
            drawFileList(g);
        } else if(screenMode.equals("dir")) {
            drawDirectory(g);
        }

        if(softKeys != null) {
            // The open menu is drawn in full over the view; when closed, only its footer bar
            // shows.
            if(dialogOpen) {
                softKeys.drawAll(g);
            } else {
                softKeys.drawFooter(g);
            }
        }

        // Drawn last so the counter sits on top of the footer.
        drawCounter(g);
    }
    /**
     * Draws scrollBar expressing the <code>itemsPerPage</code>
     * over <code>totalItems</code> at <code>itemOffset</code> in
     * a graphic context <code>g</code>
     * @param g Graphics Output graphic context
     * @param itemsPerPage int Number of items shown per page
     * @param totalItems int Total number of items
     * @param itemOffset int Number of items currently at top
     */
    public final
    void drawScrollBar(Graphics g, int itemsPerPage, int totalItems,
            int itemOffset) {
        // Clears the 4 px right-hand column first so no old bar remains when the list fits on one
        // page.
        g.setColor(255, 255, 255);
        g.fillRect(PlayerScreen.layout.width - 4, topMargin, 4,
                PlayerScreen.layout.height - topMargin - bottomMargin);
        // scrollbar
        if(itemsPerPage < totalItems && totalItems > 0) {
            g.setColor(PlayerScreen.layout.highlightColor);
            g.drawLine(PlayerScreen.layout.width - 2, topMargin,
                    PlayerScreen.layout.width - 2, PlayerScreen.layout.height - topMargin
                    - bottomMargin);

            // Bar length matches the visible share: a 298 px track with 10 rows per page and 40
            // items gives 10*298/40 = 74 px.
            int scrollLen =
                    itemsPerPage * (PlayerScreen.layout.height - topMargin
                    - bottomMargin) / totalItems;
            int scrollOffset = 0;

            // Callers pass selectedIndex - len + 1, which is zero or negative while the selection
            // is on the first page, so the bar stays at the top.
            if(itemOffset <= 0) {
                scrollOffset = 0;
            } else {
                // The bar travels over the track minus its own length: offset 15 of 30 scrollable
                // items gives 15*(298-74)/30 = 112 px.
                scrollOffset =
                        itemOffset
                        * ((PlayerScreen.layout.height - topMargin - bottomMargin)
                        - scrollLen)
                        / (totalItems - itemsPerPage);
            }

            g.fillRect(PlayerScreen.layout.width - 3, scrollOffset + topMargin, 3,
                    scrollLen);
        }
    }
    /**
     * Draws "<code>selectedIndex</code>/<code>totalItems</code>"
     * at the center of the bottom bar
     * @param g Graphics Output graphic context
     */
    public final
    void drawCounter(Graphics g) {
        // The counter is 1-based; a missing or empty list shows 0/0.
        int pos = selectedIndex + 1;
        int len = 0;

        if(screenMode == "playList") {
            if(model.albums != null && model.albums.length > 0) {
                len = model.albums.length;
            } else {
                pos = 0;
            }
        } else if(screenMode == "playFile") {
            if(currentTrackList != null && currentTrackList.tracks != null
                    && currentTrackList.tracks.length > 0) {
                len = currentTrackList.tracks.length;
            } else {
                pos = 0;
            }
        } else if(screenMode == "dir") {
            if(entries != null && entries.length > 0) {
                len = entries.length;
                // Inside a folder, one entry is left out of both numbers, e.g. 6 entries with the
                // fourth selected show 3/5.
                if(currentDir.equals("") == false) {
                    pos--;
                    len--;
                }
            } else {
                pos = 0;
            }
        }
        g.setColor(PlayerScreen.layout.highlightTextColor);
        String str = String.valueOf(pos) + "/" + String.valueOf(len);
        // Centred horizontally, 4 px below the top of the footer.
        g.drawString(str, (PlayerScreen.layout.width - Util.defaultFont
                .stringWidth(str)) / 2,
                PlayerScreen.layout.height - softKeys.footerHeight
                + 4,
                Graphics.TOP | Graphics.LEFT);

    }
    /**
     * Draws the playlist items list
     * @param g Graphics Output graphic context
     */
    public final
    void drawPlaylist(Graphics g) {
        // playlists list
        if(model.albums != null && model.albums.length > 0) {
            // entries per page
            int len;
            // first entry index
            int first = 0;
            // Rows per page from the space between the margins: a 320 px screen, 16 px lines and a
            // 21 px bottom margin give 297/18 = 16 rows.
            len =
                    (PlayerScreen.layout.height - bottomMargin - topMargin * 2)
                    / (Util.lineHeight + 2);
            // if list is longer than the page
            if(selectedIndex + 1 > len) {
                // Keeps the selection on the bottom row once it passes the first page: with 16
                // rows, index 20 starts the page at 5.
                first =
                        selectedIndex
                        - len + 1;
            }
            if(first < 0) {
                first = 0;
            }
            // draw entries
            int i = 0;
            // Draws until the list ends or the next row would start past the footer line.
            while(first < model.albums.length
                    && i * (Util.lineHeight + 2) + topMargin * 2
                    <= PlayerScreen.layout.height
                    - bottomMargin) {
                // Every playlist row uses the same icon cell.
                Util.drawClippedImage(g, icons, 256, 0, 16, 16, leftMargin, i
                        * (Util.lineHeight + 2)
                        + topMargin);
                // highlight the selected entry
                if(first == selectedIndex) {
                    // The highlight is only as wide as the name plus 2 px, not the whole row.
                    g.setColor(PlayerScreen.layout.highlightColor);
                    g.fillRect(leftMargin + 16, i * (Util.lineHeight + 2)
                            + topMargin,
                            Util.defaultFont
                            .stringWidth(model.albums[first].name) + 2,
                            Util.lineHeight + 2);
                    g.setColor(PlayerScreen.layout.highlightTextColor);
                    g.drawString(model.albums[first].name, leftMargin + 17, i
                            * (Util.lineHeight + 2)
                            + topMargin + 1,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(PlayerScreen.layout.textColor);
                    g.drawString(model.albums[first].name, leftMargin + 17, i
                            * (Util.lineHeight + 2)
                            + topMargin + 1,
                            Graphics.TOP | Graphics.LEFT);
                }
                first++;
                i++;
            }

            // Passes the same first-row offset that chose the page, so the bar matches the rows
            // shown.
            drawScrollBar(g, len, model.albums.length, selectedIndex - len
                    + 1);
        } else {
            g.setColor(PlayerScreen.layout.textColor);
            g.drawString("Нет списка", leftMargin, topMargin + 1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * Draws the items list of the playlist represented by
     * <code>currentTrackList</code>
     * @param g Graphics Output graphic context
     */
    public final
    void drawFileList(Graphics g) {
        // files list
        if(currentTrackList != null && currentTrackList.tracks != null
                && currentTrackList.tracks.length > 0) {
            int len;
            int first = 0;

            // Same paging rule as the playlist view.
            len =
                    (PlayerScreen.layout.height - bottomMargin - topMargin * 2)
                    / (Util.lineHeight + 2);

            if(selectedIndex + 1 > len) {
                first = selectedIndex - len + 1;
            }
            if(first < 0) {
                first = 0;
            }

            int i = 0;
            while(first < currentTrackList.tracks.length
                    && i * (Util.lineHeight + 2) + topMargin * 2
                    <= PlayerScreen.layout.height - bottomMargin) {
                // The icon cell comes from the file type of the name, 16 px per type.
                Util.drawClippedImage(g, icons,
                        Util.getFileType(currentTrackList.tracks[first].fileName)
                        * 16, 0, 16, 16, leftMargin, i * (Util.lineHeight + 2)
                        + topMargin);

                if(first == selectedIndex) {
                    g.setColor(PlayerScreen.layout.highlightColor);
                    // Rows show the 1-based position before the name, e.g. 3.song.mp3, and the
                    // highlight is sized to that whole label.
                    g.fillRect(leftMargin + 16, i * (Util.lineHeight + 2)
                            + topMargin,
                            Util.defaultFont.stringWidth(String.valueOf(first
                            + 1)
                            + "."
                            + currentTrackList.tracks[first].fileName)
                            + 2, Util.lineHeight + 2);
                    g.setColor(PlayerScreen.layout.highlightTextColor);
                    g.drawString(String.valueOf(first + 1) + "."
                            + currentTrackList.tracks[first].fileName,
                            leftMargin + 17, i * (Util.lineHeight + 2)
                            + topMargin + 1,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(PlayerScreen.layout.textColor);
                    g.drawString(String.valueOf(first + 1) + "."
                            + currentTrackList.tracks[first].fileName,
                            leftMargin + 17, i * (Util.lineHeight + 2)
                            + topMargin + 1,
                            Graphics.TOP | Graphics.LEFT);
                }
                first++;
                i++;
            }

            drawScrollBar(g, len, currentTrackList.tracks.length, selectedIndex
                    - len
                    + 1);
        } else {
            g.setColor(PlayerScreen.layout.textColor);
            g.drawString("Список пуст", leftMargin, topMargin + 1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws nothing while entries is null, as it is while loadDirectory is still reading.
     */
    public final
    void drawDirectory(Graphics g) {
        // dir list
        if(entries != null && entries.length > 0) {
            int len;
            int first = 0;

            len =
                    (PlayerScreen.layout.height - bottomMargin - topMargin * 2)
                    / (Util.lineHeight + 2);

            if(selectedIndex + 1 > len) {
                first = selectedIndex - len + 1;
            }
            if(first < 0) {
                first = 0;
            }

            int i = 0;
            while(first < entries.length
                    && i * (Util.lineHeight + 2) + topMargin * 2
                    <= PlayerScreen.layout.height - bottomMargin) {
                // file icon
                if(entries[first].marked) {
                    // Marked entries show a fixed icon cell instead of their type icon.
                    Util.drawClippedImage(g, icons, 288, 0, 16, 16, leftMargin,
                            i * (Util.lineHeight + 2) + topMargin);
                } else {
                    Util.drawClippedImage(g, icons,
                            Util.getFileType(entries[first].text) * 16, 0, 16,
                            16, leftMargin, i * (Util.lineHeight + 2)
                            + topMargin);
                }

                // Only the shown label loses a trailing '/'; the entry keeps its full text for
                // opening folders.
                String drawStr = entries[first].text;
                // remove the slash
                if(drawStr.endsWith("/")) {
                    drawStr = drawStr.substring(0, drawStr.length() - 1);
                }
                // highlight
                if(first == selectedIndex) {
                    g.setColor(PlayerScreen.layout.highlightColor);
                    g.fillRect(leftMargin + 16, i * (Util.lineHeight + 2)
                            + topMargin,
                            Util.defaultFont.stringWidth(drawStr) + 2,
                            Util.lineHeight + 2);
                    g.setColor(PlayerScreen.layout.highlightTextColor);
                    g.drawString(drawStr, leftMargin + 17, i * (Util.lineHeight + 2)
                            + topMargin + 1,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(PlayerScreen.layout.textColor);
                    g.drawString(drawStr, leftMargin + 17, i * (Util.lineHeight + 2)
                            + topMargin + 1,
                            Graphics.TOP | Graphics.LEFT);
                }
                first++;
                i++;
            }

            drawScrollBar(g, len, entries.length, selectedIndex - len
                    + 1);
        }
    }
    /**
     * Applies the name entered in the name input box
     * @param name String Name entered by user
     * @param inputBox NameInputBox Name inputbox screen
     */
    public final
    void applyName(String name, NameInputBox inputBox) {
        // if pending action is "New List"
        if(pendingAction.equals("newList")) {
            // An empty name creates nothing, but the dialog is still closed below.
            if(name.equals("") == false) {
                PlaylistStore ps = new PlaylistStore();
                // On a duplicate, the alert returns to the input box and pendingAction is kept, so
                // another name can be entered.
                if(ps.hasPlaylist(name)) {
                    Util.showAlert("Имя списка уже есть", inputBox,
                            2000);
                    return;
                }
                // A new playlist starts with no tracks; albums is reloaded so the list shows it.
                ps.createPlaylist(name, new MediaItem[0]);
                model.albums = ps.loadPlaylists();
            }
        }
        // if pending action is "Rename"
         else if(pendingAction.equals("renList")) {
            if(name.equals("") == false) {
                PlaylistStore ps = new PlaylistStore();
                // The check leaves out the playlist being renamed, so it may keep its own name.
                if(ps.hasPlaylistWithOtherId(name, model.albums[selectedIndex].index)) {
                    Util.showAlert("Имя списка уже есть", inputBox,
                            2000);
                    return;
                }
                ps.updatePlaylist(name, model.albums[selectedIndex]);
                model.albums = ps.loadPlaylists();
            }
        }
        // Reached after success or an empty name: the menu closes and this canvas is shown again.
        pendingAction = "";
        dialogOpen = false;
        TalmeDor.display.setCurrent(this);
    }
    /**
     * Closes the name input box without applying the name
     * @param inputBox NameInputBox Name inputbox screen
     */
    public final
    void closeDialog(NameInputBox inputBox) {
        // Same reset as after applyName, with no playlist change.
        pendingAction = "";
        dialogOpen = false;
        TalmeDor.display.setCurrent(this);
    }

    public final
    void moveSelection(boolean down) {
        // Size of the list in the current view; 0 when it is missing or empty.
        int maxVal = 0;

        if(screenMode == "playList") {
            maxVal =
                    (model.albums != null && model.albums.length > 0) ? model.albums.
                    length
                    : 0;
        } else if(screenMode == "playFile") {
            maxVal =
                    (currentTrackList != null && currentTrackList.tracks != null
                    && currentTrackList.tracks.length > 0) ? currentTrackList.
                    tracks.
                    length
                    : 0;
        } else if(screenMode == "dir") {
            maxVal =
                    (entries != null && entries.length > 0) ? entries.length
                    : 0;
        }

        if(down == false) {
            // if at 0, loop to the end
            if(selectedIndex != 0) {
                // Up from 0 wraps to the last item, e.g. to 9 with 10 items; with an empty list
                // the cursor stays at 0.
                selectedIndex--;
            } else {
                if(maxVal > 0) {
                    selectedIndex = maxVal - 1;
                }
            }
        } else if(down) {
            // if at the end, loop to the first item
            if(selectedIndex < maxVal - 1) {
                selectedIndex++;
            } else {
                // Down from the last item wraps to 0; an empty list also lands on 0.
                selectedIndex = 0;
            }
        }
    }

    public final
    void loadDirectory(String dir) {
        // Kept in a field because the anonymous thread reads it after this method returns.
        startDir = dir;
        // Clearing entries first makes paint show an empty view until the new listing is ready.
        entries = null;
        browser = new FileBrowser();

        Thread t = new Thread() {
            public final
            void run() {
                FileBrowser fb = browser;
                try {
                    String[] list;
                    // filled here, shown only when whole
                    TextState[] listed;
                    // An empty path lists the file-system roots and resets currentDir to match.
                    if(startDir.equals("")) {
                        list = fb.listRoots();
                        currentDir = "";
                    } else {
                        list = fb.listDirectory(startDir);
                    }
                    listed = new TextState[list.length];
                    for(int i = 0; i < list.length; i++) {
                        listed[i] = new TextState();
                        listed[i].text = list[i];
                    }

                    // The cursor is reset before the new array appears, so it never points past a
                    // shorter list.
                    selectedIndex = 0;
                    entries = listed;
                    repaint();
                } catch (Exception e) {
                    // A failed listing leaves entries null, so the view stays empty.
                    e.printStackTrace();
                }
            }
        };

        // Listing runs off the key-handling thread, so keys and painting keep working meanwhile.
        t.start();
    }

    public final
    void keyReleased(int keyCode) {
        // The footer's back label follows whether the menu is open before any key is handled.
        if(dialogOpen) {
            softKeys.backLabel = "Отмена";
        } else {
            softKeys.backLabel = "Назад";
        }

        switch (keyCode) {
            // OK buttons
            case Canvas.KEY_NUM5:
            case -20:
            case -5: {
                // if dialog is open, then perform the action
                if(softKeys != null && dialogOpen) {
                    // A menu item with an action runs it; one without opens its submenu.
                    if(softKeys.current.action != null) {
                        softKeys.performAction();
                    } else {
                        softKeys.enterSubmenu();
                    }
                } else {
                    // if on the hierarchy of playlist -> items
                    if(screenMode == "playList") {
                        if(model.albums != null && model.albums.length > 0) {
                            // Remembers which playlist was opened, since selectedIndex is reused
                            // as the track cursor.
                            savedIndex = selectedIndex;
                            currentTrackList = model.albums[selectedIndex];
                            screenMode = "playFile";
                            dialogOpen = false;
                            selectedIndex = 0;
                            // The track view gets its own menu.
                            softKeys = new Menu(3);
                            repaint();
                        }
                    }
                    // if viewing the items of a playlist, play the selected one
                    else if(screenMode == "playFile") {
                        // if there are albums and playlist is not empty
                        if(model.albums != null && model.albums.length > 0
                                && currentTrackList != null
                                && currentTrackList.tracks.length > 0) {
                            // stop any playing file
                            model.player.stop();

                            // The opened playlist becomes the main screen's playing list, so
                            // advance works through its tracks afterwards.
                            model.tracks = model.albums[savedIndex].tracks;
                            model.albumIndex = savedIndex;
                            if(model.tracks.length > 0) {
                                // The main screen's selected and playing indexes follow the track
                                // chosen here.
                                model.selectedIndex = selectedIndex;
                                model.playingIndex = selectedIndex;
                                String audioFile =
                                        model.tracks[model.playingIndex].folder
                                        + "/"
                                        + model.tracks[model.playingIndex].
                                        fileName;
                                model.player.loadFile(audioFile);
                                model.player.play();
                            } // if no files, load nothing
                            else {
                                // With no tracks, the player is unloaded through an empty path.
                                model.selectedIndex = 0;
                                model.playingIndex = 0;
                                model.player.loadFile("");
                            }
                        }
                    }
                    // if in the add directories mode
                    else if(screenMode == "dir") {
                        // Entries that Util.isDirectory accepts are opened; other entries toggle
                        // their mark.
                        if(entries != null && entries.length > 0) {
                            // if a folder has been clicked
                            if(Util.isDirectory(entries[selectedIndex].text)) {
                                // if "Up" option selected
                                if(entries[selectedIndex].text == "..") {
                                    // Trims to the '/' before the trailing one: E:/Music/Rock/
                                    // becomes E:/Music/, and E:/ becomes empty, which then lists
                                    // the roots.
                                    currentDir =
                                            currentDir.
                                            substring(
                                            0,
                                            currentDir.
                                            lastIndexOf(
                                            '/',
                                            currentDir.length() - 2)
                                            + 1);
                                } else {
                                    // The entry text is appended unchanged to the current path.
                                    currentDir += entries[selectedIndex].text;
                                }
                                // Loads asynchronously; entries stays null until the thread
                                // finishes.
                                loadDirectory(currentDir);
                            }// if a file has been clicked
                            else {
                                // reverse the state of checkbox
                                entries[selectedIndex].marked =
                                        !entries[selectedIndex].marked;
                                repaint();
                            }
                        }
                    }
                }
                // Repaints after every OK press, including presses that changed nothing.
                repaint();
                return;

            }
            // the left soft key
            case -21:
            case -6: {
                // open the soft keys menu
                if(softKeys != null) {
                    // Opening the menu also switches the back label to the cancel text.
                    dialogOpen = true;
                    softKeys.backLabel = "Отмена";

                    repaint();
                    return;
                }
                break;

            }
            // the up key
            case Canvas.KEY_NUM2:
            case -1: {
                // Up and down move the menu cursor while the menu is open, otherwise the list
                // cursor.
                if(softKeys != null && dialogOpen) {
                    softKeys.moveSelection(false);
                } else {
                    moveSelection(false);
                }

                repaint();
                return;
            }
            // the down key
            case Canvas.KEY_NUM8:
            case -2: {
                if(softKeys != null && dialogOpen) {
                    softKeys.moveSelection(true);
                } else {
                    moveSelection(true);
                }

                repaint();
                return;
            }
            // the right key
            case Canvas.KEY_NUM6:
            case -4: {
                //if open dialog, perform the action
                if(softKeys != null && dialogOpen) {
                    // Right runs the current menu item's action directly, without the submenu
                    // check that OK makes.
                    softKeys.performAction();
                }
                repaint();
                return;
            }
            // the left key
            case Canvas.KEY_NUM4:
            case -3: {
                if(softKeys != null) {
                    // Left steps back through menu levels first and closes the menu only at the
                    // top level.
                    if(softKeys.history.size() > 0) {
                        // go back in history if possible
                        softKeys.goBack();
                    } else {
                        // else close it
                        dialogOpen = false;
                    }
                }
                repaint();
                return;
            }
            // the right soft key
            case -22:
            case -7: {
                // close dialogue
                if(dialogOpen) {
                    // With the menu open, the right soft key only closes it and leaves the view
                    // unchanged.
                    dialogOpen = false;
                    softKeys.backLabel = "Назад";

                    repaint();
                    return;
                }
                // else, if handled in the main screen, then go back to it
                if(screenMode == "playList") {
                    if(softKeys != null) {
                        softKeys = null;
                    }

                    // From the playlist view, the right soft key returns to the main player
                    // screen.
                    TalmeDor.display.setCurrent(model);
                    return;
                }
                // if handled in the playlist -> items, go up one level
                else if(screenMode == "playFile") {
                    // Back to the playlist view with its own menu; the cursor restarts at 0 rather
                    // than at savedIndex.
                    softKeys = new Menu(2);
                    screenMode = "playList";
                    selectedIndex = 0;
                    dialogOpen = false;
                } // if handled in the add files mode, go back to the playlist items
                else if(screenMode == "dir") {
                    // free the buffer
                    entries = null;
                    // Leaving the browser drops the listing and resets the path, so the next visit
                    // starts with an empty currentDir.
                    currentDir = "";
                    softKeys = new Menu(3);
                    screenMode = "playFile";
                    selectedIndex = 0;
                    dialogOpen = false;
                }
                // Repaint shows the view one level up.
                repaint();
                return;
            }
        }
    }
}//class end
