package com.dalvitec.support.cache;

import com.dalvitec.support.util.YiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Raw data cached in files, one a key, under the process's temporary folder (the app's cache
 * folder on Android).
 */
public class YiStoreCache {
	private static File dir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "yistore");
		dir.mkdirs();
		return dir;
	}

	public static File convertToFile(String key) {
		return new File(dir(), Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public static void cacheRawData(String key, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(convertToFile(key))) {
			out.write(data);
		} catch (IOException e) {
			YiLog.get().e(e, "cache write failed: %s", key);
		}
	}
}
