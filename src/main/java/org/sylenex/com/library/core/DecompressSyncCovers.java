/*
 * Unpacks a cover archive into location, using the same entry path rules and outside-folder check
 * as the issue unzipper. It does no parsing, database or download-state work, and it does not
 * delete the archive. Any failure, including an entry that resolves outside location, is only
 * logged. Entries written before the failure stay on disk.
 */
package org.sylenex.com.library.core;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.sylenex.com.library.activity.IOUtilities;

public class DecompressSyncCovers {
	private String   zipFile;
	private String   location;
	
	public DecompressSyncCovers(String zipFilePath, String location) {
		this.zipFile  = zipFilePath;
		this.location = location;
		checkDir("");
	}

	/**
	 * The constructor has already created location. Backslash-separated entry names become nested
	 * folders under it, and each file is copied in 8 KB chunks.
	 */
	public void unzip() {
		ZipInputStream zin = null;
		FileOutputStream fout = null;
		try  {

			FileInputStream fin = null;
			Log.d("Unzip download ", "start1");
			fin = new FileInputStream(zipFile);

			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			
			while ((ze = zin.getNextEntry()) != null) {
				// Entry names may use backslashes as directory separators
				Pattern p = Pattern.compile("\\\\");
				String[] dirArr = p.split(ze.getName());

				String dirPath = "";
				if (dirArr.length > 1) {
					dirPath = "/";
					for (int i = 0; i < dirArr.length - 1; i++) {
						dirPath += dirArr[i] + "/";
					}
				}
				String outPath;
				if (dirArr.length > 1) {
					outPath = location + dirPath + dirArr[dirArr.length - 1];
				} else
					outPath = location + File.separator + ze.getName();
				// Resolved before its folder is created, so an escaping entry throws before
				// anything is written for it.
				File outFile = resolveEntry(outPath, ze.getName());

				File f = new File(location + dirPath);
				if(!f.isDirectory()) {
					checkDir(dirPath);
				}

				fout = new FileOutputStream(outFile);
				
				byte data[] = new byte[8192];
				while(true){
					int count = zin.read(data);
					if(count > 0)
						fout.write(data, 0, count);
					else
						break;
				}					
				zin.closeEntry();
				fout.close();
			}
			zin.close();
			
			Log.d("Sync Unzip ", "complete");
		} catch(Exception e) {
			Log.e("Sync Decompress", "unzip", e);
		} finally {
			IOUtilities.closeStream(fout);
			IOUtilities.closeStream(zin);
		}
	}
	
	
	/**
	 * Canonicalises both paths and throws ZipException unless the target lies beneath location
	 * plus a trailing separator.
	 */
	private File resolveEntry(String path, String entryName) throws IOException {
		String basePath = new File(location + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File out = new File(path).getCanonicalFile();
		if (!out.getPath().startsWith(basePath)) {
			throw new ZipException("Entry outside target folder: " + entryName);
		}
		return out;
	}
	
	private void checkDir(String dir) {
		File f = new File(location+dir);
		if(!f.isDirectory()) {
	        f.mkdirs();
	    }
	}
}
