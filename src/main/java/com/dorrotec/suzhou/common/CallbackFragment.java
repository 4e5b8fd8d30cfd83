package com.dorrotec.suzhou.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dorrotec.suzhou.common.http.ResponseListener;

/**
 * Base of the current main screen's fragments: they receive the replies of the application's
 * request object while shown, and report to the hosting activity through {@link #mListener}.
 */
public class CallbackFragment extends Fragment implements ResponseListener {

	protected OnFragmentInteractionListener mListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// mListener stays null when the host does not implement the interface and after detach, so
		// check it before use.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onResponse(String method, String dataSource, String message) {
		Log.i("zx", getClass().getSimpleName() + " 收到 " + method + " " + message);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("zx", getClass().getSimpleName() + " 请求失败 " + error);
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(CallbackFragment fragment, Uri uri);
	}
}
