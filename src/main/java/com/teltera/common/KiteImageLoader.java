/*
 * Wraps two Universal Image Loader instances with separate caches under external storage: the
 * ImageLoader singleton, a small "system" cache used for USER_PROFILE and HOT_SITE_CAT images, and
 * a second "tmp" loader with a larger cache for every other ImageType. Each public load or clear
 * method first calls init, which builds both loaders once. The ImageType then picks both the
 * loader and the display options. The remaining methods report the cache size and delete cached
 * files, rebuilding the tmp loader after a full clear.
 */
package com.teltera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.teltera.util.FileUtils;
import com.teltera.util.KiteUtils;

import java.io.File;

/**
 * 图像批量加载
 */
public class KiteImageLoader {
	/**
	 * Created eagerly; the loaders inside it stay null until init runs.
	 */
	private static KiteImageLoader kiteImageLoader = new KiteImageLoader();
	/**
	 * Volatile because init reads it outside the lock; once it is non-null, both loaders are
	 * ready.
	 */
	private volatile ImageLoader sysImageLoader;
	/**
	 * Null when the directory could not be created; the matching loader then gets a memory-only
	 * configuration.
	 */
	private File sysCacheDir;
	private ImageLoader tmpImageLoader;
	private File tmpCacheDir;

	public static KiteImageLoader getInstance() {
		return kiteImageLoader;
	}

	/**
	 * Returns the named subdirectory under external storage, creating it if missing. It returns
	 * null if mkdirs fails, which callers treat as no external storage.
	 */
	public static File getDirectory(final String directoryName) {
		final File path = Environment.getExternalStorageDirectory();
		File cacheDir = new File(path.toString() + "/tuicool/images/" + directoryName);
		if (!cacheDir.exists()) {
			final boolean ok = cacheDir.mkdirs();
			if (!ok) {
				KiteUtils.error("create path " + cacheDir + " failed");
				cacheDir = null;
			}
		}
		return cacheDir;
	}

	/**
	 * Resolves the directories only the first time; later calls keep the existing File objects.
	 */
	private void initDir(final Context context) {
		if (sysCacheDir == null) {
			rebuildDir(context);
		}
	}

	/**
	 * Runs getDirectory again for both caches, so a directory removed since init is recreated, or
	 * its field becomes null if that fails.
	 */
	private void rebuildDir(final Context context) {
		sysCacheDir = getDirectory("system");
		tmpCacheDir = getDirectory("tmp");
		if (sysCacheDir != null)
			KiteUtils.info("init sysCacheDir:" + sysCacheDir.getAbsolutePath());
		if (tmpCacheDir != null)
			KiteUtils.info("init tmpCacheDir:" + tmpCacheDir.getAbsolutePath());
	}

	/**
	 * True only when both cache directories exist; the context is not used.
	 */
	public boolean hasExternalStorage(final Context context) {
		return sysCacheDir != null && tmpCacheDir != null;
	}

	/**
	 * Shows the bitmap after KiteUtils.toRoundCorner has rounded it with the given corner value.
	 */
	private class RoundCornerBitmapDisplayer implements BitmapDisplayer {
		private final int corner;

		public RoundCornerBitmapDisplayer(final int corner) {
			this.corner = corner;
		}

		@Override
		public void display(final Bitmap bitmap, final ImageAware imageAware, final LoadedFrom loadedFrom) {
			imageAware.setImageBitmap(KiteUtils.toRoundCorner(bitmap, corner));
		}

	}

