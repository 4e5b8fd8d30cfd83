/*
 * Gives subclasses the shared ImageLoader singleton, and returns false for every options menu
 * item, leaving each selection unhandled.
 */
package com.dorrotec.suzhou.picture;

import android.app.Activity;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return false;
	}

}
