/*
 * Shows a text in a form with one back command; pressing it returns to whichever screen was
 * showing when showMessage was called.
 */
package unnamed;

import TalmeDor.TalmeDor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 在标签表单中显示文本
 */
public final class MessageBox
{
	public static final void showMessage(String msg)
	{
		// Captured before the form replaces it, so the listener can return to it.
		final Displayable previous = TalmeDor.display.getCurrent();
		Form message = new Form("Теги");
		message.append(msg);
		// 返回上一个界面
		message.addCommand(new Command("Назад", Command.BACK, 1));
		message.setCommandListener(new CommandListener()
		{
			public void commandAction(Command command, Displayable displayable)
			{
				TalmeDor.display.setCurrent(previous);
			}
		});

		TalmeDor.display.setCurrent(message);
	}
}
