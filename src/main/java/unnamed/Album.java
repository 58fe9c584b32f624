/*
 * Plain holder grouping a named playlist's tracks with an integer index.
 */
package unnamed;

public final class Album {
	public String name;
	public MediaItem[] tracks;
	public int index;
}
