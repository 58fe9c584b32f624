package unnamed;

import java.util.Vector;

public final class LyricLoader implements Runnable
{
	public String path;

	public FileBrowser reader;

	public LyricData data;

	public String[] wrappedLines;

	public PlaylistStore cache;

	public boolean ignoreCache;

	public boolean loading;
	public boolean active;

	public Album album;

	public long startTime;
	public long endTime;
	public int startIndex;
	public int scrollOffset;
	public int textHeight;
	
	/**
	 * Starts loading at once on its own thread. data stays null until run() fills it, and loading
	 * is true until then.
	 */
	public LyricLoader(String path,boolean ignoreCache,Album album)
	{
		startTime=0;
		endTime=0;
		startIndex=0;
		scrollOffset=0;
		textHeight=0;
		active=true;
		this.ignoreCache=false;
		loading=false;
		reader=new FileBrowser();
		this.path=path;
		this.ignoreCache=ignoreCache;
		this.album=album;
		cache=new PlaylistStore();
		loading=true;
		new Thread(this).start();
	}

	//Load method that handles caching ids
	public final void run()
	{
		int id=-1;
		// -1 means no stored record for this path and album.
		if((id = cache.findLyricsId(path,album))==-1)
		{
			parseLrc();
		}
		else//Track is in db
		{
			if(ignoreCache)//Force the lyrics to be parsed again
			{
				cache.deleteLyrics(id);
				parseLrc();
			}
			else
			{
				data=cache.loadLyrics(id);
				// startTime and endTime are the first two time stamps, kept only when there are at
				// least two.
				if(data.times.length >= 2)
				{
					startTime=data.times[0];
					endTime=data.times[1];
				}
			}
		}
		// parseLrc swallows its errors, so data can still be null here.
		loading=false;
	}
	
