package com.dorrotec.common;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Helpers of the older screens for the web service's raw replies, images and form checks.
 */
public class Tools_WebConnection {

	private static ImageLoader imageLoader;

	/**
	 * The web service wraps its JSON text in XML, e.g.
	 * {@code <?xml ...?><string xmlns="http://tempuri.org/">[{"a":"x &amp; y"}]</string>};
	 * this returns the unescaped text between the tags (a reply without the wrapper is returned
	 * trimmed).
	 */
	public static String stringToJson(String response) {
		int start = response.indexOf("<string");
		// lastIndexOf, so the text ends at the final closing tag.
		int end = response.lastIndexOf("</string>");
		if (start < 0) {
			return response.trim();
		}
		if (end < 0) {
			return ""; // <string xmlns="..." /> : an empty text
		}
		// The text starts after the first '>' of the opening tag, which skips its attributes.
		String text = response.substring(response.indexOf('>', start) + 1, end);
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
	}

	public static void showImageByNetworkImageView(RequestQueue requestQueue, NetworkImageView imageView, String url) {
		// One loader, built on the first call's queue. Queues passed in later calls are not used
		// for it.
		if (imageLoader == null) {
			// sizeOf is not overridden, so 20 counts entries, not bytes: at most 20 bitmaps are
			// kept.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
			imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String key) {
					return cache.get(key);
				}

				@Override
				public void putBitmap(String key, Bitmap bitmap) {
					cache.put(key, bitmap);
				}
			});
		}
		imageView.setImageUrl(url, imageLoader);
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
