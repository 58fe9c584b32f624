package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the phone's media player factory (JSR-135 Manager), whose MicroEmulator version
 * plays no files. It opens the file through the phone's file system and reads its length and
 * tags with javax.sound (MP3 through mp3spi, WAV, MIDI); the player it gives plays no sound.
 */
public final class Manager
{
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		byte[] data;
		try
		{
			// A null locator gives IOException here; JSR-135 throws IllegalArgumentException.
			FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
			InputStream in = file.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			file.close();
			data = out.toByteArray();
		}
		catch (Exception e)
		{
			throw new IOException("Error connecting to data source");
		}

		Hashtable tags = new Hashtable();
		long duration;
		try
		{
			duration = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
		}
		catch (Exception notMidi)
		{
			try
			{
				AudioFileFormat format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
				Map properties = format.properties();
				for (String key : new String[] { "title", "author" })
					if (properties.get(key) != null)
						tags.put(key, properties.get(key).toString());
				if (properties.get("duration") != null)
					duration = ((Long) properties.get("duration")).longValue();
				else if (properties.get("mp3.bitrate.nominal.bps") != null)
					duration = data.length * 8000000L / ((Integer) properties.get("mp3.bitrate.nominal.bps")).longValue();
				else
					duration = (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
			}
			catch (Exception e)
			{
				throw new MediaException("Unsupported media: " + locator);
			}
		}
		return new FilePlayer(duration, tags);
	}
}
