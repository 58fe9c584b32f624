package unnamed;

/**
 * Holds a track's folder, its file name and the record id of its stored lyrics
 */
public final class MediaItem
{
	/**
	 * Fields start as null and 0. Nothing in this class checks or fills them.
	 */
	public String folder;
	public String fileName;
	public int lyricsId;
}
