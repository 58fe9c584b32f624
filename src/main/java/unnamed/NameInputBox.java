/*
 * Text box that collects a name for a PlaylistScreen owner, which gets the text through applyName
 * on OK or the box through closeDialog on Back. An empty entry raises an alert and keeps the box
 * open.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text box for entering a name, reports back to its owner
 */
public final class NameInputBox extends TextBox implements CommandListener
{
	public Object owner;
	public NameInputBox(String title,String defaultValue,int textLength,int constraint,Object owner)
	{
		super(title,"",textLength,constraint);
		this.owner=owner;
		setCommandListener(this);
		this.addCommand(new Command("OK",Command.OK,1));
		this.addCommand(new Command("Назад",Command.BACK,2));
		// TextBox rejects text longer than its maximum size, so a longer default is cut to
		// textLength characters.
		if(defaultValue.length()>textLength)
			setString(defaultValue.substring(0,textLength));
		else
			setString(defaultValue);
  }
  
  public final void commandAction(Command command, Displayable displayable){
    if(command.getCommandType()==Command.OK){
      if(this.getString().equals("")){
        Util.showAlert("Имя списка не может быть пустым",this,2000);
        return;
      }
      // For any other owner type OK makes no call and the box stays shown.
      if(owner.getClass()==PlaylistScreen.class)
        ((PlaylistScreen)owner).applyName(this.getString(), this);
    }
    else if(command.getCommandType()==Command.BACK){
      ((PlaylistScreen)owner).closeDialog(this);
    }
  }
}
