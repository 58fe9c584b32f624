package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for the JSR-135 MetaDataControl interface, which MicroEmulator lacks:
 * the media's tags by key ("title", "author", ...).
 */
public interface MetaDataControl extends Control
{
	/** The value of the tag, null where the media has none */
	String getKeyValue(String key);
}
