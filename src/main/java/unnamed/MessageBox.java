package unnamed;

import TalmeDor.TalmeDor;

import javax.microedition.lcdui.Form;

/**
 * 在标签表单中显示文本
 */
public final class MessageBox
{
	public static final void showMessage(String msg)
	{
		Form message = new Form("Теги");
		message.append(msg);

		TalmeDor.display.setCurrent(message);
	}
}
