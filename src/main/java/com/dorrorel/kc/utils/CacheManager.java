package com.dorrorel.kc.utils;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import net.tsz.afinal.core.AsyncTask;

/**
 * Disk cache of string values: each key is stored as a file named by its MD5 hash, optionally
 * inside a subfolder named by the MD5 of a dir string. Every file access goes through
 * mDiskCacheLock.
 */
public class CacheManager {
	private static final int BUFFER_SIZE = 1024;
	
	public static final String TAG = CacheManager.class.getSimpleName();

	public static final String KEY_STAMP = "stamp";

	public static final String LEFT_BRACE = "{";

	// 缓存相关，需要处理SD Card资源不足的情况，放入应用文件夹或SD卡
	public final static String PACKAGE_NAME = KCApplication.getPackageNameStr();

	/**
	 * Relative path appended to the external storage root, e.g. "/Android/data/<package>/" for the
	 * app's package.
	 */
	public final static String CACHE_ROOT = File.separator + "Android" + File.separator + "data" + File.separator + PACKAGE_NAME + File.separator;

	public static final String CACHE_STORATE = "cache" + File.separator;

	public static final String CACHE_DIR = CACHE_ROOT + CACHE_STORATE;
	
	/**
	 * Starts true and is set false after the first no-space failure, so the toast shows at most
	 * once per process.
	 */
	public static boolean isExternalNoSpaceToast = true;

	private ClearTask mClearTask;
	private final Object mDiskCacheLock = new Object();
	/**
	 * Created on the thread that first calls getInstance, so that thread needs a Looper for the
	 * toast message to be delivered.
	 */
	private final CacheHandler mCacheHandler = new CacheHandler();

	private CacheManager() {

	}

	// Singleton Pattern Initialization on Demand Holder
	private static class CacheManagerHolder {
		public static final CacheManager INSTANCE = new CacheManager();
	}

	/**
	 * 获取当前类实例
	 * 
	 * @return <code>CacheManager</code>
	 */
	public static CacheManager getInstance() {
		return CacheManagerHolder.INSTANCE;
	}

	public boolean hasKey(String key) {
		return hasKey(null, key);
	}

	/**
	 * An empty key always returns false without touching the disk. The path rule must stay
	 * identical to keepCache and readCache, or lookups miss.
	 */
	public boolean hasKey(String dir, String key) {
		boolean result = false;
		String path;
		if (TextUtils.isEmpty(key)) {
			result = false;
		} else {
			String fileName = MD5Utils.MD5(key);
			if (!TextUtils.isEmpty(dir)) {
				path = getCachePath() + MD5Utils.MD5(dir) + File.separator + fileName;
			} else {
				path = getCachePath() + fileName;
			}
			synchronized (mDiskCacheLock) {
				File cache = new File(path);
				result = cache.exists();
			}
		}
		return result;
	}

	/**
	 * 保存缓存的key-value对，会在value的base上添加时间戳
	 * 
	 * @param key
	 * @param value
	 * @param stamp
	 */
	public void keepCacheWithStamp(String key, String value, String stamp) {
		// Without a stamp the value is stored unchanged; with one, the value must contain '{' or
		// stamp() throws.
		if (!TextUtils.isEmpty(stamp)) {
			keepCache(key, stamp(value, stamp));
		} else {
			keepCache(key, value);
		}
	}

	public void keepCache(String key, String value) {
		keepCache(null, key, value);
	}

