package unnamed;

/**
 * Holds a name, a path and a type
 */
public final class MediaItem
{
	public String name;
	public String filePath;
	public int type;
}
