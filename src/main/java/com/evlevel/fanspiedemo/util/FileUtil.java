/*
 * Static file helpers: an existence check that treats a null path as absent, a depth-first delete
 * that empties folders before removing them, and a whole-file UTF-8 reader that always closes its
 * stream.
 */
package com.evlevel.fanspiedemo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作：是否存在、删除（文件夹连同内容）、读文本
 */
public class FileUtil {

	public static boolean checkFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		deleteRecursive(new File(path));
	}

	private static void deleteRecursive(File file) {
		// listFiles is null for plain files and missing paths, so one method deletes either a
		// single file or a whole tree. Failed deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	/** 以 UTF-8 读取整个文本文件 */
	public static String readTextFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// All bytes are collected before decoding, so multi-byte characters split across
			// 4096-byte reads stay intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