	/**
	 * 保存缓存的key-value对
	 * 
	 * @param key
	 * @param value
	 */
	public void keepCache(String dir, final String key, final String value) {
		Logger.i(TAG, "keepCache key : " + key);

		// Empty keys and empty values are silently ignored, so an empty string can never be
		// cached.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			String fileName = MD5Utils.MD5(key);
			String path = null;
			String dirPath = null;
			if (TextUtils.isEmpty(dir)) {
				dirPath = getCachePath();
				path = dirPath + fileName;
			} else {
				dirPath = getCachePath() + MD5Utils.MD5(dir) + File.separator;
				path = dirPath + fileName;
			}

			synchronized (mDiskCacheLock) {
				// 先判断缓存目录是否存在，不存在则创建
				if (isCacheDirExists(dirPath)) {
					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					boolean isDelete = false;
					try {
						fos = new FileOutputStream(path);
						bos = new BufferedOutputStream(fos);
						// getBytes uses the platform default charset, and readCache decodes with
						// the same default, so both sides must keep matching.
						bos.write(value.getBytes());
					} catch (IOException e) {
						e.printStackTrace();
						
						// A failed write may leave a truncated file; it is deleted below so later
						// reads don't return partial data.
						isDelete = true;
						if (isExternalNoSpaceToast) {
							isExternalNoSpaceToast = false;
							mCacheHandler.sendEmptyMessage(CacheHandler.ACTION_NO_SPACE);
						}
					} finally {
						try {
							if (bos != null) {
								bos.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// Deletion runs after the streams are closed.
						if (isDelete) {
							File uselessFile = new File(path);
							if (uselessFile.exists()) {
								uselessFile.delete();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the cached content stored under the given key
	 * 
	 * @param key
	 *            The local cache key
	 * @return The cached content, or null if it could not be read
	 */
	public String readCache(final String key) {
		return readCache(null, key);
	}

	/**
	 * Reads the cached content stored under the given key in the given
	 * directory
	 * 
	 * @param key
	 *            The local cache key
	 * @return The cached content, or null if it could not be read
	 */
	public String readCache(String dir, final String key) {
		String value = null;
		String path = null;
		if (TextUtils.isEmpty(dir)) {
			path = getCachePath() + MD5Utils.MD5(key);
		} else {
			path = getCachePath() + MD5Utils.MD5(dir) + File.separator + MD5Utils.MD5(key);
		}

		File cache = new File(path);
		synchronized (mDiskCacheLock) {
			if (cache.exists() && cache.isFile()) {
				FileInputStream fis = null;
				boolean done = false;
				try {
					fis = new FileInputStream(cache);
					byte[] buffer = new byte[BUFFER_SIZE];
					ByteArrayOutputStream strBuffer = new ByteArrayOutputStream();
					int len;
					while ((len = fis.read(buffer)) != -1) {
						// Collects all bytes first and decodes them once with the platform default
						// charset, so multi-byte characters across chunk boundaries stay intact.
						strBuffer.write(buffer, 0, len);
					}
					value = strBuffer.toString();
					done = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// A file that failed to read is deleted, so the next read sees it as absent.
					if (!done) {
						cache.delete();
					}
				}
			}
		}
		return value;
	}

	public boolean deleteCache(String key) {
		return deleteCache(null, key);
	}

	/**
	 * Returns true when nothing exists at the path, false for a directory, otherwise the result of
	 * File.delete.
	 */
	public boolean deleteCache(String dir, final String key) {
		String path;
		if (!TextUtils.isEmpty(dir)) {
			path = getCachePath() + MD5Utils.MD5(dir) + File.separator + MD5Utils.MD5(key);
		} else {
			path = getCachePath() + MD5Utils.MD5(key);
		}

		File cache = new File(path);
		synchronized (mDiskCacheLock) {
			if (!cache.exists()) {
				return true;
			} else if (cache.isDirectory()) {
				return false;
			} else {
				return cache.delete();
			}
		}
	}

	/** Deletes the files under the given path, keeping the directories */
	public void deleteDir(final String path) {
		delete(new File(path));
	}

	public void clearCache() {
		clearCache(getCachePath());
	}

	/**
	 * Starting a new clear cancels any clear still running; only the most recent task sends the
	 * completion broadcast.
	 */
	public void clearCache(String path, String... noClearStr) {
		mClearTask = getClearTask(path, noClearStr);
		mClearTask.execute();
	}

	/**
	 * Get the root directory of the cache
	 * 
	 * @return The root directory of the cache
	 */
	public String getCacheRoot() {
		// Strips "cache/" from the cache path, e.g. ".../Android/data/<package>/cache/" becomes
		// ".../Android/data/<package>/".
		return getCachePath().replace(CacheManager.CACHE_STORATE, "");
	}

	/**
	 * Get the application cache directory, if SD card. Gets SD card cache
	 * directory is not available when, in the application privilege directory
	 * 
	 * @return Application cache path
	 */
	public String getCachePath() {
		// The storage state is checked on every call, so the same key can resolve to external
		// storage or to the internal cache directory depending on whether the card is mounted.
		String dir = null;
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (exist) {
			dir = getSDCardPath();
		} else {
			dir = getAppCachePath();
		}

		return dir;
	}

	/** Get the cache size in M */
	public static float getCacheSize(String... noClearStr) {
		File cacheFolder = new File(Environment.getExternalStorageDirectory().toString() + CACHE_ROOT);
		double size = getCacheSize(cacheFolder, noClearStr) / (1024d * 1024d);
		return new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	private static double getCacheSize(File file, String... noClearStr) {
		double size = 0.0;
		if (null == file) {
			return size;
		}
		boolean found = false;
		if (null != noClearStr && 0 != noClearStr.length) {
			for (String s : noClearStr) {
				// Exclusions match on the final name component only, so any file or folder with
				// that name is skipped at any depth.
				if (file.getName().equals(new File(s).getName())) {
					found = true;
					break;
				}
			}
		}
		if (found) {
			return 0;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (null != files) {
				for (File f : files) {
					size += getCacheSize(f, noClearStr);
				}
			}
		} else {
			size += file.length();
		}

		return size;
	}

	/**
	 * <p>
	 * Get the directory of the SD card, and added to the cache folder
	 * specified application path。
	 * </p>
	 * <p>
	 * SDCard_Path + CACHE_DIR
	 * </p>
	 * 
	 * @return The directory of the SD card, and added to the cache folder
	 *         application path
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().toString() + CACHE_DIR;
	}

	/**
	 * Gets the application cache directory
	 * @return Application cache directory
	 */
	public static String getAppCachePath() {
		return KCApplication.getCacheDirStr() + File.separator;
	}

	/**
	 * Gets the image cache directory
	 * 
	 * @return Image cache folder path
	 */
	public static String getImagePath() {
		return Environment.getExternalStorageDirectory().toString() + CACHE_ROOT + ImageUtils.IMAGE_TEMP_DIR;
	}

	/**
	 * Deletes the files under the given file, skipping any file or folder
	 * whose name matches one of the excluded paths. Directories are kept.
	 * 
	 * @param file
	 * @param noDeleteFilesStrs
	 *            The paths whose names are excluded from deletion
	 */
	private synchronized void delete(File file, String... noDeleteFilesStrs) {
		if (null == file) {
			return;
		}
		boolean found = false;
		if (null != noDeleteFilesStrs && 0 != noDeleteFilesStrs.length) {
			for (String s : noDeleteFilesStrs) {
				if (file.getName().equals(new File(s).getName())) {
					found = true;
					break;
				}
			}
		}
		if (found) {
			return;
		}
		if (file.isDirectory()) {
			File[] childs = file.listFiles();
			if (null == childs) {
				return;
			}
			for (File f : childs) {
				delete(f, noDeleteFilesStrs);
			}
		} else {
			file.delete();
		}
	}

	/**
	 * To determine the cache directory , if the directory does not exist, you
	 * need to create
	 * 
	 * @param dirStr
	 *            The cache directory
	 */
	private boolean isCacheDirExists(final String dirStr) {
		File file = new File(dirStr);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.exists();
	}

	/**
	 * Inserts the stamp entry right after the first '{' of the value
	 * 
	 * @param value
	 *            The data value
	 * @param stamp
	 *            The stamp to insert
	 * @return The value with the stamp entry
	 */
	private String stamp(String value, String stamp) {
		StringBuilder strBuilder = null;
		String strStamp = null;
		strBuilder = new StringBuilder(value);
		int insertIdx = strBuilder.indexOf(LEFT_BRACE);
		// With no '{', insertIdx is -1 and the first substring call throws. Example: value "{a:1}"
		// with stamp "9" gives "{stamp:9,a:1}".
		String leftStr = strBuilder.substring(0, insertIdx + 1);
		String rightStr = strBuilder.substring(insertIdx + 1, strBuilder.length());
		strStamp = KEY_STAMP + ":" + stamp + ",";
		return leftStr + strStamp + rightStr;
	}

	private ClearTask getClearTask(String path, String... noClearStr) {
		if (mClearTask != null) {
			if (!mClearTask.isCancelled()) {
				mClearTask.cancel(true);
			}
		}
		mClearTask = new ClearTask(path, noClearStr);
		return mClearTask;
	}

	private class ClearTask extends AsyncTask<String, Void, Void> {
		String mClearPath;
		String[] mExcludes;

		public ClearTask(String path, String... exclude) {
			mClearPath = path;
			mExcludes = exclude;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Paths inside the internal app cache directory are never cleared by this task.
			if (null == mClearPath || !mClearPath.contains(getAppCachePath())) {
				delete(new File(mClearPath), mExcludes);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Sent on the main thread after every run so that listeners can refresh, even when
			// nothing was deleted.
			Intent intent = new Intent("FragmentConfig");
			intent.putExtra("action", 1);
			LocalBroadcastManager.getInstance(KCApplication.getContext()).sendBroadcast(intent);
		}

	}

	private class CacheHandler extends Handler {
		
		public static final int ACTION_NO_SPACE = 1;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case ACTION_NO_SPACE:
				WidgetUtils.toast(null, R.string.text_external_has_no_space, Toast.LENGTH_SHORT);
				break;
			
			default:
				break;
			}
		}
	}
}
