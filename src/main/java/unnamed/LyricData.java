package unnamed;

/**
 * Time stamps and lyric lines read from an LRC file
 */
public final class LyricData{
  /**
   * Parallel arrays: times[i] is in milliseconds and belongs to lines[i].
   */
  public long[] times;
  public String[] lines;
}