	/**
	 * Parses the LRC file next to the media file and stores the result in the cache
	 */
	public final void parseLrc()
	{
		Vector times=new Vector();//Vector of Longs
		Vector lines=new Vector();//Vector of Strings

		int fractionDigits=-1;
		long timeOffset=0;

		//Currently supports ONLY LRC files
		try{
			// The lyrics file shares the media path with its extension swapped. A path without '.'
			// throws here, and the method ends with no data.
			String lrcFile=path.substring(0,path.lastIndexOf('.'))+".lrc";
			String[] rawLines=reader.readFileLines(lrcFile);

			for(int i=0;i<rawLines.length;i++)
			{
				if(!(rawLines[i].indexOf("[") > -1 && rawLines[i].indexOf(":") > -1 && rawLines[i].indexOf("]") > -1))//Not a tag line
					continue;
				// Tag name runs from the first '[' to the first ':', e.g. "ti" for [ti:Name].
				String idcode=rawLines[i].substring(rawLines[i].indexOf("[")+1, rawLines[i].indexOf(":"));

				if(idcode.toLowerCase().equals("ti"))//Title - not used
				{
					continue;
				}
				if(idcode.toLowerCase().equals("ar"))//Artist - not used
				{
					continue;
				}
				if(idcode.toLowerCase().equals("offset"))
				{
					timeOffset=Long.parseLong(rawLines[i].substring(rawLines[i].indexOf(":")+1,rawLines[i].indexOf("]")));
					continue;
				}
				// Time tags begin with two digits, as in [01:02.50].
				if(Util.isDigit(idcode.charAt(0)) && Util.isDigit(idcode.charAt(1)))//Time tag
				{
					int lastIndex=rawLines[i].length();
					// Several stamps may share one text, e.g. "[00:12.00][00:40.00]text". This
					// finds the ']' after the last stamp.
					do
					{
						lastIndex=rawLines[i].lastIndexOf(']',lastIndex-1);
					}while(!Util.isDigit(rawLines[i].charAt(lastIndex-1)));//Find the last ']' that closes a time tag
					String header=rawLines[i].substring(rawLines[i].indexOf('['),lastIndex+1);//Include ]
					String lyricLine=rawLines[i].substring(lastIndex+1);

					// Later lines are read with this digit count: "[00:12.34]" gives 2, and a line
					// without '.' gives 0.
					if(fractionDigits==-1)//Number of digits after the '.', taken from the first time line
					{
						if(rawLines[i].indexOf('.')==-1)
							fractionDigits=0;
						else
							fractionDigits=rawLines[i].indexOf(']')-rawLines[i].indexOf('.')-1;
					}

					/*
					 * Add all time stamps of this line, each one gets its own copy of the text
					 */
					for(int c=0;c<header.length();c=header.indexOf("]", c)+1)
					{
						long time=0l;
						// A negative minute value makes seconds and fraction subtract as well.
						// Example: [01:02.50] with 2 digits is 60000+2000+50*10 = 62500.
						time+=Long.parseLong(header.substring(header.indexOf("[",c)+1, header.indexOf(":",c)))*60l*1000l;//Minutes
						if(fractionDigits>0)
						{
							time+=(time<0?-1:1)*Long.parseLong(header.substring(header.indexOf(":",c)+1, header.indexOf(".",c)))*1000l;//Seconds
							time+=(time<0?-1:1)*Long.parseLong(header.substring(header.indexOf(".",c)+1, header.indexOf("]",c)))*Util.power(10,3-fractionDigits);//Fraction
						}
						else//No fraction
							time+=(time<0?-1:1)*Long.parseLong(header.substring(header.indexOf(":",c)+1, header.indexOf("]",c)))*1000l;
						// Example: offset 500 turns 62500 into 62000.
						times.addElement(new Long(time-timeOffset));//A positive offset shows the lyrics sooner
						lines.addElement(lyricLine);
					}
				}
			}

			data=new LyricData();
			data.times=new long[times.size()];
			data.lines=new String[lines.size()];

			for(int i=0;i<data.times.length;i++)
			{
				data.times[i]=Long.parseLong(times.elementAt(i).toString());
				data.lines[i]=(String)(lines.elementAt(i));
			}

			//Bubble sort by time, some LRC files are not sorted
			boolean swapped=true;
			int pass=0;
			while(swapped)
			{
				swapped=false;
				for(int i=0;i<data.times.length-1-pass;i++)
				{
					if(data.times[i]>data.times[i+1])//Swap
					{
						long temp=data.times[i];
						data.times[i]=data.times[i+1];
						data.times[i+1]=temp;
						String tempLine=data.lines[i];
						data.lines[i]=data.lines[i+1];
						data.lines[i+1]=tempLine;
						swapped=true;
					}
				}
				pass++;
			}

			if(data.times.length >= 2)
			{
				startTime=data.times[0];
				endTime=data.times[1];
			}
			// Stored only after a full parse. Any exception skips saving.
			cache.saveLyrics(path,data,album);
			return;
		}catch(Exception e){
			return;
		}
	}

	/**
	 * Splits text into pieces that fit into the given pixel width
	 */
	public final String[] wrapText(String text,int maxWidth)
	{
		// Each piece grows one character at a time and ends before the next character would pass
		// maxWidth. Empty text gives an empty array. A character wider than maxWidth still gets a
		// piece of its own.
		Vector wrapped=new Vector();
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<text.length();i++)
		{
			buffer.append(text.charAt(i));
			// Testing the last index first keeps charAt(i+1) in range.
			if(i==text.length()-1 || Util.defaultFont.stringWidth(new StringBuffer().append(buffer.toString()).append(text.charAt(i+1)).toString())>maxWidth)
			{
				wrapped.addElement(buffer.toString());
				buffer=new StringBuffer();
			}
		}
		String[] result=new String[wrapped.size()];
		for(int i=0;i<wrapped.size();i++)
			result[i]=(String)wrapped.elementAt(i);
		return result;
	}
}
