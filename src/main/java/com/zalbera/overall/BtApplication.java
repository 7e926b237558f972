/*
 * Keeps app-wide state on the single Application object. onCreate stores the object in a static
 * field for getInstance, configures the global image loader and starts an empty list of weak
 * activity references. Activities register through addActivity, and exitApp finishes each one
 * still reachable and then ends the process. Login status is worked out on demand from the access
 * token of a lazily created UserInfo. getLruCache lazily builds a drawable cache sized to one
 * eighth of the heap limit, and recycleLruCache empties and drops it so the next call builds a new
 * one.
 */
package com.zalbera.overall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.zalbera.R;
import com.zalbera.module.common.bean.UserInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Application ps整个app只实例话一次 3张imageloder配置（默认/内页大图/内页小图）
 */
public class BtApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the framework has called it.
	 */
	private static BtApplication instance;
	/**
	 * Weak references let registered activities be garbage collected. Entries are never removed,
	 * so cleared references stay in the list and exitApp skips them.
	 */
	private List<WeakReference<Activity>> activityList;
	/**
	 * Created lazily by getLruCache and set back to null by recycleLruCache.
	 */
	private LruCache<String, Drawable> lruCache;
	private UserInfo userInfo;
	/**
	 * Rewritten each time initImageLoader runs, so it holds the last configuration built.
	 */
	public static ImageLoaderConfiguration config;
	/**
	 * Recomputed on every isLogin() call and reset to false in onCreate.
	 */
	private boolean isLogin;// 是否已经登录
	/**
	 * Display options callers can pass for small images. Unlike bigImageOptions, they also set a
	 * placeholder for an empty URI. RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
	 */
	public DisplayImageOptions smallImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_info_placeholder)// 拉取图片过程中显示的图片
			.showImageOnFail(R.drawable.bg_info_placeholder)  //拉取图片失败时显示的图片
			.showImageForEmptyUri(R.drawable.bg_info_placeholder)// 图片为空或空字符串时显示的图片
			.displayer(new FadeInBitmapDisplayer(500))//淡入效果
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisk(true)            //磁盘缓存
			.bitmapConfig(Bitmap.Config.RGB_565) //图片格式
			.cacheInMemory(true)         //内存缓存
			.build();

	/**
	 * Large-image options with a different placeholder and no showImageForEmptyUri, so an empty
	 * URI gets no image from these options.
	 */
	public DisplayImageOptions bigImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.bg_info_placeholder3)// 拉取图片过程中显示的图片
			.showImageOnFail(R.mipmap.bg_info_placeholder3)  //拉取图片失败时显示的图片
			.displayer(new FadeInBitmapDisplayer(500))//淡入效果
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisk(true)            //磁盘缓存
			.bitmapConfig(Bitmap.Config.RGB_565) //图片格式
			.cacheInMemory(true)         //内存缓存
			.build();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before any activity calls addActivity, which would otherwise throw
		// NullPointerException.
		activityList = new ArrayList<WeakReference<Activity>>();
		instance = this;
		// Configures ImageLoader here so it is set up before any activity displays an image.
		initImageLoader(this);
		isLogin = false;
		// Turns off the analytics library's automatic per-activity duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
	}

	public static BtApplication getInstance() {
		return instance;
	}

	/**
	 * ImageLoader.init keeps only its first configuration, so a second call rebuilds config but
	 * does not change the loader.
	 */
	public static void initImageLoader(Context context) {

		// Used for any display call made without its own options. resetViewBeforeLoading clears
		// the view first, and considerExifParams applies the image's EXIF orientation.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(500))
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Sets five threads at one below normal priority and newest-request-first order, and keeps
		// one size per image in memory. The memory cache is set three ways: a 2,097,152-byte
		// LruMemoryCache, then a 2 MB size, then 13 percent of the heap. The disk cache is given
		// as 52,428,800 bytes with at most 100 MD5-named files, and the same limits are set again
		// through the separate setters.
		config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(DefaultConfigurationFactory.createDiskCache(context, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()        //打印log信息，应该在发布的时候不启用
				.build();

		// ImageLoader throws IllegalStateException if it is used before this call.
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		// Null activities are ignored rather than stored.
		if (activity != null) {
			activityList.add(new WeakReference<Activity>(activity));
		}
	}

	/**
	 * 关闭activity List中你添加进来的所有activity
	 */
	public void exitApp() {
		// Any exception while finishing activities is swallowed, so the exit below still runs.
		try {
			for (WeakReference<Activity> activity : activityList) {
				// Skips references whose activity has already been collected.
				if (activity != null && activity.get() != null) {
					// getClass is called on the WeakReference, so this logs the wrapper class
					// rather than the activity class.
					Log.e("Activity", activity.getClass().toString());
					activity.get().finish();
				}
			}
		} catch (Exception e) {
		}

		// Ends the whole process with status 0 straight after the finish requests are issued.
		System.exit(0);
	}

	/**
	 * 判断token值存不存在，如果存在的话，代表已经登录
	 */
	public boolean isLogin() {
		// 目前只用userInfo的token进行判断，如果存在能在则代表已经登录
		if (getUserInfo().getAccess_token().equals("")) {
			// An empty access token counts as logged out. If no UserInfo exists yet, getUserInfo
			// creates a new one, and the check runs on that object.
			isLogin = false;
		} else {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * Returns one shared cache until recycleLruCache discards it.
	 */
	public LruCache<String, Drawable> getLruCache() {
		if (lruCache == null) {
			// 最大可用内存
			final int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// 选择缓存的空间为最大可用内存的1/8
			final int cacheSize = maxMemory / 8;
			// Example: with a 268,435,456-byte heap limit, cacheSize is 33,554,432, so about 32 MB
			// of bitmap bytes fit.
			lruCache = new LruCache<String, Drawable>(cacheSize) {
				// A BitmapDrawable weighs its bitmap's byte count, for example 2,000,000 for a
				// 1000x500 ARGB_8888 bitmap. Any other drawable counts as 1.
				@Override
				protected int sizeOf(String key, Drawable value) {
					// 按图片占用的字节数计算
					return value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap().getByteCount() : 1;
				}
			};
		}
		return lruCache;
	}

	public void recycleLruCache() {
		if (lruCache != null) {
			// Empties the cache before the reference is dropped. The next getLruCache call then
			// builds a new cache.
			lruCache.evictAll();
			lruCache = null;
		}
	}

	public UserInfo getUserInfo() {
		// Lazily creates an empty UserInfo, so callers never get null and later calls get the same
		// object.
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}
}
