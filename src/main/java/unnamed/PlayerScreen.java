/*
 * Full-screen canvas that runs the player UI. The constructor restores playlists and saved state
 * through the store, picks a skin, loads its images, opens the current track in the audio player,
 * and builds the layout and an off-screen lyrics buffer. Each paint redraws the header strip
 * (timer, scrolling title, progress gauge, volume, mode) and then either the track list or the
 * lyrics view, with any menu, lock icon and popup message on top. Key handlers change shared
 * fields such as selection, playing index, lock, lyrics mode and dialog, then request repaints,
 * while background threads time the popups and scroll a long selected row. keyPressed, keyRepeated
 * and keyReleased cooperate through keyBusy and holdingKey, so a held key is not also handled as a
 * short release.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerScreen extends Canvas {
	// Core UI components
	public Image background;      // Главный фон приложения
	public Image gauge;           // Полоса прогресса трека
	public Image muteIcon;        // Иконка отключенного звука
	public Image volumeIcon;      // Иконка регулировки громкости
	public Image startIcon;       // Иконка запуска (когда трек не играет)
	public Image modeIcon;        // Иконки режимов воспроизведения
	public Image timeDigits;      // Изображения цифр времени
	public Image lockIcon;        // Иконка блокировки
	public Image typeIcon;        // Иконка режима (список/текст песен)
	public Image signIcon;        // Изображение sign.png

	// Playback state
	public MediaItem[] tracks = null;  // Треки в текущем альбоме
	public Album[] albums = null;      // Все доступные альбомы
	/**
	 * selectedIndex is the highlighted row and playingIndex the track loaded into the player, both
	 * indexes into tracks; albumIndex indexes albums.
	 */
	public int selectedIndex, playingIndex, albumIndex;
	public AudioPlayer player;
	/**
	 * Shared by all instances and replaced on each initLayout call; the draw methods read
	 * positions, sizes and colours from it.
	 */
	public static Layout layout;    // UI element positioning
	public boolean lightOn;
	/**
	 * Passed with lightOn to LightControl.setBacklight when the star key is held; it is set to 60
	 * before the saved state is applied.
	 */
	public int lightTimeout;
	public boolean locked = false;  
	/**
	 * keyBusy is cleared by each press and set by each repeat, so the release that ends a held key
	 * is ignored; messageShowing lets only one popup thread run at a time.
	 */
	public boolean lyricsMode = false, keyBusy, messageShowing = false;
	/**
	 * Popup text drawn over each paint while non-null; newlines split it into lines, and the value
	 * sysTime is expanded by drawMessage.
	 */
	public String message;
	public LyricLoader lyrics;
	/**
	 * Line index and scroll offset last drawn into the lyrics buffer, so drawLyrics can skip a
	 * redraw when nothing moved; -1 forces the first draw.
	 */
	public int lastLyricLine = -1, lastLyricOffset = -1;
	public PlaylistStore library;      // Playlist and settings storage
	/**
	 * Holds Integer row indexes; a row found here is drawn in playedColor unless it is the playing
	 * row.
	 */
	public Vector playedTracks;        // Historical playback tracker
	/**
	 * Set while key 1 is held; every popup thread keeps sleeping while it is true, so the popup
	 * stays up until release.
	 */
	public boolean holdingKey = false;
	public Menu dialog;
	public String skinPath;
	// Временные изображения
	public Graphics screenGraphics = null, lyricsGraphics = null;
	public Image lyricsBuffer;
	// Анимация прокрутки
	public int titleScroll;// сдвиг заголовка
	/**
	 * Scroll state for the selected row: scrollIndex is the row being scrolled, scrollRange the
	 * pixels it may shift, scrollDirection +1 or -1 per step, and scrollThreadRunning keeps a
	 * single scroll thread alive.
	 */
	public boolean scrolling = false;
	public int scrollIndex = -1;
	public int scrollDirection = 1;
	public int scrollRange;
	public boolean scrollThreadRunning = false;

	/**
	 * Order matters: saved state is applied before the skin is chosen and images loaded, and the
	 * layout must exist before the lyrics buffer is sized from it.
	 */
	public PlayerScreen() { 
			setFullScreenMode(true);
			library = new PlaylistStore();
			// albums may come back null or empty; the checks below then leave tracks null and
			// nothing is loaded into the player.
			albums = library.loadPlaylists();
			player = new AudioPlayer(this);
			albumIndex = 0;
			titleScroll = 0;
			playingIndex = 0;
			lightOn = false;
			lightTimeout = 60;
			// skinPath, albumIndex and playingIndex are checked after this call because the saved
			// state can set them.
			library.loadState(this);
			if(skinPath==null || skinPath==""){
				skinPath = "/res/blue";
		}
			loadImages();
			selectedIndex = playingIndex;
			if(albums!=null && albums.length>0){
				// Out-of-range stored indexes reset to 0; e.g. playingIndex 7 with 5 tracks
				// selects and plays track 0.
				if(albumIndex>=albums.length) albumIndex = 0;
				tracks = albums[albumIndex].tracks;
				if(playingIndex>=tracks.length) selectedIndex = playingIndex = 0;
			}
			playedTracks = new Vector();
			if(tracks!=null && tracks.length>0){
			 // The file path is the track's folder and file name joined by a slash, the same form
			 // used everywhere a track is opened.
			 player.loadFile(tracks[playingIndex].folder+"/"+tracks[playingIndex].fileName); 
		}
			player.adjustVolume(0);
		initLayout();
			// The buffer covers the whole screen, but drawLyrics only fills and copies the part
			// below contentTop.
			lyricsBuffer = Image.createImage(layout.width, layout.height);
			lyricsGraphics = lyricsBuffer.getGraphics();
	}

	public final void initLayout() {
		layout = new Layout(skinPath);
	}

	/**
	 * Loads every skin image from skinPath; any failure switches to the default skin and reloads
	 * the whole set, so a custom skin is never mixed with default images.
	 */
	public final void loadImages() {
		try {
			background = Image.createImage(skinPath+"/bg.png");
			gauge = Image.createImage(skinPath+"/guage.png");
			muteIcon = Image.createImage(skinPath+"/mute.png");
			volumeIcon = Image.createImage(skinPath+"/volume.png");
			startIcon = Image.createImage(skinPath+"/start.png");
			timeDigits = Image.createImage(skinPath+"/timenum.png");
			modeIcon = Image.createImage(skinPath+"/mode.png");
			lockIcon = Image.createImage(skinPath+"/lock.png");
			typeIcon = Image.createImage(skinPath+"/type.png");
			signIcon = Image.createImage(skinPath+"/sign.png");
		} catch (Exception e) {
			skinPath = "/res/blue";
			loadImages();
		}
	}

	/**
	 * The first paint draws the full background; later ones repaint only the header strip down to
	 * contentTop, and the content area is repainted further down by the list or lyrics code.
	 */
	public final void paint(Graphics g) {
		if(screenGraphics==null){
			screenGraphics = g;
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}else
			Util.drawClippedImage(g, background, 0, 0, layout.width, layout.contentTop + 1, 0, 0);
		screenGraphics = g; // valid only during this paint
		drawTimer();
		g.setFont(Util.defaultFont);
		// Отрисовка названия текущего трека с анимацией
		g.setClip(layout.titleX, layout.titleY, layout.titleWidth, Util.lineHeight);
		g.setColor(layout.titleColor);
		g.drawString(player.title, layout.titleX + player.scrollOffset + 1,
				layout.titleY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, layout.width, layout.height);
		// Gauge width is elapsed seconds scaled to gaugeWidth, e.g. 30 s of 120 s with gaugeWidth
		// 80 gives 20 px; a zero duration draws nothing and avoids dividing by zero.
		Util.drawClippedImage(g, gauge, 0, 0,
				(player.durationSeconds > 0) ? (player.seconds * layout.gaugeWidth)
						/ player.durationSeconds : 0, layout.gaugeHeight, layout.gaugeX,
				layout.gaugeY);
		if (player.state != 2)
			g.drawImage(startIcon, layout.startX, layout.startY, Graphics.TOP | Graphics.LEFT);
		if (player.muted || player.volume <= 0)
			g.drawImage(muteIcon, layout.muteX, layout.muteY, Graphics.TOP | Graphics.LEFT);
		// Treats volume as a percentage of volumeWidth, e.g. volume 50 with width 40 shows a 20 px
		// bar.
		Util.drawClippedImage(g, volumeIcon, 0, 0, (player.volume * layout.volumeWidth)
				/ 100, layout.volumeHeight, layout.volumeX, layout.volumeY);
		// Mode icons sit side by side in one strip and repeatMode picks the frame, e.g. mode 2 is
		// read from x offset 2 * modeWidth.
		Util.drawClippedImage(g, modeIcon, player.repeatMode * layout.modeWidth, 0,
				layout.modeWidth, layout.modeHeight, layout.modeX, layout.modeY);
	
		// Переключение между режимом трека и лирики
		if (!lyricsMode) {
			// List mode uses the first frame of the type icon; lyrics mode reads from x offset 12
			// instead.
			Util.drawClippedImage(g, typeIcon, 0, 0, layout.typeWidth, layout.typeHeight,
					layout.typeX, layout.typeY);
			// The content area is cleared with the background before the list is drawn, so rows
			// from a previous scroll position do not remain.
			Util.drawClippedImage(g, background, 0, layout.contentTop, layout.width,
					layout.height - layout.contentTop - 1, 0, layout.contentTop);
			drawTrackList(g);
		}else {
			Util.drawClippedImage(g, typeIcon, 12, 0, layout.typeWidth, layout.typeHeight,
					layout.typeX, layout.typeY);
			drawLyrics();
		}
		// Menu, lock icon and popup are drawn last so they sit above the list or lyrics.
		if (dialog != null)
			dialog.drawAll(g);
		if (locked)
			g.drawImage(lockIcon, layout.lockX, layout.lockY, Graphics.TOP | Graphics.LEFT);
		if(message!=null)
			drawMessage(g);
	}
	/**
	 * Draws mm:ss as five cells of the digit strip, where cells 0 to 9 are digits and cell 10 is
	 * drawn between minutes and seconds; e.g. 125 s gives min 2 and sec 5, drawn as cells 0, 2,
	 * 10, 0, 5.
	 */
	public final void drawTimer() {
		int min = player.seconds / 60;
		int sec = player.seconds % 60;
		Util.drawClippedImage(screenGraphics, timeDigits, (min / 10)
				* layout.digitWidth, 0, layout.digitWidth, layout.digitHeight, layout.timerX, layout.timerY);
		Util.drawClippedImage(screenGraphics, timeDigits, (min % 10)
				* layout.digitWidth, 0, layout.digitWidth, layout.digitHeight, layout.timerX + layout.digitWidth,
				layout.timerY);
		Util.drawClippedImage(screenGraphics, timeDigits, 10
				* layout.digitWidth, 0, layout.digitWidth, layout.digitHeight,
				layout.timerX + layout.digitWidth * 2, layout.timerY);
		Util.drawClippedImage(screenGraphics, timeDigits, (sec / 10)
				* layout.digitWidth, 0, layout.digitWidth, layout.digitHeight, layout.timerX + layout.digitWidth
				* 3, layout.timerY);
		Util.drawClippedImage(screenGraphics, timeDigits, (sec % 10)
				* layout.digitWidth, 0, layout.digitWidth, layout.digitHeight, layout.timerX + layout.digitWidth
				* 4, layout.timerY);
	}
	
	/**
	 * Renders the lyrics view into lyricsBuffer, then copies its content area to the screen; any
	 * exception is reported through a message box.
	 */
	public final void drawLyrics() {
		try{
		lyricsGraphics.setFont(Util.defaultFont);
		// Clear and prepare lyrics view
		
		Util.drawClippedImage(lyricsGraphics, background, 0, layout.contentTop,
				layout.width, layout.height - layout.contentTop - 1, 0, layout.contentTop);
		// In player state 1 a centred pause text replaces the lyrics.
		if (player != null && player.state == 1) {
			lyricsGraphics.setColor(layout.lyricsColor);
			lyricsGraphics.drawString("Пауза", (layout.width - Util.defaultFont.stringWidth("Пауза")) / 2, (layout.height - Util.lineHeight)/2,Graphics.TOP|Graphics.LEFT);
		} else if (lyrics != null && !lyrics.loading && lyrics.data != null && lyrics.data.times != null && lyrics.data.times.length > 0) {
				// Walks startIndex back or forward until times[startIndex] <= position <
				// times[startIndex + 1], stopping at the first or last line; e.g. times {0, 5000,
				// 9000} at 6000 ms moves index 0 to 1.
				while (player.positionMillis < lyrics.data.times[lyrics.startIndex] || (lyrics.startIndex < lyrics.data.times.length - 1 && player.positionMillis >= lyrics.data.times[lyrics.startIndex + 1])) {
					if (player.positionMillis < lyrics.data.times[lyrics.startIndex]) {
						if (lyrics.startIndex > 0)
							lyrics.startIndex--;
						else
							break;
					}
					if (player.positionMillis >= lyrics.data.times[lyrics.startIndex + 1]) {
						if (lyrics.startIndex < lyrics.data.times.length - 1)
							lyrics.startIndex++;
						else
							break;
					}
				}
				// The current line's window runs to the next line's time, or to the track's
				// duration for the last line.
				lyrics.startTime = lyrics.data.times[lyrics.startIndex];
				if (lyrics.startIndex < lyrics.data.times.length - 1)
					lyrics.endTime = lyrics.data.times[lyrics.startIndex + 1];
				else
					lyrics.endTime = player.durationMillis;
				lyrics.wrappedLines = lyrics.wrapText(lyrics.data.lines[lyrics.startIndex], layout.lyricsWidth);
				lyrics.textHeight = lyrics.wrappedLines.length * (Util.lineHeight + 2);
				if (player.positionMillis <= lyrics.startTime) {
					lyrics.scrollOffset = 0;
				} else {
					// scrollOffset grows linearly over the window, e.g. textHeight 40 across 0 to
					// 4000 ms at 1000 ms gives an offset of 10.
					lyrics.scrollOffset = (int) ((lyrics.textHeight * (player.positionMillis - lyrics.startTime)) / (lyrics.endTime - lyrics.startTime));
				}
				// Optimize drawing to prevent excessive updates
				if (!lyrics.active && lastLyricLine == lyrics.startIndex && lastLyricOffset >= lyrics.scrollOffset)
					return;
				lastLyricLine = lyrics.startIndex;
				lastLyricOffset = lyrics.scrollOffset;
				// Render current lyric line
				lyricsGraphics.setColor(layout.lyricsColor);
				lyricsGraphics.setClip(layout.lyricsX, layout.contentTop, layout.lyricsWidth,
						layout.lyricsHeight);
				// The highlight colour applies only once playback has passed the line's start
				// time.
				if (player.positionMillis > lyrics.startTime)
					lyricsGraphics.setColor(layout.lyricsActiveColor);
				for (int i = 0; i < lyrics.wrappedLines.length; i++) {
					// The current line's wrapped rows start at mid-screen and move up by
					// scrollOffset as the line plays.
					lyricsGraphics.drawString(lyrics.wrappedLines[i], (layout.width - Util.defaultFont.stringWidth(lyrics.wrappedLines[i])) / 2, layout.height / 2 + (Util.lineHeight + 2)									* i - lyrics.scrollOffset, Graphics.TOP | Graphics.LEFT);
				}
				lyricsGraphics.setColor(layout.lyricsColor);
				// Render previous lines
				int y = lyrics.scrollOffset;
				for (int i = lyrics.startIndex - 1; i >= 0 && y < layout.lyricsHeight / 2; i--) {
					lyrics.wrappedLines = lyrics.wrapText(lyrics.data.lines[i], layout.lyricsWidth);
					y += lyrics.wrappedLines.length * (Util.lineHeight + 2);
					for (int j = 0; j < lyrics.wrappedLines.length; j++) {
						lyricsGraphics.drawString(lyrics.wrappedLines[j], (layout.width - Util.defaultFont.stringWidth(lyrics.wrappedLines[j]))
												/ 2, layout.height / 2 + (Util.lineHeight + 2)										* j - y, Graphics.TOP | Graphics.LEFT);
					}
				}
				// Render upcoming lines
				y = lyrics.textHeight - lyrics.scrollOffset;
				for (int i = lyrics.startIndex + 1; i < lyrics.data.times.length	&& y < layout.lyricsHeight / 2; y += lyrics.wrappedLines.length* (Util.lineHeight + 2), i++) {
					lyrics.wrappedLines = lyrics.wrapText(lyrics.data.lines[i], layout.lyricsWidth);
					for (int j = 0; j < lyrics.wrappedLines.length; j++) {
						lyricsGraphics.drawString(lyrics.wrappedLines[j], (layout.width
												- Util.defaultFont.stringWidth(lyrics.wrappedLines[j])) / 2, layout.height / 2 + (Util.lineHeight + 2)
												* j + y, Graphics.TOP | Graphics.LEFT);
					}
				}
				lyricsGraphics.setClip(0, 0, layout.width, layout.height);
			} else if (lyrics != null && lyrics.loading) {
				lyricsGraphics.setColor(layout.lyricsColor);
				lyricsGraphics.drawString("Загрузка песен...",(layout.width - Util.defaultFont.stringWidth("Загрузка песен...")) / 2, (layout.height - Util.lineHeight)/ 2, Graphics.TOP | Graphics.LEFT);
			} else {
				lyricsGraphics.setColor(layout.lyricsColor);
				lyricsGraphics.drawString("Нет текста песен",(layout.width - Util.defaultFont.stringWidth("Нет текста песен")) / 2, (layout.height - Util.lineHeight)/ 2, Graphics.TOP | Graphics.LEFT);
			}
			// Only rows from contentTop down are copied, so the header painted directly to the
			// screen is kept.
			Util.drawClippedImage(screenGraphics, lyricsBuffer, 0, layout.contentTop, layout.width, layout.height-layout.contentTop-1,0, layout.contentTop);
		}catch (Exception e) {
			MessageBox.showMessage(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Draws the visible slice of the list, shifted so the selected row is the last visible one
	 * once the selection passes the first page.
	 */
	public final void drawTrackList(Graphics g) {
		g.setClip(layout.listX, layout.listY, layout.listWidth, layout.listHeight);
		int offset = 0;
		// Each row is lineHeight + 2 pixels; e.g. listHeight 100 and lineHeight 14 give 6 rows, so
		// selecting index 8 starts the slice at index 3.
		int itemCount = layout.listHeight / (Util.lineHeight + 2);
		if (selectedIndex + 1 > itemCount)
			offset = selectedIndex - itemCount + 1;
		if (offset < 0)
			offset = 0;
		if (tracks != null && tracks.length > 0) {
			int i = offset;
			int j = 0;
			// The <= test also starts a partly clipped extra row at the bottom, e.g. rows at 0 to
			// 96 px for a 100 px list.
			for (; i < tracks.length && j * (Util.lineHeight + 2) <= layout.listHeight; i++, j++) {
				// Rows are numbered from 1 in front of the file name.
				String txt = String.valueOf(i + 1) + ":" + tracks[i].fileName;
				if (i == selectedIndex) {
					g.setColor(layout.selectionColor);
					g.fillRect(layout.listX, j * (Util.lineHeight + 2)
									+ layout.listY,
							Util.defaultFont.stringWidth(txt) + 2,
							Util.lineHeight + 2);
					// Colour precedence for the selected row: playing first, then already played,
					// then the plain selection colour.
					if (playingIndex == i)
						g.setColor(layout.playingColor);
					else if (playedTracks.indexOf(new Integer(i)) != -1)
						g.setColor(layout.playedColor);
					else
						g.setColor(layout.selectedColor);
					// Only the selected row is shifted left by titleScroll.
					g.drawString(txt, layout.listX + 1 - titleScroll, j
							* (Util.lineHeight + 2) + layout.listY + 1,
							Graphics.TOP | Graphics.LEFT);
					// Добавляем потоковый механизм анимации
					if (Util.defaultFont.stringWidth(txt) > layout.listWidth) {
						// Scroll state resets only when a different row becomes selected, so
						// repaints during scrolling keep the current offset.
						if (selectedIndex != scrollIndex) {
							scrollIndex = i;
							scrolling = true;
							titleScroll = 0;
							scrollDirection = 1;
							scrollRange = Util.defaultFont.stringWidth(txt)
									- layout.listWidth + 1;
						}
						// Запускаем анимацию
						if (!scrollThreadRunning)
							(new Thread() {
								// Moves the offset one pixel every 100 ms out to scrollRange,
								// reverses, and stops when it would drop below 0 on the way back,
								// so each selection scrolls one round trip; switching to lyrics
								// mode also stops it.
								public final void run() {
									try {
										scrollThreadRunning = true;
										while (scrolling && !lyricsMode) {
											// Проверяем нужно ли менять направление
											if (scrollDirection == -1
													&& titleScroll
															+ scrollDirection < 0) {
												scrolling = false;
											} else {
												if (titleScroll
														+ scrollDirection < 0
														|| titleScroll
																+ scrollDirection > scrollRange) {
													scrollDirection = -scrollDirection;
												}
												titleScroll += scrollDirection;
											}
											repaint();
											Thread.sleep(100);
										}
										scrollThreadRunning = false;
									} catch (Exception e) {
									}
								}
							}).start();
					}else {
						// A row that fits clears the scroll state, which ends any running scroll
						// thread on its next step.
						titleScroll = 0;
						scrollIndex = -1;
						scrolling = false;
					}
				} else {
					if (playingIndex == i)
						g.setColor(layout.playingColor);
					else if (playedTracks.indexOf(new Integer(i)) != -1)
						g.setColor(layout.playedColor);
					else
						g.setColor(layout.listColor);
					g.drawString(txt, layout.listX + 1, j
							* (Util.lineHeight + 2) + layout.listY + 1,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			g.setColor(layout.listColor);
			// Shown when tracks is null or empty.
			g.drawString("Нет песен", layout.listX + 1, layout.listY + 1,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, layout.width, layout.height);
	}
	/**
	 * Splits the message at newlines into up to four lines, sizes a framed white box to the widest
	 * line and draws each line centred inside it.
	 */
	public final void drawMessage(Graphics g){
		StringBuffer buffer = new StringBuffer();
		String[] lines = new String[4];
		int lineCount = 0;
		int maxWidth = 0;
		boolean info = false;
		// The value sysTime is expanded on each paint into duration, percent played and current
		// time, then restored at the end so the next paint refreshes the figures; e.g. 30 s of 120
		// s shows 25%.
		if (player != null && message.equals("sysTime")) {
			message = Util.formatTime(player.durationSeconds);
			message += "   " + (player.durationSeconds > 0 ? player.seconds * 100 / player.durationSeconds : 0) + "%";
			message += "\n" + Util.currentTime();
			info = true;
		}
		for (int i = 0; i < message.length(); i++) {
			char c;
			if ((c = message.charAt(i)) != '\n')
				buffer.append(c);
			// A line ends at a newline or at the last character, so text without a newline becomes
			// one line.
			if (message.charAt(i) == '\n' || i == message.length() - 1) {
				lines[lineCount] = buffer.toString();
				buffer = new StringBuffer();
				int width = Util.defaultFont.stringWidth(lines[lineCount]);
				if (width > maxWidth)
					maxWidth = width;
				lineCount++;
			}
		}
		g.setColor(198,198,198);
		int x = (layout.width - maxWidth) / 2;
		int w = maxWidth;
		int h = Util.lineHeight * lineCount;
		//Вычисление ширины и высоты окна
		int y = (layout.height - (Util.lineHeight * lineCount)) / 2;
		//Вывод рамки сообщения
		g.drawRect(x-3,y-3,w+4,h+5);
		//Заливка окна, на 1px меньше рамки
		g.setColor(255,255,255);
		g.fillRect(x-2,y-2,w+3,h+4);
		//Вывод текста
		g.setColor(0);
		for (int i = 0; i < lineCount; i++)
			g.drawString(lines[i], x + (maxWidth - Util.defaultFont.stringWidth(lines[i])) / 2,y + Util.lineHeight * i, Graphics.TOP
					| Graphics.LEFT);
			// Putting the token back keeps the info popup live for the next repaint.
			if (info)
				message = "sysTime";
	}
	
	/**
	 * Moves the selection one row, wrapping at both ends, and resets the row scroll; e.g. back
	 * from 0 with 5 tracks goes to 4.
	 */
	public final void moveSelection(boolean forward) {	
		if(!forward){ // Назад
			if (selectedIndex == 0) {
		if (tracks != null && tracks.length > 0)  
				selectedIndex = tracks.length - 1; }else { selectedIndex--; }
		}else if (forward && tracks != null && tracks.length > 0) { // Вперед
		if (selectedIndex == tracks.length - 1) {
				selectedIndex = 0;
			} else { selectedIndex++; }
		}
	titleScroll=0;
	}

	/**
	 * In lyrics mode, creates a loader for the playing track if none exists and marks it active so
	 * drawLyrics redraws on every paint; outside lyrics mode nothing happens.
	 */
	public final void showLyrics() {
		if (lyricsMode) {
			if (lyrics == null && albums != null && albums.length > albumIndex && tracks != null && tracks.length > playingIndex)
				lyrics = new LyricLoader(tracks[playingIndex].folder+ "/"+ tracks[playingIndex].fileName, false, albums[albumIndex]);
			if (lyrics != null)
				lyrics.active = true;
		}
	}

	/**
	 * Shows str for delay ms, extended while a key is held; if a popup is already up the new
	 * thread exits at once, and the running thread clears the new text when its own timer ends.
	 */
	public final void showMessage(String str, final int delay) {
		message = str; 
		(new Thread(){
			public final void run() {
				if (messageShowing){
					return;
				}
				repaint();
				messageShowing = true;
				try {
					do {
						Thread.sleep(delay);
					} while (holdingKey); 
				} catch (Exception e) 
				{ e.printStackTrace(); }
					message = null;
					messageShowing = false;
					repaint();
				}
			}).start();
	}

	/**
	 * Clears keyBusy for the new press. While locked, any key only shows the lock popup for 2 s;
	 * otherwise only key 1 acts here, and other keys are handled on repeat or release.
	 */
	public final void keyPressed(int keyCode) {
		keyBusy = false;
		// Блокировка интерфейса
		if (locked) {
			message = "Блокировано. Удерж. #";
			(new Thread(){
				public final void run() {
				if (messageShowing) {
					return;
				}
				repaint();
				messageShowing = true;
				try {
					do {
						Thread.sleep(2000);
					} while (holdingKey);
				} catch (Exception e) {
					e.printStackTrace();
				} 
					message = null;
					messageShowing = false;
					repaint();
				}
		}).start();
			return;
		}
		switch (keyCode) {
			// Show system time/track info
		case KEY_NUM1:
				if (messageShowing)
					return;
				// holdingKey keeps the info popup up, polled every 10 ms, until keyReleased clears
				// it; that release then returns without further action.
				holdingKey = true;
				message = "sysTime";
				(new Thread(){
				public final void run() {
					if (messageShowing){
						return;
					}
					repaint();
					messageShowing = true;
					try {
						do {
							Thread.sleep(10);
						} while (holdingKey);
					} catch (Exception e){
						e.printStackTrace();
					}
						message = null;
						messageShowing = false;
						repaint();
					}
		}).start();

	} }

	/**
	 * Handles held keys; while locked only # gets through, to toggle the lock. Because keyBusy is
	 * set at the end, each held key acts on its first repeat only and its release is ignored.
	 */
	public final void keyRepeated(int keyCode) {
		if (locked && keyCode != KEY_POUND)
			return;
		switch (keyCode) {
			// Toggle lock
		case KEY_POUND:
				if (keyBusy)
					return;
				locked = !locked;
				repaint();
				break;
				// Toggle backlight
		case KEY_STAR:
				if (keyBusy)
					return;
				// The backlight state flips and is applied at once, then a 2 s popup reports the
				// new state.
				lightOn = !lightOn;
				LightControl.setBacklight(lightOn, lightTimeout);
				if (lightOn){
				message = "Подсветка вкл. Удерж. *";
				(new Thread(){
				public final void run() {
					if (messageShowing){
						return;
					}
					repaint();
					messageShowing = true;
					try {
						do {
							Thread.sleep(2000);
						} while (holdingKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
						message = null;
						messageShowing = false;
						repaint();
					}
				}).start();
				}else {

				message = "Подсветка откл.";
				(new Thread(){
				public final void run() {
					if (messageShowing) {
						return;
					}
					repaint();
					messageShowing = true;
					try {
						do {
							Thread.sleep(2000);
						} while (holdingKey);
					} catch (Exception e) {
						e.printStackTrace();
					} 

					message = null;
					messageShowing = false;
					repaint();
				} 	
				}).start();
				}
				break;
			case KEY_NUM3:
			// режимы воспроизведения
				if (keyBusy)
					return;
				// Cycles repeatMode through 0 to 4, wrapping 4 back to 0.
				player.repeatMode = (player.repeatMode < 4) ? player.repeatMode + 1 : 0;
				repaint();
				break;
			case KEY_NUM4:
			case -3:
				// Previous track
				if (keyBusy)
					return;
				player.advance(true, false);
				break;
				case KEY_NUM6:
			case -4:
				if (keyBusy)
					return;
				player.advance(true, true);
				break;
			case -22:
			case -7:
				if (keyBusy)
					return;
				// Reloading lyrics needs valid album and track indexes; a new loader replaces any
				// existing one.
				if (lyricsMode && albums != null && albums.length > albumIndex && tracks != null && tracks.length > playingIndex) {
					if (lyrics != null)
						lyrics = null;
						lyrics = new LyricLoader(
						(tracks[playingIndex].folder+ "/"+ tracks[playingIndex].fileName),
							true, albums[albumIndex]);
				}
				repaint();
				break;
			default:
				break;
			}
		keyBusy = true;
		return;
	}

	/**
	 * Handles short presses: nothing while locked, the release that ends a held key 1 is consumed,
	 * and releases after a held key are skipped. With a menu open, the navigation keys drive the
	 * menu instead of the list.
	 */
	public final void keyReleased(int keyCode) {
		if (locked)
			return;
		if (holdingKey) {
			holdingKey = false;
			return;
		}
		if (keyBusy)
			return;
		switch (keyCode) {

			// Select
		case KEY_NUM5:
			case -20:
			case -5:
			// In a menu, select enters a submenu when the current item has children and otherwise
			// runs its action.
			if (dialog != null) {
				if (dialog.current.children != null)
					dialog.enterSubmenu();
					else
					dialog.performAction();
				} else {
				// Управление проигрыванием
				if (player.state == 2) {
					player.stop();
						if (playingIndex != selectedIndex) {
						playingIndex = selectedIndex;
							player.loadFile(tracks[selectedIndex].folder + "/"+ tracks[selectedIndex].fileName);
						player.play();
						}
					} else {
					// Start playing selected track
						if (playingIndex != selectedIndex) {
					playingIndex = selectedIndex;
							player.loadFile(tracks[selectedIndex].folder + "/"
							+ tracks[selectedIndex].fileName);
					player.play();
						} else { 
					player.play(); }}
				}
				repaint();
				break;
			case KEY_NUM2:
			case -1:
				// Up
				if (dialog != null)
					dialog.moveSelection(false);
					else
					moveSelection(false);
				repaint();
				break;
			case KEY_NUM4:
			case -3:
				// In a menu this goes back one level, closing the menu at the top level; without a
				// menu it seeks by -5.
				if (dialog != null) {
				if (dialog.history.size() > 0)
					dialog.goBack();
					else
					dialog = null;
				} else
					player.seek(-5);
				repaint();
				break;
			case KEY_NUM6:
			case -4:
				if (dialog != null)
					dialog.enterSubmenu();
				else
					player.seek(5);
				 repaint();
				break;
			case KEY_NUM8:
			case -2:
				if (dialog != null)
					dialog.moveSelection(true);
					else
				    moveSelection(true);
				repaint();
				break;
			case -21:
			case -6:
				// Always opens a new menu, replacing any menu already open.
				dialog = new Menu(1);
				repaint();
				break;
			case -22:
			case -7:
				// Closes an open menu; otherwise toggles lyrics mode and creates the loader if one
				// is needed.
				if (dialog != null)
					dialog = null;
					else {
				lyricsMode = !lyricsMode;
				showLyrics();
				}
				repaint();
				break;
			// Volume up/down
			case KEY_NUM0:
				// Volume changes in steps of 10, down on 0 and up on #.
				player.adjustVolume(-10);
				repaint();
				break;
			case KEY_POUND:
				player.adjustVolume(10);
				repaint();
				break;
			// Toggle mute
			case KEY_STAR:
				player.setMute(!player.muted);
				repaint();
				break;
			// Unhandled keys return without a repaint.
			default:
				return;
			}
	}

}
