/*
 * A file cache in which each key maps to one file in a named folder under the app cache directory.
 * Each file holds an 8-byte expiry time followed by the payload. write and read handle that
 * layout, while the public put and get methods only convert JSON text or Java-serialised objects
 * to and from bytes. Expired entries are deleted when they are read, and I/O failures are logged
 * and become null or a no-op instead of being thrown.
 */
package com.evlevel.fanspiedemo.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * 文件缓存：应用 cache 目录下的一个子目录，每个 key 一个文件。
 * 文件开头 8 字节是过期时刻（毫秒，0 为不过期），后面是内容。
 */
public class ACache {

	private final File mDir;

	private ACache(File dir) {
		mDir = dir;
		// Each get call builds a new instance over the same folder; all the state lives in the
		// files.
		mDir.mkdirs();
	}

	public static ACache get(Context context) {
		return get(context, "ACache");
	}

	public static ACache get(Context context, String cacheName) {
		return new ACache(new File(context.getCacheDir(), cacheName));
	}

	private File file(String key) {
		try {
			// The key is URL-encoded, so characters such as / become part of one file name. The
			// hash-code name is used only if encoding throws.
			return new File(mDir, URLEncoder.encode(key, "UTF-8"));
		} catch (IOException e) {
			return new File(mDir, String.valueOf(key.hashCode()));
		}
	}

	private void write(String key, byte[] data, int saveTimeSeconds) {
		// Expiry is stored as an absolute time, with 0 meaning never. Example: saveTime 60 written
		// at time T stores T + 60000. The 1000L keeps the multiply in long arithmetic.
		long expires = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeLong(expires);
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读出内容；不存在或已过期（过期的同时删除）返回 null */
	private byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				// Only the header is read before the expiry decision, so a stale payload is never
				// loaded.
				long expires = in.readLong();
				if (expires != 0 && System.currentTimeMillis() > expires) {
					in.close();
					f.delete();
					return null;
				}
				// The payload length is the file size minus the 8-byte header.
				byte[] data = new byte[(int) f.length() - 8];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void put(String key, JSONObject value) {
		// saveTime 0 stores the entry with no expiry.
		put(key, value, 0);
	}

	/** saveTime：保存时间，秒 */
	public void put(String key, JSONObject value, int saveTime) {
		try {
			write(key, value.toString().getBytes("UTF-8"), saveTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, Serializable value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			// Serializable entries are always written with no expiry.
			write(key, baos.toByteArray(), 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getAsJSONObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			// Content that is not valid JSON gives null, just like a missing key.
			return new JSONObject(new String(data, "UTF-8"));
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		// Returns false when the key had no file.
		return file(key).delete();
	}

	public void clear() {
		// listFiles returns null if the folder is gone, which the null check handles.
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
