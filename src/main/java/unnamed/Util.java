/*
 * Static helpers shared by the screens. They give text metrics from one bold small system font,
 * format durations and wall-clock time, wrap drawing and alerts tied to the player's display, and
 * sort file names into numeric type codes that isMediaFile builds on.
 */
package unnamed;

import TalmeDor.TalmeDor;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility class containing some common methods
 */
public final class Util
{
	/**
	 * Default font
	 */
	public static final Font defaultFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	/**
	 * Height of lines when drawn using defaultFont
	 */
	public static final int lineHeight=defaultFont.getBaselinePosition()+1;//+1 for spacing
	
	/**
	 * Multiplies num by itself pow times, so a pow of zero or less returns 1 and large results
	 * wrap as int; LyricLoader calls power(10,3-fractionDigits), e.g. 10 for two fraction digits.
	 */
	public static final int power(int num,int pow)
	{
		int result=1;
		for(int i=0;i<pow;i++)
			result=result*num;
		return result;
	}
	
	/**
	 * Treats the argument as whole seconds and writes two-digit minutes and seconds; e.g. 125
	 * gives 2 and 5, shown as 02:05. Minutes of 100 or more print their tens part in full, so 6000
	 * gives 100:00.
	 */
	public static final String formatTime(long ms)
	{
		String result=null;
		result=String.valueOf(((ms/60)/10));
		result=new StringBuffer().append(result).append(String.valueOf(((ms/60)%10))).toString();
		result=new StringBuffer().append(result).append(":").toString();
		result=new StringBuffer().append(result).append(String.valueOf((((ms%60)/10)))).toString();
		result=new StringBuffer().append(result).append(String.valueOf((((ms%60)%10)))).toString();
		return result;
	}

	/**
	 * Accepts only the ASCII characters 0 to 9.
	 */
	public static final boolean isDigit(char l)
	{
		if(l>='0' && l<='9')
			return true;
		return false;
	}

	public static final String currentTime()
	{
		// Get a Date object containing the current date and time.
		java.util.Date rightNow = new Date(System.currentTimeMillis());

		// Convert rightNow to the local date and time.
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(rightNow);

		//To print time
		String result=null;
		// Hours under 12 print unpadded, so midnight reads AM 0; later hours map through
		// (h+11)%12+1, so 12 stays 12 and 14 becomes 2, e.g. 14:05:09 gives PM 2:05:09.
		if(calendar.get(java.util.Calendar.HOUR_OF_DAY)<12)//AM
			result=new StringBuffer().append("AM ").append(String.valueOf(calendar.get(java.util.Calendar.HOUR_OF_DAY))).toString();
		else //PM
			result=new StringBuffer().append("PM ").append(String.valueOf((calendar.get(java.util.Calendar.HOUR_OF_DAY)+11)%12+1)).toString();
		result=new StringBuffer().append(result).append(":").toString();
		result=new StringBuffer().append(result).append(String.valueOf(calendar.get(java.util.Calendar.MINUTE)/10)).toString();
		result=new StringBuffer().append(result).append(String.valueOf(calendar.get(java.util.Calendar.MINUTE)%10)).toString();
		result=new StringBuffer().append(result).append(":").toString();
		result=new StringBuffer().append(result).append(String.valueOf(calendar.get(java.util.Calendar.SECOND)/10)).toString();
		result=new StringBuffer().append(result).append(String.valueOf(calendar.get(java.util.Calendar.SECOND)%10)).toString();
		return result;
	}

	/**
	 * Draws the part of img starting at imgX,imgY with the given size at x,y
	 */
	public static final void drawClippedImage(Graphics g,Image img,int imgX,int imgY,int width,int height,int x,int y)
	{
		g.setClip(x,y,width,height);
		// Shifting by imgX,imgY puts that image point at x,y, and the clip keeps only width by
		// height of it; e.g. imgX 16 at x 0 draws the image from -16.
		g.drawImage(img,x-imgX,y-imgY,Graphics.TOP|Graphics.LEFT);
		// The clip is then reset to the whole layout rather than to the one the caller had.
		g.setClip(0,0,PlayerScreen.layout.width,PlayerScreen.layout.height);
	}
	
	public static final void showAlert(String message,Displayable next,int timeout)
	{
		Alert alert=new Alert("Теги (строки)",message,null,AlertType.INFO);
		alert.setTimeout(timeout);
		// The alert shows for timeout milliseconds, then next is displayed.
		TalmeDor.display.setCurrent(alert,next);
	}

	public static final boolean isDirectory(String path)
	{
		// Drive roots ending in :/ also count, since they end with a slash.
		if(path.equals("..") || path.endsWith("/"))
			return true;
		return false;
	}

	public static final boolean isMediaFile(String file)
	{
		int type=0;
		// Types 3, 4, 5, 7 and 8 are IMY/WMA, MID, MP3, MP4 and 3GP; the AAC, M4A, AMR and WAV
		// codes are not included.
		if((type=Util.getFileType(file))==3 || type==4 || type==5 || type==7 || type==8)
			return true;
		return false;
	}

	/**
	 * Takes a RGB color named in this format: #FFDDCC and converts it to int
	 */
	public static final int parseHexColor(String colorRGB)
	{
		// Expects a leading character, normally #, then six hex digits at indexes 1 to 6, weighted
		// by powers of 16; e.g. #0000FF gives 15*16+15 = 255. Lowercase digits work because the
		// string is upper-cased.
		colorRGB=colorRGB.toUpperCase();//Convert the color to uppercase
		String digits="0123456789ABCDEF";//Valid hex digits
		int r=16*16*16*16*16*digits.indexOf(colorRGB.charAt(1))+16*16*16*16*digits.indexOf(colorRGB.charAt(2))+16*16*16*digits.indexOf(colorRGB.charAt(3))+16*16*digits.indexOf(colorRGB.charAt(4))+16*digits.indexOf(colorRGB.charAt(5))+digits.indexOf(colorRGB.charAt(6));
		return r;
	}

	public static final int getFileType(String file)
	{
		if(file==null || file.equals(""))
			return 0;
		// The drive test must come before the folder test, since a drive also ends with a slash.
		if(file.endsWith(":/"))
			return 12;//Drive
		if(file.endsWith("/"))
			return 13;//Folder
		if(file.equals(".."))
			return 14;//Parent folder
		int index=file.length();
		// Names shorter than four characters cannot hold a dot and a three-letter suffix.
		if(index<4)
			return 0;//4 characters at an absolute minimum
		// Matching ignores case and uses the last four characters; e.g. song.Mp3 gives .MP3 and
		// type 5.
		String suffix=file.substring(file.length()-4).toUpperCase();
		if(suffix.equals(".AAC"))
			return 1;
		else if(suffix.equals(".M4A"))
			return 1;
		else if(suffix.equals(".AMR"))
			return 2;
		else if(suffix.equals(".IMY"))
			return 3;
		else if(suffix.equals(".WMA"))
			return 3;
		else if(suffix.equals(".MID"))
			return 4;
		else if(suffix.equals(".MP3"))
			return 5;
		else if(suffix.equals(".WAV"))
			return 6;
		else if(suffix.equals(".MP4"))
			return 7;//Video
		else if(suffix.equals(".3GP"))
			return 8;//Video
		else if(suffix.equals(".LRC"))
			return 10;//Lyric file
		else if(suffix.equals(".TXT"))
			return 9;//Text file
		else if(suffix.equals(".ZIP"))
			return 11;//Archive
		else if(suffix.equals(".JAR"))
			return 11;//Archive
		// Unknown suffixes get 0, as do the empty and short names above.
		return 0;
	}
}