	/**
	 * Sizes the tmp memory cache at 15 MB, or 5 MB when KiteUtils.isLowMemory is true. For
	 * example, 15 * 1024 * 1024 = 15,728,640 bytes.
	 */
	private void buildTmpImageLoader(final Context context) {
		int mb = 15;
		if (KiteUtils.isLowMemory()) {
			mb = 5;
		}
		ImageLoaderConfiguration config = null;
		// Without a tmp directory the loader gets no disk cache of its own. Otherwise its disk
		// cache is capped at 60 MB and 5000 files.
		if (tmpCacheDir == null) {
			config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800) // default = device screen dimensions
					.threadPoolSize(3) // default
					.threadPriority(Thread.NORM_PRIORITY - 1) // default
					.tasksProcessingOrder(QueueProcessingType.FIFO) // default
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LRULimitedMemoryCache(mb * 1024 * 1024)) // default
					.imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.writeDebugLogs() // Remove ro release app
					.build();
		} else {
			config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800) // default = device screen dimensions
					.threadPoolSize(3) // default
					.threadPriority(Thread.NORM_PRIORITY - 1) // default
					.tasksProcessingOrder(QueueProcessingType.FIFO) // default
					.denyCacheImageMultipleSizesInMemory().memoryCache(new LRULimitedMemoryCache(mb * 1024 * 1024))
					.discCache(new UnlimitedDiscCache(tmpCacheDir)).discCacheSize(60 * 1024 * 1024) // 60M
					.discCacheFileCount(5000) // 5000
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(context))
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs() // Remove ro release app
					.build();
		}
		// Destroying the previous loader first means a rebuild from clearDiskCache replaces it
		// rather than leaving two running.
		if (tmpImageLoader != null) {
			tmpImageLoader.destroy();
		}
		// The anonymous subclass gives an instance separate from the ImageLoader.getInstance()
		// singleton, so each of the two can hold its own configuration.
		tmpImageLoader = new ImageLoader() {}; // a second loader beside the system one
		tmpImageLoader.init(config);
	}

	/**
	 * Double-checked lazy setup. The outer check skips the lock once sysImageLoader is set; the
	 * inner check stops a thread that waited on the lock from initialising a second time.
	 */
	public void init(final Context context) {
		if (sysImageLoader == null)
			synchronized (this) {
				if (sysImageLoader != null)
					return;
				initDir(context);
				ImageLoaderConfiguration config = null;
				// The system loader keeps only a 1 MB memory cache. When its directory exists it
				// also gets a disk cache of 2 MB and 1000 files.
				if (sysCacheDir == null) {
					config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800) // default = device screen
																												// dimensions
							.threadPoolSize(3) // default
							.threadPriority(Thread.NORM_PRIORITY - 1) // default
							.tasksProcessingOrder(QueueProcessingType.FIFO) // default
							.denyCacheImageMultipleSizesInMemory().memoryCache(new LRULimitedMemoryCache(1 * 1024 * 1024)) // default
							.imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
							.writeDebugLogs() // Remove ro release app
							.build();
				} else {
					config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800) // default = device screen
																												// dimensions
							.threadPoolSize(3) // default
							.threadPriority(Thread.NORM_PRIORITY - 1) // default
							.tasksProcessingOrder(QueueProcessingType.FIFO) // default
							.denyCacheImageMultipleSizesInMemory().memoryCache(new LRULimitedMemoryCache(1 * 1024 * 1024))
							.discCache(new UnlimitedDiscCache(sysCacheDir)).discCacheSize(2 * 1024 * 1024) // 2M
							.discCacheFileCount(1000) // 1000
							.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(context))
							.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs() // Remove ro release app
							.build();
				}
				// Published last, so a thread that sees it also sees the tmp loader.
				ImageLoader loader = ImageLoader.getInstance();
				loader.init(config);
				// The tmp loader is built before sysImageLoader is assigned, so no caller gets
				// past init while tmpImageLoader is still null.
				buildTmpImageLoader(context);
				sysImageLoader = loader;
			}
	}

	/**
	 * Returns a formatted size string, or a fixed message when either directory is missing. Any
	 * exception leaves the result at 0KB.
	 */
	public String getDiskCacheSize(final Context context) {
		if (tmpCacheDir == null || sysCacheDir == null)
			return "SDCard\u65e0\u6548";
		String size = "0KB";
		try {
			rebuildDir(context);
			long bytes = 0;
			final long tmpSize = FileUtils.getDirSize(tmpCacheDir);
			final long sysSize = FileUtils.getDirSize(sysCacheDir);
			bytes += tmpSize;

			KiteUtils.info("sysCacheDir:" + tmpSize + " tmp:" + sysSize);
			// Zero bytes keeps the 0KB default instead of being formatted.
			if (bytes > 0)
				size = FileUtils.formatFileSize(bytes);
		} catch (final Exception e) {
		}
		return size;
	}

	/**
	 * Plain options: no reset before loading, power-of-two downsampling, ARGB_8888 bitmaps, and
	 * the given drawable shown on failure. Only the two caching flags vary.
	 */
	private DisplayImageOptions getDisplayImageOptions(final boolean cachedDisc, final boolean cachedMemory, final Drawable drawable) {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(false) // default
				.cacheInMemory(cachedMemory) // default
				.cacheOnDisc(cachedDisc) // default
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
				.bitmapConfig(Bitmap.Config.ARGB_8888) // default
				.displayer(new SimpleBitmapDisplayer()) // default
				.showImageOnFail(drawable)
				.build();
	}

	/**
	 * Same settings as getDisplayImageOptions, but the image is drawn through
	 * RoundCornerBitmapDisplayer with the given corner.
	 */
	private DisplayImageOptions getRoundDisplayImageOptions(final boolean cachedDisc, final boolean cachedMemory, final int corner, final Drawable drawable) {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(false) // default
				.cacheInMemory(cachedMemory) // default
				.cacheOnDisc(cachedDisc) // default
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
				.bitmapConfig(Bitmap.Config.ARGB_8888) // default
				.displayer(new RoundCornerBitmapDisplayer(corner))
				.showImageOnFail(drawable)
				.build();
	}

	private DisplayImageOptions getRoundTopicDisplayImageOptions(final Drawable drawable) {
		return getRoundDisplayImageOptions(true, true, 45, drawable);
	}

	private DisplayImageOptions getUserProfileDisplayImageOptions(final Drawable drawable) {
		return getDisplayImageOptions(true, true, drawable);
	}

	private DisplayImageOptions getRoundSiteDisplayImageOptions(final Drawable drawable) {
		return getRoundDisplayImageOptions(true, true, 50, drawable);
	}

	private DisplayImageOptions getTopicDisplayImageOptions(final Drawable drawable) {
		return getDisplayImageOptions(true, true, drawable);
	}

	private DisplayImageOptions getDefaultDisplayImageOptions(final Drawable drawable) {
		return getDisplayImageOptions(true, false, drawable);
	}

	private DisplayImageOptions getDisplayImageOptions(final ImageType imageType, final Drawable drawable) {
		// TOPIC and USER_PROFILE get memory plus disk caching. Every other type, including COMMENT
		// and ARTICLE_ABSTRACT, falls through to disk-only options.
		return imageType == ImageType.TOPIC ? getTopicDisplayImageOptions(drawable) : imageType == ImageType.USER_PROFILE ? getUserProfileDisplayImageOptions(drawable) : imageType == ImageType.HOT_SITE_CAT ? getDefaultDisplayImageOptions(drawable)
				: imageType == ImageType.TUIKAN ? getDefaultDisplayImageOptions(drawable) : imageType == ImageType.HTML ? getDefaultDisplayImageOptions(drawable) :getDefaultDisplayImageOptions(drawable);
	}

	private ImageLoader getImageLoader(final ImageType imageType) {
		// USER_PROFILE and HOT_SITE_CAT use the small system loader; all other types use the tmp
		// loader.
		return imageType == ImageType.USER_PROFILE || imageType == ImageType.HOT_SITE_CAT ? sysImageLoader: tmpImageLoader;
	}

	public void load(final String url, final ImageView imageView, final ImageType imageType,final boolean onlyCache, final Drawable failImage) {
		// init runs first, so the loader picked next is never null.
		init(imageView.getContext());
		final ImageLoader imageLoader = getImageLoader(imageType);
		// Both branches set the flag explicitly, so an earlier onlyCache request does not carry
		// over to this one.
		if(onlyCache){
			imageLoader.denyNetworkDownloads(true);
		}else{
			imageLoader.denyNetworkDownloads(false);
		}
		final DisplayImageOptions options = getDisplayImageOptions(imageType, failImage);
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * Loads only to fill the caches: there is no target view, no fail drawable and no listener.
	 */
	public void load(final String url, final Context context, final ImageType imageType) {
		init(context);
		final ImageLoader imageLoader = getImageLoader(imageType);
		imageLoader.loadImage(url, getDisplayImageOptions(imageType, null), null);
	}

	/**
	 * Clears the disk and memory caches of only the loader that serves this type.
	 */
	public void clearCache(final ImageType imageType, final Context context) {
		init(context);
		final ImageLoader imageLoader = getImageLoader(imageType);
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}

	public Bitmap loadSync(final Context context,final String url, final ImageType imageType, final boolean onlyCache) {
		init(context);
		final ImageLoader imageLoader = getImageLoader(imageType);
		final DisplayImageOptions options = getDisplayImageOptions(imageType, null);
		if(onlyCache)
			imageLoader.denyNetworkDownloads(true);
		else
			imageLoader.denyNetworkDownloads(false);
		// Blocks the calling thread until the image is loaded or fails.
		return imageLoader.loadImageSync(url,options);
	}

	/**
	 * Loads the image like loadSync, then returns the absolute path of the url's disk-cache file.
	 * It returns null if loading failed or no cached file exists.
	 */
	public String loadSyncWithPath(final Context context,final String url, final ImageType imageType, final boolean onlyCache) {
		String path = null;
		init(context);
		final ImageLoader imageLoader = getImageLoader(imageType);
		final DisplayImageOptions options = getDisplayImageOptions(imageType, null);
		if(onlyCache)
			imageLoader.denyNetworkDownloads(true);
		else
			imageLoader.denyNetworkDownloads(false);
		final Bitmap bitmap = imageLoader.loadImageSync(url,options);
		if(bitmap!=null){
			final File file = imageLoader.getDiscCache().get(url);
			if(file!=null&&file.exists()){
				KiteUtils.info("load_image set cache "+file.getAbsolutePath());
				path =file.getAbsolutePath();
			}
		}
		return path;
	}
	/**
	 * Deletes the direct entries of dir. A lessTime of 0 deletes all of them; otherwise entries
	 * modified at or after lessTime are kept. Errors are logged, not thrown.
	 */
	public static void deleteDirectory(final File dir,final long lessTime) {
		if (dir == null)
			return;
		try {
			final File[] files = dir.listFiles();
			if (files != null) {
				int num = 0;
				for (final File f : files) {
					if(lessTime!=0){
						if(f.lastModified()>=lessTime){
							continue;
						}
					}
					f.delete();
					num++;
				}
				KiteUtils.info("done deleteDirectory:" + num);
			}
		} catch (final Exception e) {
			KiteUtils.error(dir.getAbsolutePath(), e);
		}
	}

	/**
	 * Empties only the tmp directory and leaves the system cache alone. The tmp loader is then
	 * rebuilt with a fresh configuration.
	 */
	public void clearDiskCache(final Context context) {
		try {
			rebuildDir(context);
			deleteDirectory(tmpCacheDir,0);
			rebuildDir(context);
			getDiskCacheSize(context);
			buildTmpImageLoader(context);
		} catch (final Exception e) {
			KiteUtils.error("clearDiskCache", e);
		}
	}
	/**
	 * Does nothing until the tmp cache reaches 500 MB, counting 1,000,000 bytes per MB. After
	 * that, files older than three weeks are removed.
	 */
	public void clearExpiredDisk(final Context context){
		rebuildDir(context);
		final long sizeMB = FileUtils.getDirSize(tmpCacheDir)/1000000;
		KiteUtils.info("clearExpiredDisk size="+sizeMB);
		if(sizeMB<500)
			return;
		// 3*7*24*3600*1000 = 1,814,400,000 ms, which is 21 days. The product still fits in an int
		// before it is subtracted from the long current time.
		final long expired =System.currentTimeMillis()-3*7*24*3600*1000;
		deleteDirectory(tmpCacheDir,expired);
		KiteUtils.info("done clearExpiredDisk size="+sizeMB);
	}

}
