/*
 * Full-screen viewer that shows a text resource word-wrapped, with paging, a scroll bar, pop-up
 * tips and four rotations. setText reads the resource lines once, sizes the text area for the
 * current rotation and starts a thread that wraps the lines into items, repainting as it goes.
 * paint draws the items, scroll bar and tip, and rotates an off-screen image when mode is not 1.
 * Held keys change rotation or the backlight and released keys page the text or close the viewer,
 * with keyBusy keeping a hold from also counting as a release.
 */
package unnamed;

import TalmeDor.TalmeDor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextCanvas extends Canvas
{
	public Layout layout;
	public Vector items;
	public int scrollOffset;
	public StringBuffer currentLine; //First line handed to the wrapping thread
	public String[] lines;
	public int width;
	public int height;
	public Image buffer;
	public Graphics bufferGraphics;
	public Graphics graphics;
	public int textWidth;
	public int pageRows;
	/**
	 * Cleared on each press and set by the first repeat, so a held key acts once in keyRepeated
	 * and is then ignored by keyReleased.
	 */
	public boolean keyBusy;
	/**
	 * True while a tip timer thread sleeps; showTip starts no new timer while it is set.
	 */
	public boolean tipShowing;
	public String tip;
	public int mode;//1 draws directly, 2-4 draw a rotated off-screen buffer
	
	public TextCanvas()
	{
		layout=PlayerScreen.layout;
		items=new Vector();
		scrollOffset=0;
		mode=1;
		width=layout.width;
		height=layout.height;
		// Rows that fit between one-pixel top and bottom margins, each lineHeight plus one pixel
		// tall; e.g. height 320 and lineHeight 14 give 318/15 = 21.
		pageRows=(height-1-1)/(Util.lineHeight+1);
		tipShowing=false;
		setFullScreenMode(true);
	}

	public final void setText(String text)
	{
		items=new Vector();
		currentLine=new StringBuffer();
		// The resource is read only on the first call; the rotation keys pass the literal "",
		// which is the same interned string, so the reference check skips them and the stored
		// lines are reused.
		if(text!="" && lines==null)//Haven't ever gotten the lines yet
			lines=(new FileBrowser()).readResourceLines(text);
		// Layout restarts from the top on each call, since pageRows can change with rotation.
		scrollOffset=0;
		//Set screen dimensions here
		if(mode!=1 && mode!=3)
		{
			// Modes 2 and 4 turn the view a quarter turn, so the off-screen buffer takes the
			// layout's height as its width and its width as its height.
			width=layout.height;
			height=layout.width;
		}
		else
		{
			width=layout.width;
			height=layout.height;
		}
		// The text area leaves 2 pixels on the left and 4 on the right for the scroll bar.
		textWidth=width-2-4;
		pageRows=(height-1-1)/(Util.lineHeight+1);
		if(lines!=null)
		{
			//Wrap the lines to the text width in the background, each call into its own items and line
			final Vector wrapped=items;
			// Each call wraps into its own vector and buffer, so an earlier thread still running
			// fills a vector that is no longer shown instead of mixing into the new one.
			final StringBuffer firstLine=currentLine;
			new Thread(){public final void run()
			{
				StringBuffer line=firstLine;
				for(int i=0;i<lines.length;i++)
				{
					for(int c=0;c<lines[i].length();c++)
					{
						// A character that would push the line past textWidth closes the line
						// first; e.g. with textWidth 234, a 230-pixel line plus a 6-pixel
						// character is stored and that character starts the next line.
						if(Util.defaultFont.stringWidth(new StringBuffer().append(line.toString()).append(lines[i].charAt(c)).toString())>textWidth)
						{
							wrapped.addElement(line);
							line=new StringBuffer();
						}
						line.append(lines[i].charAt(c));
					}
					// Each source line ends in its own item, and the repaint lets text appear
					// while wrapping goes on.
					wrapped.addElement(line);
					line=new StringBuffer();
					repaint();
				}
			}}.start();
		}
	}
	
	public final void paint(Graphics g)
	{
		//Off-screen buffering
		if(mode!=1)//Have to buffer off screen
		{
			// A new buffer is created on every paint at the rotated size that setText chose.
			buffer=Image.createImage(width,height);
			bufferGraphics=buffer.getGraphics();
			graphics=bufferGraphics;
		}
		else
			graphics=g;
		graphics.setFont(Util.defaultFont);
		graphics.setColor(5,32,91);
		graphics.fillRect(0,0,width,height);
		drawItems(graphics);
		drawScrollBar(graphics,pageRows,items.size(),scrollOffset);
		if(tip!=null)
			drawTip(graphics);
		//Now draw 'buffer' with rotation
		if(mode!=1)//Have to draw rotated buffer
		{
			int trans=Sprite.TRANS_ROT90;
			switch(mode)
			{
				case 2:
					trans=Sprite.TRANS_ROT90;
					break;
				case 3:
					trans=Sprite.TRANS_ROT180;
					break;
				case 4:
					trans=Sprite.TRANS_ROT270;
					break;
			}
			// createImage with a transform returns the buffer turned by the mode's rotation, so a
			// quarter turn brings it back to the layout's width and height.
			buffer=Image.createImage(buffer,0,0,width,height,trans);
			g.drawImage(buffer,(mode==3)?1:0,0,Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * Draws items from scrollOffset down while a whole row plus the margins fits in height; row i
	 * sits at y = i*(lineHeight+1)+1 inside the clip of the text area.
	 */
	public final void drawItems(Graphics g)
	{
		if(items!=null)
		{
			if(items.size()>0)
			{
				//Clip
				g.setClip(2,1,width-2-4,height-1-1);
				//White text
				g.setColor(255,255,255);
				//Walk through drawing the items as the StringBuffer objects they are
				for(int i=0;scrollOffset+i<items.size() && (i+1)*(Util.lineHeight+1)+1+1<=height;i++)
				{
					//Different fonts here
					if(i%1==0)
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
					else if(i%2==0)
						g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL));
					else
						g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));
					// Items are StringBuffers that the wrapping thread may still be filling, so
					// toString reads their content at draw time.
					g.drawString(((items.elementAt(scrollOffset+i)).toString()),2,(i*(Util.lineHeight+1))+1,Graphics.LEFT|Graphics.TOP);
				}
				//Undo clip
				g.setClip(0,0,width,height);
			}
		}
	}

	/**
	 * The bar height is the visible share of the track (height-2), and its offset is the scrolled
	 * share of what is left of the track; e.g. height 320, 21 rows and 63 items give a bar of
	 * 21*318/63 = 106 and, at offset 21, 21*212/42 = 106.
	 */
	public final void drawScrollBar(Graphics g,int onScreen,int total,int scrolled)
	{
		if(onScreen<total && total>0)
		{
			//Draw scroll bar
			g.setColor(255,255,255);
			g.drawLine(width-2,1,width-2,height-1-1);
			int barHeight=(onScreen*(height-1-1))/total;
			int barOffset=0;
			if(scrolled<=0)
				barOffset=0;
			else
				barOffset=(scrolled*((height-1-1)-barHeight))/(total-onScreen);
			// Paging can pass total-onScreen, which would push the bar off the track; e.g. 60
			// items at offset 42 give 42*212/39 = 228, clamped to 212.
			if(barOffset>height-1-1-barHeight)
				barOffset=height-1-1-barHeight;
			g.fillRect(width-3,1+barOffset,3,barHeight);
		}
	}

	/**
	 * up true pages forward by pageRows while rows remain beyond the current page, and false pages
	 * back while the offset is above zero. Offsets stay multiples of pageRows from the reset at
	 * zero, so paging back lands on zero.
	 */
	public final void scroll(boolean up)
	{
		if(!up)
		{
			if(scrollOffset>0)//Only bother to update if it makes a difference
			{
				scrollOffset-=pageRows;
			}
		}
		else if(up)
		{
			if(items!=null)
			{
				if(items.size()>0 && scrollOffset < items.size()-pageRows)//Only bother to update if it makes a difference
				{
					scrollOffset+=pageRows;
				}
			}
		}
	}
	
	/**
	 * Splits tip at newlines into at most four lines, tracking the widest, then draws a frame and
	 * a white box centred on the canvas with each line centred in it. A trailing newline stores
	 * the last line only once, because it both ends the line and is the last character.
	 */
	public final void drawTip(Graphics g)
	{
		StringBuffer tmpBuffer=new StringBuffer();
		String[] tipLines=new String[4];
		int currentLine=0;
		int maxWidth=0;
		for(int i=0;i<tip.length();i++)
		{
			char add;
			if((add=tip.charAt(i))!='\n')
				tmpBuffer.append(add);//Never append a newline
				
			if(tip.charAt(i)=='\n' || i==tip.length()-1)//Include last line
			{
				tipLines[currentLine]=tmpBuffer.toString();
				tmpBuffer=new StringBuffer();
				int testWidth=0;
				if((testWidth=Util.defaultFont.stringWidth(tipLines[currentLine]))>maxWidth)
					maxWidth=testWidth;
				currentLine++;
			}
		}

		g.setColor(198,198,198);
		//Border rect.
		int x=(width-maxWidth)/2;
		// The text block is centred, with the frame three pixels outside it and the fill two.
		int y=(height-(currentLine*Util.lineHeight))/2;
		int w=maxWidth+4;
		int h=currentLine*Util.lineHeight+5;
		g.drawRect(x-3,y-3,w,h);
		g.setColor(255,255,255);
		g.fillRect(x-2,y-2,w-1,h-1);
		//Draw it here, each line centred
		g.setColor(0);
		for(int i=0;i<currentLine;i++)
		{
			g.drawString(tipLines[i],x+(maxWidth-Util.defaultFont.stringWidth(tipLines[i]))/2,y+Util.lineHeight*i,Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * The text is set at once, but only a call made while no tip is showing starts a timer. A tip
	 * set during another tip's timer replaces it on the next paint and goes when that earlier
	 * timer ends.
	 */
	public final void showTip(final String tip,final int duration)
	{
		this.tip=tip;
		new Thread(){public final void run(){
			if(!tipShowing)
			{
				repaint();
				tipShowing=true;
				try
				{Thread.sleep(duration);}catch(Exception e)
				{e.printStackTrace();}
				TextCanvas.this.tip=null;
				tipShowing=false;
				repaint();
			}
		}}.start();
	}

	public final void keyPressed(int which)
	{
		keyBusy=false;
	}
	
	public final void keyRepeated(int which)
	{
		switch(which)
		{
			case Canvas.KEY_STAR:
				if(keyBusy)
					break;
				// Holding * toggles the backlight and passes the stored lightTimeout as the level
				// that LightControl clamps.
				TalmeDor.state.lightOn = !TalmeDor.state.lightOn;
				LightControl.setBacklight(TalmeDor.state.lightOn, TalmeDor.state.lightTimeout);
				showTip(TalmeDor.state.lightOn ? "Подсветка вкл. Удерж. *" : "Подсветка откл.", 2000);
				break;
			//Holding a direction key rotates the view
			case -4:
				if(keyBusy)
					break;
				// Codes -4, -3, -2 and -1 pick modes 2, 4, 3 and 1; setText re-wraps the text for
				// the new width and resets scrolling.
				mode=2;
				setText("");
				repaint();
				break;
			case -3:
				if(keyBusy)
					break;
				mode=4;
				setText("");
				repaint();
				break;
			case -2:
				if(keyBusy)
					break;
				mode=3;
				setText("");
				repaint();
				break;
			case -1:
				if(keyBusy)
					break;
				mode=1;
				setText("");
				repaint();
				break;
		}
		// Set after any repeated key, handled or not, so its release does not also scroll.
		keyBusy=true;
	}
	
	public final void keyReleased(int which)
	{
		if(keyBusy)
			return;
		switch(which)
		{
			//Navigation keys
			case -4:
			case Canvas.KEY_NUM6:
				// The same key pages forward or back depending on mode, so paging follows the
				// rotated text.
				scroll(mode==1 || mode==4);
				repaint();
				break;
			case -3:
			case Canvas.KEY_NUM4:
				scroll(mode==2 || mode==3);
				repaint();
				break;
			case -2:
			case Canvas.KEY_NUM8:
				scroll(mode==1 || mode==2);
				repaint();
				break;
			case -1:
			case Canvas.KEY_NUM2:
				scroll(mode==3 || mode==4);
				repaint();
				break;
			//Soft keys close the viewer
			case -22:
			case -21:
			case -7:
			case -6:
				// Returns to the main state screen and drops the static reference so the canvas
				// and its wrapped text can be collected.
				TalmeDor.display.setCurrent(TalmeDor.state);
				TalmeDor.textCanvas=null;
				System.gc();
				break;
		}
	}
}
