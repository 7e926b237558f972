/*
 * Image-loading callback that shows a cached bitmap or a placeholder when a load starts, and the
 * loaded bitmap when it finishes. Both steps are keyed by the URL given to the constructor rather
 * than by the imageUri argument. The cache is static, so every instance shares it.
 */
package com.zalbera.module.common.view;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zalbera.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MyImageLoadListener extends SimpleImageLoadingListener {
	
	private String url;
	private ImageView imageView;
	private int defaultRes = -1;
	/**
	 * The limit is counted in bytes through sizeOf; for example, a max heap of 192 MB gives a
	 * limit of 8 MB.
	 */
	static LruCache<String, Bitmap> lruCache;
	static {
		int memory = (int) Runtime.getRuntime().maxMemory();
		int cachesize = memory / 24;
		lruCache = new LruCache<String, Bitmap>(cachesize) {
			// 按字节计算缓存大小
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public MyImageLoadListener(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
		// The tag marks the latest URL for this view, so onLoadingComplete shows its bitmap only
		// if no newer listener has retagged the view. The bitmap is cached either way.
		this.imageView.setTag(this.url);
	}
	
	public MyImageLoadListener(String url, ImageView imageView, int defaultRes) {
		this.url = url;
		this.imageView = imageView;
		this.imageView.setTag(this.url);
		this.defaultRes = defaultRes;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view, loadedImage);
		if (imageView.getTag() != null && imageView.getTag().equals(url)) {
			imageView.setImageBitmap(loadedImage);
		}
		lruCache.put(url, loadedImage);
	}

	//先加载缓存得bitmap
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
		Bitmap bitmap = lruCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// A defaultRes of -1 means no placeholder was given, so the shared info placeholder is
			// used.
			imageView.setImageResource(defaultRes == -1 ? R.drawable.bg_info_placeholder : defaultRes);
		}
	}
	
}
