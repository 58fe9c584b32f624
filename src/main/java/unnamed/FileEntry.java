/*
 * Pairs an integer index with a text label as two public fields.
 */
package unnamed;

public final class FileEntry
{
	public int index;
	public String label;
}
