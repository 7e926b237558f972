/*
 * Shows the posts of a thread: author, formatted time, the HTML message and a "more" button that
 * reports clicks to the listener. Pictures in the message go through imageGetter. When the image
 * setting is on, it checks the application-wide LruCache by URL. On a miss it starts an
 * asynchronous load and returns null. When the load completes, the drawable is cached and
 * notifyDataSetChanged reruns getView. Html.fromHtml then calls the getter again, which finds the
 * cached drawable.
 */
package com.zalbera.module.forum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalbera.R;
import com.zalbera.module.forum.bean.Post;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.DateUtil;
import com.zalbera.utils.DrawableUtil;
import com.zalbera.utils.SettingUtil;

import java.util.Date;
import java.util.List;

/**
 * 帖子的回帖列表. The message is html; its pictures are loaded when the user shows pictures, kept in
 * BtApplication's LruCache and drawn once loaded.
 */
public class PostItemAdapter extends BaseAdapter {
	/**
	 * Must be non-null, since getCount reads its size directly.
	 */
	private List<Post> list;
	private Context context;
	/**
	 * Receives clicks on each row's post_more button.
	 */
	private OnAdapterClickListener listener;

	public PostItemAdapter(List<Post> list, Context context, OnAdapterClickListener listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_post, parent, false);
		}
		// dbdateline is in seconds; the long multiplication by 1000L turns it into milliseconds
		// without int overflow.
		Post post = list.get(position);
		((TextView) convertView.findViewById(R.id.post_author)).setText(post.getAuthor());
		((TextView) convertView.findViewById(R.id.post_time)).setText(
				DateUtil.formatDatetime(new Date(post.getDbdateline() * 1000L), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.post_message)).setText(Html.fromHtml(post.getMessage(), imageGetter, null));
		// A new listener is set on every bind so that a recycled row reports its current position,
		// not the one it was first inflated for.
		convertView.findViewById(R.id.post_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// whichClick is always 0 here, which marks the post_more button.
				listener.onAdapterClick(position, v, 0);
			}
		});
		return convertView;
	}

	/**
	 * Html.fromHtml calls this once for each img tag in the message, with the tag's src as source.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(final String source) {
			// With pictures turned off, no drawable is returned and no load starts.
			if (!SettingUtil.isShowPostImg(context)) {
				return null;
			}
			// The cache is keyed by the image URL exactly as it appears in the HTML.
			Drawable drawable = BtApplication.getInstance().getLruCache().get(source);
			if (drawable == null) {
				// This call returns null now; the picture appears on a later getView after the
				// load completes.
				ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Drawable loaded = DrawableUtil.getDrawableFromBitmap(context, loadedImage);
						// Only a successful conversion is cached and triggers a redraw.
						if (loaded != null) {
							BtApplication.getInstance().getLruCache().put(source, loaded);
							// Rebinds every visible row, so each message is parsed again and picks
							// the picture up from the cache.
							notifyDataSetChanged();
						}
					}
				});
			}
			return drawable;
		}
	};

	/**
	 * Callback for clicks inside a row; the position is the row's adapter position.
	 */
	public interface OnAdapterClickListener {
		void onAdapterClick(int position, View view, int whichClick);
	}
}
