/*
 * Extracts a zip archive into a target directory, creating that directory on construction and
 * subdirectories as entries need them. Entry names are split on backslashes into folders, and
 * entries whose canonical path falls outside the target are skipped. Any exception is logged and
 * ends extraction, and the streams are closed in the finally block.
 */
package org.sylenex.com.library.core;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.sylenex.com.library.activity.IOUtilities;

public class DecompressCovers {
	private String location;
	private String zipFile;

	public DecompressCovers(String zipFilePath, String location) {
		this.zipFile = zipFilePath;
		this.location = location;
		// An empty dir creates the target directory itself.
		checkDir("");

	}

	public void unzip() {
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try {
			Log.d("Unzip download ", "start1");
			FileInputStream fin = new FileInputStream(zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// Entry names use backslashes as directory separators
				Pattern p = Pattern.compile("\\\\");
				// For example, "covers\\a.jpg" gives ["covers", "a.jpg"], so dirPath is "/covers/"
				// and outPath is location + "/covers/a.jpg".
				String[] dirArr = p.split(ze.getName());
				String dirPath = "";
				if (dirArr.length > 1) {
					dirPath = "/";
					for (int i = 0; i < dirArr.length - 1; i++)
						dirPath = dirPath + dirArr[i] + "/";
				}
				String outPath;
				if (dirArr.length > 1)
					outPath = location + dirPath + dirArr[dirArr.length - 1];
				else
					outPath = location + File.separator + ze.getName();
				if (!isInsideLocation(outPath)) {
					zin.closeEntry();
					continue;
				}
				File f = new File(location + dirPath);
				if (!f.isDirectory())
					checkDir(dirPath);
				fout = new FileOutputStream(outPath);
				int length;
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the current entry, which ends this loop.
				while ((length = zin.read(buffer)) > 0) {
					fout.write(buffer, 0, length);
				}
				zin.closeEntry();
				fout.close();
			}
			zin.close();
			Log.d("Unzip ", "complete");
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			
		} finally {
			IOUtilities.closeStream(fout);
			IOUtilities.closeStream(zin);
		}
	}	  
		   
	private boolean isInsideLocation(String path) throws IOException {
		String base = new File(location).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator in the prefix keeps a sibling such as "/x2" from passing as inside "/x".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private void checkDir(String dir) {
		File f = new File(location + dir);
		if (!f.isDirectory())
			f.mkdirs();		
	}	
}
