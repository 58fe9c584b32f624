package javax.microedition.media;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in for the phone's media player (JSR-135 Player) of one file: its media time runs with
 * the clock while started, and at the end it stops and tells its listeners END_OF_MEDIA.
 * The speaker is a device: no sound is output. Its controls: volume and the file's tags.
 */
final class FilePlayer implements Player, VolumeControl, MetaDataControl
{
	private final long duration;
	private final Hashtable tags;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	/** Media time (microseconds) when last started, set or stopped */
	private long mediaTime;
	/** Clock (milliseconds) when mediaTime was taken while started */
	private long since;
	/** Counts the starts, so that only the thread of the last one ends the media */
	private int starts;
	private int level = 100;
	private boolean muted;

	FilePlayer(long duration, Hashtable tags)
	{
		this.duration = duration;
		this.tags = tags;
	}

	public synchronized void realize()
	{
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public synchronized void prefetch()
	{
		if (state < PREFETCHED)
			state = PREFETCHED;
	}

	public synchronized void start()
	{
		if (state == STARTED)
			return;
		prefetch();
		since = System.currentTimeMillis();
		state = STARTED;
		final int start = ++starts;
		new Thread()
		{
			public void run()
			{
				waitForEnd(start);
			}
		}.start();
	}

	/** Sleeps while started until the media time reaches the end, then stops there and tells the listeners */
	private void waitForEnd(int start)
	{
		synchronized (this)
		{
			try
			{
				while (state == STARTED && start == starts && getMediaTime() < duration)
					wait((duration - getMediaTime()) / 1000 + 1);
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (state != STARTED || start != starts)
				return;
			mediaTime = duration;
			state = PREFETCHED;
		}
		// Sends only END_OF_MEDIA; JSR-135 players also send STARTED and STOPPED.
		for (int i = 0; i < listeners.size(); i++)
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration));
	}

	public synchronized void stop()
	{
		if (state != STARTED)
			return;
		mediaTime = getMediaTime();
		state = PREFETCHED;
		notifyAll();
	}

	public synchronized void close()
	{
		state = CLOSED;
		notifyAll();
	}

	public synchronized long setMediaTime(long now)
	{
		mediaTime = Math.max(0, Math.min(now, duration));
		since = System.currentTimeMillis();
		notifyAll();
		return mediaTime;
	}

	public synchronized long getMediaTime()
	{
		if (state != STARTED)
			return mediaTime;
		return Math.min(duration, mediaTime + (System.currentTimeMillis() - since) * 1000);
	}

	public synchronized int getState()
	{
		return state;
	}

	public long getDuration()
	{
		return duration;
	}

	public void addPlayerListener(PlayerListener listener)
	{
		listeners.addElement(listener);
	}

	public Control getControl(String type)
	{
		// Full names like javax.microedition.media.control.VolumeControl give null here; JSR-135
		// accepts them.
		return (type.equals("VolumeControl") || type.equals("MetaDataControl")) ? this : null;
	}

	public int setLevel(int level)
	{
		this.level = Math.max(0, Math.min(level, 100));
		return this.level;
	}

	public int getLevel()
	{
		return level;
	}

	public void setMute(boolean mute)
	{
		muted = mute;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public String getKeyValue(String key)
	{
		return (String) tags.get(key);
	}

	// Player members TalmeDor does not call
	public void deallocate()
	{
	}

	public String getContentType()
	{
		return null;
	}

	/**
	 * Ignored: the media plays once, unlike JSR-135, which plays it count times.
	 */
	public void setLoopCount(int count)
	{
	}

	public void removePlayerListener(PlayerListener listener)
	{
		listeners.removeElement(listener);
	}

	public Control[] getControls()
	{
		return new Control[] { this };
	}
}
