/*
 * Full-screen canvas that only draws the logo image at the top-left; a failed image load is
 * ignored, leaving logo null.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas
{
	public Image logo;

	public SplashScreen()
	{
		setFullScreenMode(true);
		try
		{
			logo = Image.createImage("/res/logo.png");
		}
		catch (Exception e)
		{
		}
	}

	public final void paint(Graphics g)
	{
		g.drawImage(logo, 0,0, Graphics.TOP | Graphics.LEFT);
	}
}
