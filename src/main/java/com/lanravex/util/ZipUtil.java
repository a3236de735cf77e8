/*
 * Streams a zip archive entry by entry, writing entries whose names end in .db under dbDir and all
 * others under dataDir, keeping each entry's relative path.
 */
package com.lanravex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压数据包：数据库文件(.db)放到 dbDir，其余放到 dataDir
 */
public class ZipUtil {
	public static void upZipFile(String zipFile, String dbDir, String dataDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buf = new byte[4096];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File dir = new File(entry.getName().endsWith(".db") ? dbDir : dataDir);
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				int len;
				// read returns -1 at the end of the current entry, so this loop copies exactly one
				// entry before getNextEntry moves on.
				while ((len = in.read(buf)) > 0)
					os.write(buf, 0, len);
				os.close();
			}
		} finally {
			in.close();
		}
	}
}
