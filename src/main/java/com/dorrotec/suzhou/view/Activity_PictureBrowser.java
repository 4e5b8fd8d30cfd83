/*
 * Shows the images whose URLs arrive as an intent extra in a swipeable pager, with a title and a
 * "current/total" counter, and each page is a zoomable image view. Each view draws its image
 * through two matrices: baseMatrix fits and centres the image, and suppMatrix holds the user's
 * zoom and pan. Scale, drag and fling callbacks from the gesture detector change suppMatrix, and
 * each change passes through apply(), which keeps the image centred or its edges against the view.
 * Touch handling lets the pager take horizontal swipes only while the image is not zoomed or
 * pinched.
 */
package com.dorrotec.suzhou.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.picture.BaseActivity;
import com.dorrotec.suzhou.picture.Detector_Gesture;
import com.dorrotec.suzhou.picture.Detector_VersionedGesture;
import com.dorrotec.suzhou.picture.Listener_OnGesture;
import com.dorrotec.suzhou.picture.Scroller_Ics;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片浏览：extras "imageURLs"（图片地址数组）和 "name"（标题）。左右滑动换图，双指缩放，放大后可拖动。
 */
public class Activity_PictureBrowser extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_browser);
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		final String[] imageURLs = getIntent().getStringArrayExtra("imageURLs");
		((TextView) findViewById(R.id.picture_browser_name)).setText(getIntent().getStringExtra("name"));
		final TextView index = (TextView) findViewById(R.id.picture_browser_index);
		// The counter starts at "1/" because the pager opens on page 0.
		index.setText("1/" + imageURLs.length);
		ViewPager pager = (ViewPager) findViewById(R.id.picture_browser_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageURLs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView image = new ZoomImageView(Activity_PictureBrowser.this);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Setting the loaded image goes through setImageDrawable, so the view refits once
				// the image arrives.
				imageLoader.displayImage(imageURLs[position], image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index.setText((position + 1) + "/" + imageURLs.length);
			}
		});
	}

	/**
	 * 可缩放的图片：先按比例放进视图并居中，再在 1 到 3 倍之间缩放；放大时可拖动、甩动，图片边缘不离开视图。
	 */
	static class ZoomImageView extends ImageView implements Listener_OnGesture, Runnable {
		private static final float MAX_SCALE = 3f;
		private final Matrix baseMatrix = new Matrix();
		private final Matrix suppMatrix = new Matrix();
		private final Detector_Gesture detector;
		private final Scroller_Ics scroller;
		private float scale = 1f;
		private int lastX, lastY;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			detector = Detector_VersionedGesture.newInstance(context, this);
			scroller = new Scroller_Ics(context);
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			fit();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			fit();
		}

		private void fit() {
			Drawable d = getDrawable();
			// Returns when there is no drawable, no intrinsic size, or no layout yet;
			// onSizeChanged calls fit again after layout.
			if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0) {
				return;
			}
			// A 540x540 image in a 1080x1920 view gives s = min(2, 3.56) = 2, so it is drawn at
			// 1080x1080 and shifted down (1920-1080)/2 = 420.
			float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			baseMatrix.setScale(s, s);
			baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
			// Any new image or size drops the old zoom and pan.
			suppMatrix.reset();
			scale = 1f;
			apply();
		}

		/** 当前显示的图片区域（视图坐标）。 */
		private RectF displayRect() {
			// Callers must check for a drawable first, because a null drawable fails here.
			Drawable d = getDrawable();
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			Matrix m = new Matrix(baseMatrix);
			m.postConcat(suppMatrix);
			m.mapRect(rect);
			return rect;
		}

		private void apply() {
			if (getDrawable() == null) {
				return;
			}
			RectF r = displayRect();
			// If the image is no wider than the view, it is centred. Otherwise any gap is closed:
			// a 2000 px wide image with left = 100 in a 1080 view gets dx = -100.
			float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
					: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
			float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
					: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
			suppMatrix.postTranslate(dx, dy);
			Matrix m = new Matrix(baseMatrix);
			m.postConcat(suppMatrix);
			setImageMatrix(m);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new touch stops a running fling.
				scroller.forceFinished(true);
			}
			detector.onTouchEvent(event);
			// 未放大时让 ViewPager 处理左右滑动
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || detector.isScaling());
			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}

		@Override
		public void onScale(float scaleFactor, float fx, float fy) {
			// Scale stays between 1 and 3. From 2.5 a factor of 1.5 gives 3.75, which is clamped
			// to 3, so suppMatrix is scaled by 3/2.5 = 1.2 about the focus point.
			float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
			suppMatrix.postScale(newScale / scale, newScale / scale, fx, fy);
			scale = newScale;
			apply();
		}

		@Override
		public void onDrag(float dx, float dy) {
			// Drag is ignored while a pinch is in progress or while the image is not zoomed in.
			if (scale > 1f && !detector.isScaling() && getDrawable() != null) {
				suppMatrix.postTranslate(dx, dy);
				apply();
			}
		}

		@Override
		public void onFling(float startX, float startY, float velocityX, float velocityY) {
			if (scale <= 1f || getDrawable() == null) {
				return;
			}
			RectF r = displayRect();
			// The scroller works in scroll offsets, the negated left/top. Its range 0..(image size
			// - view size) keeps the fling inside the image.
			lastX = Math.round(-r.left);
			lastY = Math.round(-r.top);
			scroller.fling(lastX, lastY, Math.round(velocityX), Math.round(velocityY),
					0, Math.max(0, Math.round(r.width() - getWidth())), 0, Math.max(0, Math.round(r.height() - getHeight())));
			// run() then repeats each animation frame until the scroller finishes.
			post(this);
		}

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				// A growing scroll offset moves the image left or up, so suppMatrix is translated
				// by the old offset minus the new one.
				suppMatrix.postTranslate(lastX - scroller.getCurrX(), lastY - scroller.getCurrY());
				lastX = scroller.getCurrX();
				lastY = scroller.getCurrY();
				apply();
				postOnAnimation(this);
			}
		}
	}
}
