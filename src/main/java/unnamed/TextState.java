/*
 * Holds a text string, initially empty, and a marked flag, initially false.
 */
package unnamed;

public final class TextState{
  public String text;
  public boolean marked;
  
  public TextState(){
    text="";
    marked=false;
  }
}
