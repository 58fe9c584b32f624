package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.microemu.app.Headless;

import TalmeDor.TalmeDor;

/**
 * Test harness: starts the MIDlet once in this JVM in MicroEmulator's Headless mode,
 * presses the screens' keys and makes files in the emulated phone's file system.
 */
public final class Phone
{
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	static boolean started;

	/** Starts TalmeDor (once) and waits for its player screen */
	public static synchronized PlayerScreen start() throws Exception
	{
		// Headless.main runs only once per JVM; the method is synchronized, so concurrent callers
		// never start a second MIDlet.
		if (!started)
		{
			started = true;
			// With the system class loader, the MIDlet's statics, such as TalmeDor.state, are the
			// ones the tests read.
			Headless.main(new String[] { "--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "TalmeDor.TalmeDor" });
		}
		waitFor(new Condition() { public boolean holds() { return TalmeDor.state != null; } });
		shows(TalmeDor.state);
		return TalmeDor.state;
	}

	/** Waits until the phone shows the screen (Display.setCurrent takes effect later) */
	public static void shows(final Displayable screen) throws Exception
	{
		waitFor(new Condition() { public boolean holds() { return TalmeDor.display.getCurrent() == screen; } });
	}

	public static void waitFor(Condition condition) throws Exception
	{
		// 200 tries of 50 ms give a condition about 10 seconds.
		for (int i = 0; !condition.holds(); i++)
		{
			assertTrue("timed out", i < 200);
			Thread.sleep(50);
		}
	}

	/** Presses and releases a key, as the phone does */
	public static void tap(Canvas screen, int key) throws Exception
	{
		call(screen, "keyPressed", key);
		call(screen, "keyReleased", key);
	}

	/** Presses a key, holds it (repeat) and releases it */
	public static void hold(Canvas screen, int key) throws Exception
	{
		call(screen, "keyPressed", key);
		call(screen, "keyRepeated", key);
		call(screen, "keyReleased", key);
	}

	/** Calls the screen's own key handler, where the screen has one */
	static void call(Canvas screen, String handler, int key) throws Exception
	{
		try
		{
			// getMethod sees only public methods, so Canvas's protected handlers are not found,
			// and a screen without a public override ignores the key.
			onPhone(screen, screen.getClass().getMethod(handler, int.class), key);
		}
		catch (NoSuchMethodException notHandled)
		{
		}
	}

	/** Runs the screen's method on the phone's event thread, one at a time with its keys and paints, as the phone does */
	static void onPhone(final Canvas screen, final Method method, final Object argument) throws Exception
	{
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially runs this on the event thread between key events and paints, so the call
		// never overlaps them.
		TalmeDor.display.callSerially(new Runnable()
		{
			public void run()
			{
				try
				{
					method.invoke(screen, argument);
				}
				catch (Throwable e)
				{
					thrown[0] = e;
				}
				done.countDown();
			}
		});
		assertTrue("timed out", done.await(10, TimeUnit.SECONDS));
		if (thrown[0] != null)
			throw new Exception(thrown[0]);
	}

	/** Opens the screen's soft-key menu and picks the items by name, one level after another */
	public static void choose(Canvas screen, String... path) throws Exception
	{
		tap(screen, LEFT_SOFT);
		for (String name : path)
		{
			// endsWith, since a name may carry a prefix, such as "■" on the loaded list; at most
			// 20 presses.
			for (int i = 0; !menu(screen).current.name.endsWith(name); i++)
			{
				assertTrue("no menu item " + name, i < 20);
				tap(screen, DOWN);
			}
			tap(screen, SELECT);
		}
	}

	static Menu menu(Canvas screen)
	{
		// Only these two screens have a menu; any other canvas throws ClassCastException.
		return screen instanceof PlayerScreen ? ((PlayerScreen) screen).dialog : ((PlaylistScreen) screen).softKeys;
	}

	/** Paints the screen into a picture of the phone's size */
	public static Image paint(Canvas screen) throws Exception
	{
		Image image = Image.createImage(PlayerScreen.layout.width, PlayerScreen.layout.height);
		onPhone(screen, screen.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class), image.getGraphics());
		return image;
	}

	public static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** An MP3 of silent 128 kbit/s frames, about the given length, with ID3 title and author where title isn't null */
	public static byte[] mp3(String title, String author, double seconds) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (title != null)
		{
			ByteArrayOutputStream tag = new ByteArrayOutputStream();
			DataOutputStream frames = new DataOutputStream(tag);
			for (String[] frame : new String[][] { { "TIT2", title }, { "TPE1", author } })
			{
				frames.writeBytes(frame[0]);
				// ID3v2.3 frame: id, size counting the encoding byte, two flag bytes, encoding 0.
				// author must not be null when title isn't.
				frames.writeInt(frame[1].length() + 1);
				frames.writeShort(0);
				frames.writeByte(0);
				frames.writeBytes(frame[1]);
			}
			int n = tag.size();
			// The header's size uses 7 bits a byte, e.g. n = 200 gives 0, 0, 1, 72.
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127) });
			tag.writeTo(out);
		}
		// MPEG-1 Layer III frames at 128 kbit/s and 44.1 kHz, 417 bytes each; 30 seconds gives
		// 1152 frames, about 30.1 s.
		for (int i = 0; i < seconds * 128000 / 8 / 417; i++)
		{
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			out.write(frame);
		}
		return out.toByteArray();
	}

	/** A MIDI file of one note, the given length at 120 beats a minute */
	public static byte[] midi(double seconds) throws Exception
	{
		Sequence sequence = new Sequence(Sequence.PPQ, 480);
		Track track = sequence.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
		// 480 ticks a beat at the default 120 beats a minute is 960 ticks a second, so 1 second
		// ends at tick 960.
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), (long) (seconds * 960)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MidiSystem.write(sequence, 0, out);
		return out.toByteArray();
	}

	/** Makes a list of items (files in the folder, e.g. "c/Music") in the record store */
	public static void list(String name, String folder, String... files) throws Exception
	{
		start();
		MediaItem[] items = new MediaItem[files.length];
		for (int i = 0; i < files.length; i++)
		{
			items[i] = new MediaItem();
			items[i].folder = folder;
			items[i].fileName = files[i];
		}
		new PlaylistStore().createPlaylist(name, items);
	}

	/** Makes the list and loads it into the player through its menu */
	public static PlayerScreen load(String list, String folder, String... files) throws Exception
	{
		list(list, folder, files);
		PlayerScreen screen = start();
		choose(screen, "Плейлист", "Загрузить", list);
		assertEquals(list, screen.albums[screen.albumIndex].name);
		return screen;
	}

	/** Writes a file into the phone's file system, e.g. "c/Music/a.mp3"; returns it */
	public static File file(String path, byte[] data) throws Exception
	{
		File file = new File(System.getProperty("user.home") + "/.microemulator/filesystem/" + path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}
}
