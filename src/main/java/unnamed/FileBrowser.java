/*
 * Wraps the MIDP file connection API for browsing folders and reading text. listRoots and
 * listDirectory collect names into arrays, then pass them through sortDirectoriesFirst, which uses
 * isFolderName to put ".." and names ending in "/" ahead of files. readFileLines and
 * readResourceLines hand a stream to readLines, which splits GB2312 bytes into lines and closes
 * the stream. readResourceText instead decodes two-byte little-endian characters. No state is kept
 * between calls.
 */
package unnamed;

import TalmeDor.TalmeDor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileBrowser {
	// 列出文件系统根目录
	public final String[] listRoots() {
		try {
			Enumeration e = FileSystemRegistry.listRoots();
			Vector files = new Vector();
			while (e.hasMoreElements()) {
				// root值例如：C:/ D:/ SYSTEM/ TMP/

				String root = (String) e.nextElement();
				files.addElement(root);

			}

			String[] fileSystemList = new String[files.size()];
			for (int i = 0; i < files.size(); i++) {
				fileSystemList[i] = (String) files.elementAt(i);
			}
			return sortDirectoriesFirst(fileSystemList);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the caller gets null, not an empty array.
			return null;
		}

	}

	// 列出目录下的文件名。目录是绝对路径
	// 输入参数 path 例如：C:/ D:/ SYSTEM/ TMP/
	public final String[] listDirectory(String path) {
		String[] list = null;

		try {
			// 这里没有处理文件夹不存在的情况
			FileConnection fileConn = (FileConnection) Connector.open(
					"file:///" + path, Connector.READ);

			// If the path is a file, list stays null and sortDirectoriesFirst returns null.
			if (fileConn.isDirectory()) {
				Enumeration enumeration = fileConn.list();

				Vector files = new Vector();
				while (enumeration.hasMoreElements()) {
					// root值例如：x.avi
					String fileInDir = (String) enumeration.nextElement();
					files.addElement(fileInDir);

				}

				// The extra slot holds ".." at index 0, so each entry moves up one place: three
				// entries give length 4, and entry i-1 goes to slot i.
				list = new String[files.size() + 1];
				list[0] = ".."; // 和上级目录的…功能一样
				for (int i = 1; i < list.length; i++) {
					list[i] = (String) files.elementAt(i - 1);
				}
			}
			fileConn.close();
		} catch (Exception e) {
			e.printStackTrace();
			list = new String[1];
			list[0] = "..";// 出现异常时不能抛出异常需要捕捉异常并且显示..,这是为了上级功能使用
		}
		return sortDirectoriesFirst(list);
	}


	public final boolean isFolderName(String name){
		 if(name.equals("..")||name.endsWith("/"))
			return true;
		 else
			 return false;
	 }
	/**
	 * Two passes keep the original order within each group, and every element is placed once, so
	 * the result has src's length; {"a.txt","B/","..","c"} becomes {"B/","..","a.txt","c"}.
	 */
	public final String[] sortDirectoriesFirst(String[] src) {
		String[] result;
		int cnt = 0;

		if (src != null) {
			result = new String[src.length];

			for (int x = 0; x < src.length; x++) {
				if (isFolderName(src[x])) {
					result[cnt++] = src[x];
				}
			}

			for (int x = 0; x < src.length; x++) {
				if (!isFolderName(src[x])) {
					result[cnt++] = src[x];
				}
			}
		} else {
			result = null;
		}

		return result;
	}
	

	/** 从外部文件读取行 */
	public final String[] readFileLines(String filename){
		String[] lines= null;
		FileConnection fc= null;
		try {
			// Three URL forms are tried in turn, each replacing fc, until one reports that the
			// file exists.
			fc= (FileConnection)Connector.open("file:///" + filename, Connector.READ);
			if (!fc.exists()) {
				fc= (FileConnection)Connector.open("file://" + filename, Connector.READ);
			}
			if (!fc.exists()) {
				fc= (FileConnection)Connector.open("file://localhost/" + filename, Connector.READ);
			}
			// When no form matches, an alert shows for 5000 ms over TalmeDor.state and an empty
			// array is returned.
			if (!fc.exists()) {
				Util.showAlert("\u0424\u0430\u0439\u043b(" + filename + ")\u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442!", TalmeDor.state, 5000);
				return new String[]{};
			}
			lines= readLines(fc.openInputStream());
			fc.close();
			return lines;
		} catch (Exception e) {
			Util.showAlert(e.getMessage(), TalmeDor.state, 5000);
			return new String[]{};
		}
	}
	
	/** 
	 * 从打包好的类文件中读取文本 
	 * 每两个字节组成一个字符（低位在前，高位在后），换行符被忽略
	 * */
	public final String readResourceText(String filename) {
		StringBuffer sb= new StringBuffer();
		InputStream is= null;
		
		try {
			is= getClass().getResourceAsStream(filename);
			int b, b1;
			is.skip(2); // 跳过开头的字节顺序标记
		
			// Bytes are read in pairs, and a trailing odd byte is dropped.
			while ((b= is.read()) != -1 && (b1= is.read()) != -1) {
				// CR and LF units are skipped, so the lines are joined into one string.
				if (b == '\n' && b1 == 0 || b == '\r' && b1 == 0) {
					continue;
				}
				// The low byte comes first: 0x41,0x00 gives 'A' (0x0041).
				sb.append((char)((b&0xff) + ((b1&0xff) << 8)));
			} 
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public final String[] readResourceLines(String filename) {
		String[] lines= null;
		try {
			lines= readLines(getClass().getResourceAsStream(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if the resource cannot be read.
		return lines;
	}

	/** Reads the lines of a GB2312 text stream and closes it */
	public final String[] readLines(InputStream is) throws Exception {
		Vector linesV= new Vector();
		int b;
		ByteArrayOutputStream lineBuffer= new ByteArrayOutputStream();
		while ((b= is.read()) != -1) {
			// '\r' is discarded, so both CRLF and LF end a line, and two newlines in a row add an
			// empty string.
			switch (b) {
			case '\n':
				linesV.addElement(new String(lineBuffer.toByteArray(), "GB2312"));
				lineBuffer.reset();
				break;
			case '\r':
				break;
			default:
				lineBuffer.write(b);
			}
		}
		// Keeps a last line that has no newline after it.
		if (lineBuffer.size() > 0) {
			linesV.addElement(new String(lineBuffer.toByteArray(), "GB2312"));
		}
		is.close();
		String[] lines= new String[linesV.size()];
		for (int n= 0; n < lines.length; n++) {
			lines[n]= (String)linesV.elementAt(n);
		}
		return lines;
	}
}
