/*
 * Keeps playlists, folders, lyrics and settings in four record stores named "playList", "dirList",
 * "lrcList" and "state". A playlist record holds a UTF name and an int track count, followed by
 * one triple per track: an int dirList record id, a UTF file name and an int lrcList record id (-1
 * for none). Each folder path is stored once in dirList. Writers load it into two parallel vectors
 * that map a path to its record id, and they add unknown paths through addDir. Calls that change
 * playlists end with reloadPlaylists, which refreshes TalmeDor.state.albums. Each call opens its
 * stores itself and closes them in finally, and most failures become null, 0 or -1 results rather
 * than exceptions.
 */
package unnamed;

import TalmeDor.TalmeDor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 保存列表和用户设置
 * 
 * @see RecordStore
 */
public final class PlaylistStore
{
	/**
	 * 检查是否已有列表
	 * 
	 * @param name
	 *            列表名
	 * @return 相同列表名是否已存在
	 */
	public final boolean hasPlaylist(String name)
	{
		boolean repeat = false;
		// loadPlaylists returns null when the store cannot be opened, and that counts as no match.
		Album[] playlist = loadPlaylists();

		if (playlist != null)
		{
			for (int i = 0; i < playlist.length; i++)
			{
				if (playlist[i].name.equals(name))
				{
					repeat = true;
					break;
				}
			}
		}

		return repeat;
	}

	/**
	 * 检查是否有相同名字但其它号的列表
	 * 
	 * @param name
	 *            列表名
	 * @param index
	 *            列表号
	 * @return 是否有相同名字但其它号的列表
	 */
	public final boolean hasPlaylistWithOtherId(String name, int index)
	{
		boolean repeat = false;
		Album[] playlist = loadPlaylists();

		if (playlist != null)
		{
			for (int i = 0; i < playlist.length; i++)
			{
				// The record with the given index is skipped, so a playlist keeping its own name
				// is not reported as a clash.
				if (playlist[i].name.equals(name) && playlist[i].index != index)
				{
					repeat = true;
					break;
				}
			}
		}

		return repeat;
	}

