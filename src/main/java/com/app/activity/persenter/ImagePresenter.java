/*
 * Wraps the Universal Image Loader singleton to show remote images in views, fetch bitmaps through
 * a callback, pause loading during list flings, and box-blur bitmaps in memory. The constructor
 * sets up the shared loader from AppController's context, so that context must be set before the
 * first instance is made. Each load here uses the same options, built from one placeholder
 * resource. blur runs two passes of blurPass over a packed ARGB int array, first along rows and
 * then down columns.
 */
package com.app.activity.persenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.controller.AppController;
import com.app.controller.RequestDataCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImagePresenter {

	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options;

	public ImagePresenter(int defaultImage) {
		// ImageLoader is process-wide, so init runs only for the first instance and later ones
		// reuse that setup.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(AppController.getInstance().getContext()));
		}
		// defaultImage is a drawable resource id shown while loading, for an empty url and on
		// failure; memory and disk caching let a repeated url be served from cache.
		options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public void displayImageWithCacheable(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}

	/** Hands the bitmap, or null when it can't be loaded, to the callback. */
	public void loadBitmap(String url, final RequestDataCallback<Bitmap> callback) {
		// SimpleImageLoadingListener's other callbacks do nothing, so a cancelled load reaches
		// neither override and the callback is not called.
		imageLoader.loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callback.dataCallback(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callback.dataCallback(null);
			}
		});
	}

	public void pauseOnScroll(ListView listView) {
		// The arguments are pauseOnScroll false and pauseOnFling true, so loading stops only
		// during a fling; this replaces any scroll listener already set on the list.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
	}

	/** A box blur of the given radius, across and then down. */
	public Bitmap blur(Context context, Bitmap bitmap, int radius) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are read row by row with stride width, so index i is row i / width and column i %
		// width.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The inner pass uses step 1 along rows and the outer one step width down columns;
		// together they approximate the average of a (2r+1) by (2r+1) square, trimmed at the
		// edges.
		pixels = blurPass(blurPass(pixels, width, radius, 1), width, radius, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Averages each pixel's channels with those up to radius steps away in its row or column. */
	private int[] blurPass(int[] in, int width, int radius, int step) {
		int[] out = new int[in.length];
		for (int i = 0; i < in.length; i++) {
			// Slots 0 to 3 hold the channel totals, and slot 4 counts the neighbours that were in
			// range.
			int[] sum = new int[5];
			for (int k = -radius; k <= radius; k++) {
				int j = i + k * step;
				// The bounds test drops neighbours before the array's start or past its end; in
				// the row pass the row test also drops those that wrap into another row. E.g.
				// width 3, radius 1, i=3 (row 1, column 0): j=2 lies in row 0, so only pixels 3
				// and 4 are averaged.
				if (j >= 0 && j < in.length && (step != 1 || j / width == i / width)) {
					for (int c = 0; c < 4; c++) {
						// c = 0, 1, 2 and 3 pick blue, green, red and alpha out of the ARGB int.
						sum[c] += (in[j] >>> (c * 8)) & 0xff;
					}
					sum[4]++;
				}
			}
			for (int c = 0; c < 4; c++) {
				// Integer division truncates; each average lies in 0..255, so the shifted channels
				// don't overlap and OR rebuilds the pixel from the zeroed slot.
				out[i] |= (sum[c] / sum[4]) << (c * 8);
			}
		}
		return out;
	}
}
