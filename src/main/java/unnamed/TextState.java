package unnamed;

public final class TextState{
  public String text;
  public boolean dirty;
  
  public TextState(){
    text="";
    dirty=false;
  }
}