	/**
	 * 创建播放列表
	 * 
	 * @param title
	 *            列表标题
	 * @param files
	 *            文件路径
	 * @return 列表ID
	 */
	public final int createPlaylist(String title, MediaItem[] files)
	{
		// id stays 0 when the title is taken or writing fails. RMS record ids start at 1, so 0
		// never names a record.
		int id = 0;
		boolean repeat = false;

		RecordStore store = null;
		Album[] playlist = loadPlaylists();
		FileEntry[] dirList = loadDirs();

		// The two vectors stay parallel: position k holds a folder's record id and its path.
		Vector dirIDs = new Vector();
		Vector dirTitles = new Vector();

		try
		{
			// 先检查是否有同名列表
			if (playlist != null)
			{
				for (int i = 0; i < playlist.length; i++)
				{
					if (playlist[i].name.equals(title))
					{
						repeat = true;
						break;
					}
				}
			}

			// 没有同名列表
			if (repeat == false)
			{
				// 查询所有目录
				if (dirList != null)
				{
					for (int i = 0; i < dirList.length; i++)
					{
						dirIDs.addElement(new Integer(dirList[i].index));
						dirTitles.addElement(dirList[i].label);
					}
				}

				store = RecordStore.openRecordStore("playList", true);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream io = new DataOutputStream(bos);

				io.writeUTF(title);
				io.writeInt(files.length);

				for (int i = 0; i < files.length; i++)
				{
					int index;

					// New folders are appended to both vectors, so later tracks in the same folder
					// reuse the id. For example, three tracks in "/a" with no stored folder add
					// one dirList record and write its id three times.
					if (dirTitles.indexOf(files[i].folder) == -1)
					{
						index = addDir(files[i].folder);
						dirIDs.addElement(new Integer(index));
						dirTitles.addElement(files[i].folder);
					}
					else
					{
						// The id is stored as an Integer object, so it is turned back into an int
						// through its text.
						index = Integer.parseInt(dirIDs.elementAt(
								dirTitles.indexOf(files[i].folder)).toString());
					}

					io.writeInt(index);
					io.writeUTF(files[i].fileName);
					// A new track has no lyrics yet.
					io.writeInt(-1);
				}

				io.flush();
				byte[] record = bos.toByteArray();
				// addRecord returns the new record id. This becomes the playlist's index, which
				// later calls pass to setRecord and deleteRecord.
				id = store.addRecord(record, 0, record.length);

				io.close();
				bos.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		// Runs even when nothing was written, so the in-memory list always matches the store
		// afterwards.
		reloadPlaylists();
		return id;
	}

	/**
	 * 修改列表名
	 * 
	 * @param title
	 *            列表标题
	 * @param album
	 *            列表对象
	 */
	public final void updatePlaylist(String title, Album album)
	{
		RecordStore store = null;
		Album[] playlist = loadPlaylists();
		FileEntry[] dirList = loadDirs();

		boolean repeat = false;
		Vector dirIDs = new Vector();
		Vector dirTitles = new Vector();

		try
		{
			// 先检查是否有同名列表
			for (int i = 0; i < playlist.length; i++)
			{
				if (playlist[i].name.equals(title) && playlist[i].index != album.index)
				{
					repeat = true;
					break;
				}
			}

			// 没有同名列表
			if (repeat == false)
			{
				// 查询所有目录
				if (dirList != null)
				{
					for (int i = 0; i < dirList.length; i++)
					{
						dirIDs.addElement(new Integer(dirList[i].index));
						dirTitles.addElement(dirList[i].label);
					}
				}

				// The store is opened without create, so the playlist store must already exist.
				store = RecordStore.openRecordStore("playList", false);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream io = new DataOutputStream(bos);

				io.writeUTF(title);
				io.writeInt(album.tracks.length);

				for (int i = 0; i < album.tracks.length; i++)
				{
					int index;

					if (dirTitles.indexOf(album.tracks[i].folder) == -1)
					{
						index = addDir(album.tracks[i].folder);
						dirIDs.addElement(new Integer(index));
						dirTitles.addElement(album.tracks[i].folder);
					}
					else
					{
						index = Integer.parseInt(dirIDs.elementAt(
								dirTitles.indexOf(album.tracks[i].folder))
								.toString());
					}

					io.writeInt(index);
					io.writeUTF(album.tracks[i].fileName);
					// Existing lyrics links are kept, unlike createPlaylist, which writes -1.
					io.writeInt(album.tracks[i].lyricsId);
				}

				io.flush();
				byte[] record = bos.toByteArray();
				// The record is replaced in place, so the playlist keeps its record id.
				store.setRecord(album.index, record, 0, record.length);

				io.close();
				bos.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		reloadPlaylists();
	}

	/**
	 * 读取所有列表
	 * 
	 * @return 所有列表
	 */
	public final Album[] loadPlaylists()
	{
		RecordStore store = null;
		Album[] list = null;
		// Folder ids are read first so that each track's folder id can be turned back into a path.
		FileEntry[] dirList = loadDirs();
		Vector dirIDs = new Vector();
		Vector dirTitles = new Vector();

		try
		{
			if (dirList != null)
			{
				for (int i = 0; i < dirList.length; i++)
				{
					dirIDs.addElement(new Integer(dirList[i].index));
					dirTitles.addElement(dirList[i].label);
				}
			}

			// Opening without create throws when the store is missing, and the exception is
			// swallowed, so the method then returns null.
			store = RecordStore.openRecordStore("playList", false);
			// The array is sized from the record count, and the enumeration fills it in order.
			list = new Album[store.getNumRecords()];
			RecordEnumeration res = store
					.enumerateRecords(null, null, true);
			int i = 0;

			while (res.hasNextElement())
			{
				list[i] = new Album();
				// index is the RMS record id, not the array position. An album at position 0 can
				// have record id 5.
				list[i].index = res.nextRecordId();

				ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(list[i].index));
				DataInputStream io = new DataInputStream(bis);

				list[i].name = io.readUTF();
				// count tells how many folder, file and lyrics triples follow the name.
				int count = io.readInt();
				list[i].tracks = new MediaItem[count];

				for (int i2 = 0; i2 < count; i2++)
				{
					list[i].tracks[i2] = new MediaItem();

					// a folder missing from the folder store gives the track no folder
					int dir = dirIDs.indexOf(new Integer(io.readInt()));
					list[i].tracks[i2].folder = (dir == -1) ? "" : dirTitles.elementAt(dir).toString();
					list[i].tracks[i2].fileName = io.readUTF();
					list[i].tracks[i2].lyricsId = io.readInt();
				}

				i++;
			}
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		return list;
	}

	/**
	 * 重新读取所有列表，当前列表按记录号保持不变
	 */
	public final void reloadPlaylists()
	{
		PlayerScreen state = TalmeDor.state;
		// Remembers the record id of the selected album, or -1 when there is no list or albumIndex
		// is out of range.
		int id = (state.albums != null && state.albumIndex < state.albums.length) ? state.albums[state.albumIndex].index : -1;
		state.albums = loadPlaylists();

		// Moves albumIndex to the new position of the remembered id. If the id is gone, albumIndex
		// is left unchanged. For example, if id 7 was at position 2 and the album at position 0
		// was deleted, albumIndex becomes 1.
		for (int i = 0; state.albums != null && i < state.albums.length; i++)
		{
			if (state.albums[i].index == id)
				state.albumIndex = i;
		}
	}

	/**
	 * 保存列表
	 * 
	 * @param album
	 *            列表对象
	 */
	public final void savePlaylist(Album album)
	{
		FileEntry[] dirList = loadDirs();

		Vector dirIDs = new Vector();
		Vector dirTitles = new Vector();

		RecordStore store = null;

		try
		{
			// Unlike createPlaylist, this opens with create, so it also works on the very first
			// save.
			store = RecordStore.openRecordStore("playList", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream io = new DataOutputStream(bos);

			// 查询所有目录
			if (dirList != null)
			{
				for (int i = 0; i < dirList.length; i++)
				{
					dirIDs.addElement(new Integer(dirList[i].index));
					dirTitles.addElement(dirList[i].label);
				}
			}

			io.writeUTF(album.name);
			io.writeInt(album.tracks.length);

			for (int i = 0; i < album.tracks.length; i++)
			{
				int index;

				if (dirTitles.indexOf(album.tracks[i].folder) == -1)
				{
					index = addDir(album.tracks[i].folder);
					dirIDs.addElement(new Integer(index));
					dirTitles.addElement(album.tracks[i].folder);
				}
				else
				{
					index = Integer.parseInt(dirIDs.elementAt(dirTitles.indexOf(album.tracks[i].folder)).toString());
				}

				io.writeInt(index);
				io.writeUTF(album.tracks[i].fileName);
				io.writeInt(album.tracks[i].lyricsId);
			}

			io.flush();
			byte[] record = bos.toByteArray();

			// Any existing record means the album's own record is overwritten. A store with no
			// records gets a new record instead.
			if (store.getNumRecords() > 0)
				store.setRecord(album.index, record, 0, record.length);
			else
				store.addRecord(record, 0, record.length);

			io.close();
			bos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		reloadPlaylists();
	}

	/**
	 * 删除列表
	 * 
	 * @param album
	 *            列表对象
	 */
	public final void deletePlaylist(Album album)
	{
		// A null album does nothing, and the lists are not reloaded.
		if (album == null)
			return;

		RecordStore store = null;
		boolean alreadyUse = false;

		FileEntry[] dirList = loadDirs();
		Vector dirIDs = new Vector();
		Vector dirTitles = new Vector();
		Vector alreadyDel = new Vector();

		// 先删除各曲目的歌词记录
		if (album.tracks != null && album.tracks.length > 0)
		{
			for (int i = 0; i < album.tracks.length; i++)
			{
				deleteLyrics(album.tracks[i].lyricsId);
			}
		}

		try
		{
			// 取得所有文件夹
			if (dirList != null)
			{
				for (int i = 0; i < dirList.length; i++)
				{
					dirIDs.addElement(new Integer(dirList[i].index));
					dirTitles.addElement(dirList[i].label);
				}
			}

			// 删除当前列表
			store = RecordStore.openRecordStore("playList", false);
			// The playlist's store is closed before the folder store is opened, so only one store
			// is open at a time.
			store.deleteRecord(album.index);
			store.closeRecordStore();

			store = RecordStore.openRecordStore("dirList", false);

			// 删除不再被其它列表使用的目录记录
			for (int i = 0; i < album.tracks.length; i++)
			{
				// alreadyDel makes sure each folder is checked and deleted at most once.
				if (alreadyDel.indexOf(album.tracks[i].folder) != -1)
					continue;

				alreadyDel.addElement(album.tracks[i].folder);
				alreadyUse = false;

				// Checks the in-memory albums, which are not reloaded until the end, and skips the
				// album being deleted by its record id. A folder is kept if any other album has a
				// track in it.
				for (int i2 = 0; i2 < TalmeDor.state.albums.length; i2++)
				{
					if (TalmeDor.state.albums[i2].index != album.index)
					{
						for (int i3 = 0; i3 < TalmeDor.state.albums[i2].tracks.length; i3++)
						{
							if (TalmeDor.state.albums[i2].tracks[i3].folder.equals(album.tracks[i].folder))
							{
								alreadyUse = true;
								break;
							}
						}
					}

					if (alreadyUse)
						break;
				}

				// The folder's record id is found through the parallel vectors built from dirList.
				if (alreadyUse == false)
					store.deleteRecord(Integer.parseInt(dirIDs.elementAt(dirTitles.indexOf(album.tracks[i].folder)).toString()));
			}

			store.closeRecordStore();
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		// Reloading drops the deleted album from TalmeDor.state.albums.
		reloadPlaylists();
	}

	/**
	 * 读取所有目录
	 * 
	 * @return 所有目录
	 */
	public final FileEntry[] loadDirs()
	{
		RecordStore store = null;
		FileEntry[] fl = null;
		Vector entries = new Vector();

		try
		{
			// Opened without create. A missing store gives null, while an existing empty store
			// gives a zero-length array.
			store = RecordStore.openRecordStore("dirList", false);
			RecordEnumeration res = store.enumerateRecords(null, null, true);

			while (res.hasNextElement())
			{
				FileEntry entry = new FileEntry();
				entry.index = res.nextRecordId();

				ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(entry.index));
				// Each folder record is a single UTF path.
				entry.label = new DataInputStream(in).readUTF();
				entries.addElement(entry);
			}

			fl = new FileEntry[entries.size()];

			for (int i = 0; i < entries.size(); i++)
			{
				fl[i] = (FileEntry) entries.elementAt(i);
			}
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		return fl;
	}

	/**
	 * 添加目录
	 * 
	 * @param path
	 *            文件路径
	 * @return 目录表ID
	 */
	public final int addDir(String path)
	{
		int id = 0;
		RecordStore store = null;

		try
		{
			// The store is created on first use. No duplicate check is made here, because callers
			// first search their folder vectors.
			store = RecordStore.openRecordStore("dirList", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream io = new DataOutputStream(bos);

			io.writeUTF(path);
			io.flush();

			byte[] record = bos.toByteArray();
			// Returns the new record id, or 0 when writing fails.
			id = store.addRecord(record, 0, record.length);
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		return id;
	}

	/**
	 * 找到列表对应的ID
	 * 
	 * @param path
	 *            文件路径
	 * @param album
	 *            列表结构
	 */
	public final int findLyricsId(String path, Album album)
	{
		int id = -1;
		// Splits at the last '/', so "/music/a.mp3" gives folder "/music" and song "a.mp3". The
		// path must contain a '/'.
		String folder = path.substring(0, path.lastIndexOf('/'));
		String song = path.substring(path.lastIndexOf('/') + 1, path.length());

		// There is no break, so the last matching track wins. The result is -1 when no track
		// matches.
		for (int i = 0; i < album.tracks.length; i++)
		{
			if (album.tracks[i].folder.equals(folder) && album.tracks[i].fileName.equals(song))
				id = album.tracks[i].lyricsId;
		}

		return id;
	}

	/**
	 * 读取歌词
	 * 
	 * @param id
	 *            歌词ID
	 * @return 歌词对象
	 */
	public final LyricData loadLyrics(int id)
	{
		LyricData data = null;
		RecordStore store = null;
		Vector lrcTime = new Vector();
		Vector lrcStr = new Vector();
		int i;

		try
		{
			store = RecordStore.openRecordStore("lrcList", false);

			// Layout: an int count, then count pairs of a long time and a UTF line. Opening
			// without create makes a missing store throw, so data stays null, and so does a bad
			// id.
			if (store != null)
			{
				ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(id));
				DataInputStream is = new DataInputStream(in);

				int lyricLen = is.readInt();
				String lyric;

				for (i = 0; i < lyricLen; i++)
				{
					long iTime = is.readLong();
					lyric = is.readUTF();

					lrcTime.addElement(new Long(iTime));
					lrcStr.addElement(lyric);
				}

				data = new LyricData();

				data.times = new long[lrcTime.size()];
				data.lines = new String[lrcStr.size()];

				for (i = 0; i < lrcTime.size(); i++)
				{
					data.times[i] = Long.parseLong(lrcTime.elementAt(i).toString());

					// "n^#" 表示与第n行歌词相同
					if (lrcStr.elementAt(i).toString().endsWith("^#"))
					{
						String pre = lrcStr.elementAt(i).toString();
						int preIndex = Integer.parseInt(pre.substring(0, pre.indexOf("^#")));
						data.lines[i] = lrcStr.elementAt(preIndex).toString();
					}
					else
						data.lines[i] = lrcStr.elementAt(i).toString();
				}

				is.close();
				in.close();
			}
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}

		return data;
	}

	/**
	 * 保存歌词
	 * 
	 * @param path
	 *            文件路径
	 * @param data
	 *            歌词对象
	 * @param album
	 *            列表结构
	 */
	public final void saveLyrics(String path, LyricData data, Album album)
	{
		String folder = path.substring(0, path.lastIndexOf('/'));
		String song = path.substring(path.lastIndexOf('/') + 1, path.length());

		RecordStore store = null;
		Vector lrcStr = new Vector();
		int i, offset = 0;

		FileEntry[] dirList = loadDirs();
		Vector dirIDs = new Vector();
		Vector dirTitles = new Vector();

		try
		{
			// 查询所有目录
			if (dirList != null)
			{
				for (i = 0; i < dirList.length; i++)
				{
					dirIDs.addElement(new Integer(dirList[i].index));
					dirTitles.addElement(dirList[i].label);
				}
			}

			store = RecordStore.openRecordStore("lrcList", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// When the first line starts after 0, an empty line at time 0 is written first. offset
			// 1 then shifts every back-reference index by one to make room for it.
			if (data.times.length > 0 && data.times[0] > 0)
			{
				dos.writeInt(data.times.length + 1);
				dos.writeLong(0);
				dos.writeUTF("");
				offset = 1;
			}
			else
			{
				dos.writeInt(data.times.length);
			}

			for (i = 0; i < data.times.length; i++)
			{
				dos.writeLong(data.times[i]);
				int index;

				// Empty lines are always written as they are, never as references.
				if (data.lines[i].equals("") == false)
				{
					index = lrcStr.indexOf(data.lines[i]);

					// For example, times 1500 and 3000 with lines "Hi" and "Hi" store (0,""),
					// (1500,"Hi") and (3000,"1^#"). lrcStr holds the unshifted lines, so index 0
					// plus offset 1 gives 1.
					if (index > -1)
						dos.writeUTF(String.valueOf(index + offset) + "^#");
					else
						dos.writeUTF(data.lines[i]);
				}
				else
					dos.writeUTF(data.lines[i]);

				lrcStr.addElement(data.lines[i]);
			}

			dos.flush();
			byte[] record = bos.toByteArray();

			// 添加一条歌词记录
			int lrcIndex = store.addRecord(record, 0, record.length);

			store.closeRecordStore();

			// 保存索引
			store = RecordStore.openRecordStore("playList", false);
			// The same buffer is reused for the playlist record, so the lyrics bytes must already
			// be copied out at this point.
			bos.reset();

			dos.writeUTF(album.name);
			dos.writeInt(album.tracks.length);

			// The whole playlist record is rewritten. Only the track that matches folder and file
			// gets the new lyrics id, both in the store and in the in-memory album.
			for (i = 0; i < album.tracks.length; i++)
			{
				if (album.tracks[i].folder.equals(folder) && album.tracks[i].fileName.equals(song))
				{
					// Every track's folder must already be in dirList, because the lookup uses the
					// vectors built from it.
					dos.writeInt(Integer.parseInt(dirIDs.elementAt(dirTitles.indexOf(album.tracks[i].folder)).toString()));
					dos.writeUTF(album.tracks[i].fileName);
					dos.writeInt(lrcIndex);

					album.tracks[i].lyricsId = lrcIndex;
				}
				else
				{
					dos.writeInt(Integer.parseInt(dirIDs.elementAt(dirTitles.indexOf(album.tracks[i].folder)).toString()));
					dos.writeUTF(album.tracks[i].fileName);
					dos.writeInt(album.tracks[i].lyricsId);
				}
			}

			dos.flush();
			record = bos.toByteArray();
			// The record is replaced at the album's record id, keeping that id stable.
			store.setRecord(album.index, record, 0, record.length);

			dos.close();
			bos.close();
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}

	/**
	 * 删除歌词
	 * 
	 * @param id
	 *            歌词ID
	 */
	public final void deleteLyrics(int id)
	{
		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore("lrcList", false);
			// Failures such as the id -1 or a missing store are ignored.
			store.deleteRecord(id);
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}

	/**
	 * 保存设置
	 */
	public final void saveState()
	{
		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore("state", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream io = new DataOutputStream(bos);

			// 保存列表数据
			PlayerScreen state = TalmeDor.state;
			// The field order here is the one loadState reads back, so the two must change
			// together.
			io.writeInt(state.albumIndex);
			io.writeInt(state.playingIndex);
			io.writeBoolean(state.lightOn);
			io.writeInt(state.lightTimeout);
			io.writeInt(state.player.volume);
			io.writeInt(state.player.repeatMode);
			io.writeUTF(state.skinPath);

			io.flush();

			byte[] record = bos.toByteArray();
			// The first save adds the record, which gets id 1 in a new store. Later saves
			// overwrite record 1.
			if (store.getNumRecords() > 0)
				store.setRecord(1, record, 0, record.length);
			else
				store.addRecord(record, 0, record.length);

			io.close();
			bos.close();
		}
		catch (Exception ignored)
		{
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}

	/**
	 * 读取设置
	 * 
	 * @param playState
	 *            属性对象
	 */
	public final void loadState(PlayerScreen playState)
	{
		RecordStore store = null;

		try
		{
			// Opening without create makes a missing store throw. The exception is printed, and
			// playState keeps its current values.
			store = RecordStore.openRecordStore("state", false);

			if (store != null && store.getNumRecords() > 0)
			{
				// 读取列表数据
				ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream io = new DataInputStream(bis);

				// Reads the fields in the order saveState writes them.
				playState.albumIndex = io.readInt();
				playState.playingIndex = io.readInt();
				playState.lightOn = io.readBoolean();
				playState.lightTimeout = io.readInt();
				playState.player.volume = io.readInt();
				playState.player.repeatMode = io.readInt();
				playState.skinPath = io.readUTF();

				io.close();
				bis.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}
}
