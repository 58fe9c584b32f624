/*
 * Wraps one MMAPI Player for the player screen. loadFile closes any previous Player, then builds,
 * realizes and prefetches a new one from a file path. play resumes it at positionMillis and starts
 * a background loop that mirrors the media time and scrolls the title, and stop halts it. The
 * object listens to its own Player, so end of media calls advance, which picks the next track from
 * the owner's list by repeatMode and runs loadFile and play again. Position, volume, mute and
 * repeat settings sit in public fields shared with the owning screen and the loop thread.
 */
package unnamed;

import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;

public final
class AudioPlayer
implements PlayerListener {
    public PlayerScreen owner;
    public Player player = null;
    /**
     * Whole seconds of media time, refreshed by the position loop about every 150 ms and zeroed on
     * load and at end of media.
     */
    public int seconds = 0;
    /**
     * Whole seconds from Player.getDuration microseconds; the constructor replaces this -1 with 0.
     */
    public int durationSeconds = -1;
    /**
     * Level that play reapplies to every new Player; after a change it holds the level the
     * VolumeControl reports back.
     */
    public int volume;
    /**
     * Resume point in milliseconds: play seeks to it, seek shifts it, and the loop copies the
     * media time into it.
     */
    public long positionMillis = 0;
    public long durationMillis = 0;
    public String title;
    public int scrollOffset;
    /**
     * Set to 1 after loading, stopping or reaching the end, and to 2 once play has started the
     * Player; DEVICE_UNAVAILABLE is acted on only in state 2.
     */
    public int state;
    /**
     * Selects the branch in advance: 0 stays, 1 replays, 2 moves forward and stops at the end, 3
     * moves with wrap-around, 4 picks a random track.
     */
    public int repeatMode;
    public boolean muted;
    /**
     * Set when the device went away during playback; DEVICE_AVAILABLE then resumes, and advance
     * refuses to change track while it is set.
     */
    public boolean deviceUnavailable = false;
    /**
     * True when this Update loop is running.
     */
    public boolean running = false;
    /**
     * Tracks refused in a row while advancing past them.
     */
    public int refusals = 0;

    public AudioPlayer(PlayerScreen screen) {
        owner = screen;

        seconds = 0;
        durationSeconds = 0;
        volume = 50;
        title = "";
        state = 0;
        repeatMode = 3;
        muted = false;
        running = false;
        scrollOffset = 0;
    }
    // PlayerListener
    public final
    void playerUpdate(Player player, String type, Object data) {

        // Position is zeroed first so that mode 1 in advance, which only calls play, restarts the
        // track from its beginning.
        if(type == PlayerListener.END_OF_MEDIA) {
            state = 1;
            seconds = 0;
            positionMillis = 0;
            advance(false, true);
            owner.repaint();
        } else if(type == PlayerListener.DEVICE_UNAVAILABLE) {
            // Only an interruption during playback is remembered; otherwise the later
            // DEVICE_AVAILABLE event only clears the flag.
            if(state == 2) {
                stop();
                deviceUnavailable = true;
                owner.showMessage("Устройство не готово",
                        2000);
            }

        } else if(type == PlayerListener.DEVICE_AVAILABLE) {
            if(deviceUnavailable) {
                play();
            }
            deviceUnavailable = false;
        }

    }

    /**
     *
     * @param filePath Absolute path to the file including folder
     */
    public final
    void loadFile(String filePath) {
        // Releases the previous Player before it is replaced, also when the new path is empty.
        if(player != null) {
            player.close();
        }
        if(filePath.equals("") == false) {
            try {
                player = Manager.createPlayer("file:///" + filePath);

                // Realize and prefetch run now so play can start at once and duration and metadata
                // can be read below.
                player.realize();

                player.prefetch();

                player.addPlayerListener(this);

                // getDuration is in microseconds: 183500000 gives durationSeconds 183 and
                // durationMillis 183500.
                durationSeconds = (int)(player.getDuration() / 1000000L);
                durationMillis = player.getDuration() / 1000L;

                state = 1;
                seconds = 0;
                positionMillis = 0;

                title = buildTitle(filePath);

                scrollOffset = 0;

                owner.lyrics = null;

                // A LyricLoader is made only in lyrics mode; otherwise the old one stays dropped.
                if(owner.lyricsMode) {
                    owner.lyrics = new LyricLoader(filePath, false, owner
					.albums[owner.albumIndex]);
                }
            } catch (Exception ex) {
                // Failures are told apart only by the exception message; any other message is
                // reported as an unsupported file.
                if("device error".equals(ex.getMessage())) {
                    owner.showMessage("Устройство не готово",
                            2000);
                } else if("Error connecting to data source".equals(ex.getMessage())) {
                    owner.showMessage("Отказ доступа к файлам",
                            2000);
                    owner.playedTracks.addElement(new Integer(owner
                            .playingIndex));
                    // stop once every track of the list was refused
                    if(++refusals < owner.tracks.length) {
                        // advance calls loadFile again, so refusals nest: with three tracks all
                        // refused, the count goes 1, 2, 3 and the chain stops at 3.
                        advance(false, true);
                    }
                    // Runs as each nested call unwinds, so a later, separate failure counts from
                    // zero.
                    refusals = 0;
                } else {
                    owner.showMessage("Файл не поддерживается",
                            2000);
                }
                return;
            }
        } else {
            // An empty path unloads: time, duration and title fields reset so the screen shows
            // nothing loaded.
            player = null;
            durationSeconds = 0;
            durationMillis = 0;

            state = 1;
            seconds = 0;
            positionMillis = 0;

            title = "";

            scrollOffset = 0;

            owner.lyrics = null;
        }
        owner.repaint();
    }

    public final
    void play() {
        try {
            if(player == null) {
                return;
            }
            // A REALIZED Player is prefetched again; any state other than PREFETCHED after that,
            // such as STARTED, makes play return without starting.
            if(player.getState() == Player.REALIZED) {
                player.prefetch();
            }
            if(player.getState() != Player.PREFETCHED) {
                return;
            }
            // positionMillis is in milliseconds and setMediaTime takes microseconds, so 42000 ms
            // seeks to 42000000 µs.
            player.setMediaTime(positionMillis * 1000L);
            // Volume and mute are pushed again because each loadFile creates a Player with its own
            // VolumeControl.
            adjustVolume(0);
            setMute(muted);
            player.start();

            // A PositionThread starts on every play; it exits at once if an earlier loop still
            // runs.
            state = 2;
            (new PositionThread(this)).start();
        } catch (Exception ex) {
            owner.showMessage("Устройство не готово",
                    2000);
        }
    }

    public final
    void stop() {
        try {
            // positionMillis keeps the last value the loop recorded, so a later play resumes from
            // there.
            state = 1;
            scrollOffset = 0;
            player.stop();
            owner.repaint();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final
    void adjustVolume(final int adjust) {
        try {
            if(player == null) {
                return;
            }
            VolumeControl vc =
                    (VolumeControl)player.
                    getControl("VolumeControl");
            if(adjust != 0) {
                // The applied level is read back, so an out-of-range request such as 95 + 10
                // stores what the control accepted.
                vc.setLevel(volume + adjust);
                volume = vc.getLevel();
            } else {
                vc.setLevel(volume);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final
    void setMute(final boolean mute) {
        try {
            if(player == null) {
                return;
            }
            VolumeControl vc =
                    (VolumeControl)player.
                    getControl("VolumeControl");
            vc.setMute(mute);
            // muted stores what the control reports, not the requested value.
            muted = vc.isMuted();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final
    void seek(final int delta) {
        try {
            // Forward seeks are ignored once fewer than 5 s remain (176 s of 180 s); backward
            // seeks are ignored when they would pass 0 (4 s minus 10 s).
            if(delta > 0
                    ? (player.getMediaTime() + 5000000L >= player
                    .getDuration())
                    : (player.getMediaTime() + (long)delta * 1000000L < 0)) {
                return;
            }
            stop();
            // delta is in seconds, so -10 moves the resume point back 10000 ms before play seeks
            // there.
            positionMillis += delta * 1000;
            play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final
    String buildTitle(final String filePath) {
        String title = "";
        String author = "";
        StringBuffer sb = new StringBuffer();
        try {
            // Metadata is read only from a loaded Player; an exception keeps whatever title or
            // author was read before it.
            if(player != null) {
                MetaDataControl mdc =
                        (MetaDataControl)player.
                        getControl("MetaDataControl");
                title = mdc.getKeyValue("title");
                author = mdc.getKeyValue("author");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(title != null && title.equals("") == false) {
            for(int i = 0; i < title.length(); i++) {
                if(title.charAt(i) != '\0') {
                    sb.append(title.charAt(i));
                }
            }
        } else {
            // Without a title, the file name between the last '/' and the last '.' is used, e.g.
            // Music/song.mp3 gives song.
            sb.append(filePath.substring(filePath.lastIndexOf('/') + 1,
                    filePath.lastIndexOf('.')));
        }
        // A non-empty author is appended after " - " with NULs removed, e.g. song - artist.
        if(author != null && author.equals("") == false) {
            sb.append(" - ");
            for(int i = 0; i < author.length(); i++) {
                if(author.charAt(i) != '\0') {
                    sb.append(author.charAt(i));
                }
            }
        }

        return sb.toString();
    }
    /**
     *
     * @param skip boolean If the file skipped manually
     * @param forward boolean The advancement step up/backward
     */
    public final
    void advance(final boolean skip, final boolean forward) {
        try {
            if(deviceUnavailable) {
                owner.showMessage("Устройство не готово",
                        2000);
                return;
            }
            // A manual skip changes only this working copy, never the stored repeatMode.
            int fixedRepeatMode = repeatMode;

            // a manual skip in modes 0-2 steps through the list in order
            if(skip
                    && (repeatMode == 0
                    || repeatMode == 1
                    || repeatMode == 2)) {
                fixedRepeatMode = 3;
            }
            String audioFile;
            switch (fixedRepeatMode) {
                case 0: {
                    return;
                }
                // Replays the loaded track from positionMillis, which END_OF_MEDIA has reset to 0.
                case 1: {
                    play();
                    return;
                }
                case 2: {
                    // At the last track nothing is loaded, so playback ends there.
                    if(owner.playingIndex + 1 < owner.tracks.length) {
                        owner.playingIndex++;
                        owner.selectedIndex = owner.playingIndex;

                        audioFile =
                                owner.tracks[owner.playingIndex].folder + "/"
                                + owner.tracks[owner.playingIndex].fileName;
                        this.loadFile(audioFile);
                        play();
                    }
                    return;
                }
                case 3: {
                    // Forward from the last index goes to 0; backward from 0 goes to the last
                    // index.
                    if(forward) {
                        if(owner.playingIndex + 1 < owner.tracks.length) {
                            owner.playingIndex++;
                        } else {
                            owner.playingIndex = 0;
                        }
                    } else {
                        if(owner.playingIndex - 1 >= 0) {
                            owner.playingIndex--;
                        } else {
                            owner.playingIndex = owner.tracks.length - 1;
                        }
                    }
                    owner.selectedIndex = owner.playingIndex;

                    audioFile =
                            owner.tracks[owner.playingIndex].folder + "/"
                            + owner.tracks[owner.playingIndex].fileName;
                    this.loadFile(audioFile);
                    play();
                    return;
                }
                case 4: {
                    Random r = new Random();
                    // The unsigned shift clears the sign bit so the remainder is never negative;
                    // with 5 tracks the index is 0 to 4, and the current track can repeat.
                    owner.playingIndex =
                            (r.nextInt() >>> 1) % owner.tracks.length;
                    owner.selectedIndex = owner.playingIndex;

                    audioFile =
                            owner.tracks[owner.playingIndex].folder + "/"
                            + owner.tracks[owner.playingIndex].fileName;
                    this.loadFile(audioFile);
                    play();
                    return;
                }
	default: {
		return;
	}
            }

        } catch (Exception ex) {
        }
    }
/**
 * Update loop of time and title string
 */

    private
    static final
    class PositionThread
    extends Thread {

        private
        final
        AudioPlayer audioPlayer;

        private
        PositionThread(AudioPlayer p) {
            super();
            audioPlayer = p;
        }

        public final
        void run() {
            // Keeps a single loop: a second thread started by play returns here while the first
            // still runs.
            if(audioPlayer.running) {
                return;
            }
            audioPlayer.running = true;
            // Runs only while the Player is STARTED, so stop, end of media or a newly loaded
            // Player ends it.
            while(audioPlayer.player != null
                    && audioPlayer.player.getState() == Player.STARTED) {
                try {
                    // positionMillis moves forward freely but goes back only when more than 2 s
                    // behind: at 10000 ms a reading of 9500 is ignored, while 7000 is taken.
                    if((audioPlayer.player.getMediaTime() / 1000L
                            > audioPlayer.positionMillis)
                            || ((audioPlayer.positionMillis - audioPlayer.player
                            .getMediaTime() / 1000L > 2000))) {
                        audioPlayer.positionMillis =
                                audioPlayer.player.getMediaTime() / 1000L;
                    }
                    audioPlayer.seconds =
                            (int)(audioPlayer.player.getMediaTime()
                            / 1000000L);

                    // The title moves left 1 px per tick and restarts at 110 once fully past the
                    // left edge, e.g. an 80 px title wraps after the offset drops below -80.
                    if(audioPlayer.scrollOffset <
                            -Util.defaultFont.stringWidth(audioPlayer.title)) {
                        audioPlayer.scrollOffset = 110;
                    } else {
                        audioPlayer.scrollOffset--;
                    }
                    audioPlayer.owner.repaint();
                    // The 150 ms pause sets both the time refresh rate and the scroll speed.
                    Thread.sleep(150L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Cleared so the next play can start a new loop.
            audioPlayer.running = false;
        }

    } // thread end
} // class end
