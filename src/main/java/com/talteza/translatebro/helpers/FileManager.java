package com.talteza.translatebro.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Caches strings in memory and in files named by the key's hash, and manages
 * the cache directory by pruning old files and removing all files.
 */
public class FileManager {

	// one hour in milliseconds
	private static final int anhour = 3600000;
	/**
	 * 64 KB chunks for both byte and char copies.
	 */
	private static final int buffer_size = 1024 * 64;
	/**
	 * 52,428,800 bytes (50 MB). Pruning starts only above this size.
	 */
	private static final long fiftymb = 1024 * 1024 * 50;
	private static File cacheDir = null;

	/**
	 * Maximum heap size in kilobytes.
	 */
	private static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

	/**
	 * Capacity is maxMemory / 2, so a 64 MB heap gives 32768.
	 */
	public static LruCache<String, String> stringCache = new LruCache<String, String>(maxMemory / 2) {
		/**
		 * Size of the entry as two bytes per character of key and value.
		 */
		@Override
		protected int sizeOf(String key, String value) {
			return (value.length() + key.length()) * 2;
		}

		@Override
		protected String create(final String key) {
			// Reads the value from the file named by the key's hash; returns null when that file
			// is missing or unreadable.
			File cacheFile = FileManager.getFile(key);
			return loadStringFromFile(cacheFile);
		}
	};

	private static void init() {
		// Requires MyApplication.onCreate to have run; before that the app context is null.
		Context appContext = MyApplication.getAppContext();
		// Use external cache storage when it is mounted.
		String sdState = android.os.Environment.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = appContext.getExternalCacheDir();
		} else {
			cacheDir = appContext.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	public static File getFile(final String urlToHash) {
		if (cacheDir == null) {
			init();
		}
		// The file name is the decimal hashCode and can be negative, e.g. "-1234". Keys with equal
		// hashes share one file.
		String filename = String.valueOf(urlToHash.hashCode());
		return  new File(cacheDir, filename);
	}

	public static void clearCacheDir() {
		if (cacheDir == null) {
			init();
		}
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}

	public static boolean cacheIsEmpty() {
		if (cacheDir == null) {
			init();
		}
		return cacheDir.listFiles().length <= 0 && stringCache.size() <= 0;
	}

	/**
	 * Deletes, in listFiles order, files older than an hour whose name is not set true as a
	 * boolean pref. It stops once the total falls to 50 MB or less, so a 60 MB directory loses
	 * about 10 MB.
	 */
	public static void pruneCacheDir() {
		if (cacheDir == null) {
			init();
		}
		long dirSize = getDirSize(cacheDir);
		if (dirSize > fiftymb) {
			long current_dir_sz = 0;
			File[] files = cacheDir.listFiles();
			long current_time = Calendar.getInstance().getTimeInMillis();
			for (File f : files) {
				// delete files older than an hour that are not flagged in prefs
				if (current_time - f.lastModified() > anhour) {
					String fName = f.getName();
					if (!Utilities.getBoolPref(fName)) {
						current_dir_sz += f.length();
						f.delete();
					}
				}
				// Checked after every file, including files that were kept.
				if (dirSize - current_dir_sz <= fiftymb) {
					break;
				}
			}
		}
	}

	/**
	 * Counts only plain files directly inside the directory; subdirectories are not descended
	 * into.
	 */
	private static long getDirSize(File cacheDir) {
		long size = 0;
		File[] files = cacheDir.listFiles();
		for (File f : files) {
			if (f.isFile())
				size += f.length();
		}
		return size;
	}

	/**
	 * Copy the content of the input stream into the output stream.
	 */
	static boolean copyBinaryStream(InputStream is, OutputStream os) {
		// Errors are logged, not thrown, and give false, as the output may then be partial.
		// Closing both streams is left to the caller.
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
			return true;
		} catch (Exception ex) {
			Log.e("FileCache.copyBinaryStream", "Exception copying stream: ", ex);
		}
		return false;
	}
	
	/**
	 * Use the File's path to open a PrintWriter (can print strings, characters
	 * and other data types to a file, formatting the representation).
	 */
	public static void writeCharacterStream(String value, File cacheFile) {
		try {
			PrintWriter pw = new PrintWriter(cacheFile.getPath());
			// println adds a line separator; loadStringFromFile trims it off again, along with any
			// other whitespace at either end.
			pw.println(value);
			pw.close();
		} catch (FileNotFoundException e) {
			Log.e("FileCache.writeCharacterStream", "Exception writing strings: ", e);
		}
	}
	
	/**
	 * Open the File's FileReader (designed for reading character files) to a
	 * char array, using the result to create a String.
	 */
	public static String loadStringFromFile(File cacheFile) {
		// Gives null for a missing file, an I/O error or an OutOfMemoryError, so callers must
		// handle null.
		int n;
		if (cacheFile.exists() && cacheFile.isFile()) {
			try {
				FileReader reader = new FileReader(cacheFile.getPath());
				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[buffer_size];
				while ((n = reader.read(buffer)) > 0) {
					sb.append(buffer, 0, n);
				}
				reader.close();
				return sb.toString().trim();
			}
			catch (java.lang.OutOfMemoryError e) {
				 System.gc();
			}
			catch (FileNotFoundException e2) {
				Log.v("FileCache FileNotFoundException", e2.getMessage());
			}
			catch (IOException e) {
				Log.w("FileCache IOException", e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Download a file based on the url and save as a file at the given path
	 */
	public static class DownloadAndSaveFileTask extends AsyncTask<Void, Void, Void> {

		String url;
		File file;

		public DownloadAndSaveFileTask(String url, File file) {
			this.url = url;
			this.file = file;
		}

		@Override
		protected Void doInBackground(Void... unused) {
			InputStream is = null;
			OutputStream os = null;
			// A failed request or copy is only logged; a copy cut short is deleted, so it is not
			// kept as if it were whole.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			try {
				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();

				os = new FileOutputStream(file);
				boolean copied = FileManager.copyBinaryStream(is, os);
				os.close();
				if (!copied)
					file.delete();
				is.close();
			} catch (ClientProtocolException e) {
				Log.e("FileManager ClientProtocolException", e.getMessage(), e);
			} catch (IllegalStateException e) {
				Log.e("FileManager IllegalStateException", e.getMessage(), e);
			} catch (IOException e) {
				Log.e("FileManager IOException", e.getMessage(), e);
			} finally {
				// The connection and its stream are closed whatever happened above.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

	}
}
