/*
 * Reads a skin's layout.dat once, when constructed, into a table of trimmed name and value
 * strings. It then copies each named entry into its public int field through value(), which parses
 * a text starting with # as a colour and any other text as a decimal number. Each field's name
 * must therefore have a line in the file. skinId is taken from the last segment of the path it is
 * given.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Positions, sizes and colours of a skin, read from its layout.dat
 * (one "name,value" a line, colours written #RRGGBB)
 */
public final class Layout
{
	public int width, height, contentTop;
	public int titleX, titleY, titleWidth, titleColor;
	public int gaugeX, gaugeY, gaugeWidth, gaugeHeight;
	public int startX, startY, muteX, muteY;
	public int volumeX, volumeY, volumeWidth, volumeHeight;
	public int modeX, modeY, modeWidth, modeHeight;
	public int typeX, typeY, typeWidth, typeHeight;
	public int lockX, lockY, timerX, timerY, digitWidth, digitHeight;
	public int listX, listY, listWidth, listHeight;
	public int lyricsX, lyricsWidth, lyricsHeight, lyricsColor, lyricsActiveColor;
	public int listColor, selectionColor, selectedColor, playingColor, playedColor;
	public int highlightColor, highlightTextColor, textColor;
	/** Name of the skin's folder, as /res/skinPath.dat lists it */
	public String skinId;

	/**
	 * Raw strings keyed by trimmed name; value() reads them, and it can also reach entries that
	 * have no field of their own.
	 */
	public Hashtable values = new Hashtable();

	public Layout(String skinPath)
	{
		// The text after the last '/', so "/res/green" gives "green". A path with no '/' gives the
		// whole path, because lastIndexOf returns -1 and -1 + 1 is 0.
		skinId = skinPath.substring(skinPath.lastIndexOf('/') + 1);
		String[] lines = new FileBrowser().readResourceLines(skinPath + "/layout.dat");
		for (int i = 0; i < lines.length; i++)
		{
			// Only the first comma splits, so a value may itself hold commas. A line with no
			// comma, or one that starts with a comma, gives comma <= 0 and is skipped. A name
			// given twice keeps its later value.
			int comma = lines[i].indexOf(',');
			if (comma > 0)
				values.put(lines[i].substring(0, comma).trim(), lines[i].substring(comma + 1).trim());
		}
		// Every name read below needs a line in layout.dat: for an absent name, value() gets null
		// and its startsWith call throws NullPointerException.
		width = value("width");
		height = value("height");
		contentTop = value("contentTop");
		titleX = value("titleX");
		titleY = value("titleY");
		titleWidth = value("titleWidth");
		titleColor = value("titleColor");
		gaugeX = value("gaugeX");
		gaugeY = value("gaugeY");
		gaugeWidth = value("gaugeWidth");
		gaugeHeight = value("gaugeHeight");
		startX = value("startX");
		startY = value("startY");
		muteX = value("muteX");
		muteY = value("muteY");
		volumeX = value("volumeX");
		volumeY = value("volumeY");
		volumeWidth = value("volumeWidth");
		volumeHeight = value("volumeHeight");
		modeX = value("modeX");
		modeY = value("modeY");
		modeWidth = value("modeWidth");
		modeHeight = value("modeHeight");
		typeX = value("typeX");
		typeY = value("typeY");
		typeWidth = value("typeWidth");
		typeHeight = value("typeHeight");
		lockX = value("lockX");
		lockY = value("lockY");
		timerX = value("timerX");
		timerY = value("timerY");
		digitWidth = value("digitWidth");
		digitHeight = value("digitHeight");
		listX = value("listX");
		listY = value("listY");
		listWidth = value("listWidth");
		listHeight = value("listHeight");
		lyricsX = value("lyricsX");
		lyricsWidth = value("lyricsWidth");
		lyricsHeight = value("lyricsHeight");
		lyricsColor = value("lyricsColor");
		lyricsActiveColor = value("lyricsActiveColor");
		listColor = value("listColor");
		selectionColor = value("selectionColor");
		selectedColor = value("selectedColor");
		playingColor = value("playingColor");
		playedColor = value("playedColor");
		highlightColor = value("highlightColor");
		highlightTextColor = value("highlightTextColor");
		textColor = value("textColor");
	}

	/** The named value of layout.dat, a #RRGGBB colour or a number */
	public final int value(String name)
	{
		String v = (String) values.get(name);
		if (v.startsWith("#"))
			return Util.parseHexColor(v);
		// Any text not starting with # must be a decimal integer, or Integer.parseInt throws
		// NumberFormatException; the spaces around it were already trimmed.
		return Integer.parseInt(v);
	}
}
