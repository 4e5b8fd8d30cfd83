/*
 * Serves as the side menu of Activity_Main, routing each item tap to a screen. Items for in-app
 * pages either just toggle the menu when the current content is already of the target fragment
 * type, or hand a new fragment to the host's switchContent together with the current one. Other
 * items launch separate activities and leave the content unchanged. The host reference is captured
 * in onCreateView, so onClick depends on that having run first.
 */
package com.dorrotec.suzhou.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.WebViewActivity;
import com.dorrotec.suzhou.HomePageFragment;
import com.dorrotec.suzhou.MapActivity;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.activity.ActivityListFragment;
import com.dorrotec.suzhou.basicshow.BasicShowListFragment;
import com.dorrotec.suzhou.exhibit.ExhibitListFragment;
import com.dorrotec.suzhou.museum.BookMuseumTicketsFragment;
import com.dorrotec.suzhou.museum.MuseumDetailFragment;
import com.dorrotec.suzhou.tempshow.TempShowListFragment;
import com.dorrotec.suzhou.user.UserCenterActivity;

public class Fragment_Menu extends Fragment implements View.OnClickListener{
	
	/**
	 * Set once in onCreateView and used by every click branch to read and replace the host's
	 * content.
	 */
	private Activity_Main parentActivity;

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	   Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.menu, container, false);	
		// The cast requires the host to be Activity_Main; any other host fails here with
		// ClassCastException before any listener is set.
		parentActivity = (Activity_Main) getActivity();
		initUI(v);
		return v;
	 }
	 
	 /**
	  * Registers this fragment as the click listener for twelve items. An item left out here never
	  * reaches onClick, and a case in the switch needs its id listed here to be reachable.
	  */
	 private void initUI(View v){
		 v.findViewById(R.id.menu_homepage).setOnClickListener(this);
		 v.findViewById(R.id.menu_indoorlocation).setOnClickListener(this);
		 v.findViewById(R.id.menu_introduction).setOnClickListener(this);
		 v.findViewById(R.id.menu_pano).setOnClickListener(this);
		 v.findViewById(R.id.menu_booktickets).setOnClickListener(this);
		 v.findViewById(R.id.menu_basicshow).setOnClickListener(this);
		 v.findViewById(R.id.menu_activity).setOnClickListener(this);
		 v.findViewById(R.id.menu_tempshow).setOnClickListener(this);
		 v.findViewById(R.id.menu_relics).setOnClickListener(this);
		 v.findViewById(R.id.menu_usercenter).setOnClickListener(this);		 
		 v.findViewById(R.id.menu_about).setOnClickListener(this);
		 v.findViewById(R.id.menu_survey).setOnClickListener(this);
	 }

	@Override 
	public void onClick(View v) {
		View view = parentActivity.findViewById(R.id.homepage_icon);
		Log.i("zx", ""+view.getHeight());
		// Dispatch is by view id, so each case must match an id registered in initUI.
		switch(v.getId()){
			case R.id.menu_homepage:
				// Checking the current content's type avoids rebuilding the same page; tapping the
				// page already shown only toggles the menu.
				if(parentActivity.getmContent() instanceof HomePageFragment){
					parentActivity.toggle();
				}else{
					// switchContent gets both the new fragment and the fragment it replaces, read
					// from getmContent().
					parentActivity.switchContent(new HomePageFragment(),parentActivity.getmContent());
				}
				break;
			case R.id.menu_indoorlocation:
				// Indoor location opens its own activity, so the current content and the menu
				// state stay as they are.
				startActivity(new Intent(parentActivity,MapActivity.class));
				break;
			case R.id.menu_introduction:
				if(parentActivity.getmContent() instanceof MuseumDetailFragment){
					parentActivity.toggle();
				}else{
					MuseumDetailFragment museumDetailFragment = new MuseumDetailFragment();
					parentActivity.switchContent(museumDetailFragment,parentActivity.getmContent());
					// Also stores the new fragment in the host's field so the host can reach the
					// fragment now on screen; the toggle branch leaves the field as it was.
					parentActivity.museumDetailFragment = museumDetailFragment;
				}
				break;
			case R.id.menu_pano:
				startActivity(new Intent(parentActivity,Activity_PanoramaView.class));
				break;
			case R.id.menu_booktickets:
				if(parentActivity.getmContent() instanceof BookMuseumTicketsFragment){
					parentActivity.toggle();
				}else{
					// A null or empty userID counts as not logged in. In that case the app shows a
					// login prompt and opens the user center instead of switching to booking.
					if(Tools_Information.userID!=null&&!Tools_Information.userID.equals("")){
						parentActivity.switchContent(new BookMuseumTicketsFragment(),parentActivity.getmContent());
					}else{
						Toast.makeText(parentActivity, "请先登录再预约", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(parentActivity,UserCenterActivity.class));
					}
				}
				break;
			case R.id.menu_basicshow:
				if(parentActivity.getmContent() instanceof BasicShowListFragment){
					parentActivity.toggle();
				}else{
					BasicShowListFragment basicShowListFragment = new BasicShowListFragment();
					parentActivity.switchContent(basicShowListFragment,parentActivity.getmContent());
				}
				break;
			case R.id.menu_activity:
				if(parentActivity.getmContent() instanceof ActivityListFragment){
					parentActivity.toggle();
				}else{
					ActivityListFragment activityListFragment = new ActivityListFragment();
					parentActivity.switchContent(activityListFragment,parentActivity.getmContent());
				}
				break;
			case R.id.menu_tempshow:
				if(parentActivity.getmContent() instanceof TempShowListFragment){
					parentActivity.toggle();
				}else{
					parentActivity.switchContent(new TempShowListFragment(),parentActivity.getmContent());
				}
				break;
			case R.id.menu_relics:
				if(parentActivity.getmContent() instanceof ExhibitListFragment){
					parentActivity.toggle();
				}else{
					parentActivity.switchContent(new ExhibitListFragment(),parentActivity.getmContent());
				}
				break;
			case R.id.menu_usercenter:
				// Launches through the host activity rather than the fragment; either starts
				// UserCenterActivity the same way.
				parentActivity.startActivity(new Intent(parentActivity,UserCenterActivity.class));
				break;
			case R.id.menu_survey:
				Intent intent = new Intent(parentActivity, WebViewActivity.class);
				// WebViewActivity receives the page title through the "title" extra; the page
				// address is not passed here.
				intent.putExtra("title", "问卷调查");
				parentActivity.startActivity(intent);
				break;
			case R.id.menu_about:
				// Unlike the other page items, About has no type check, so tapping it while About
				// is already shown still swaps in a new Fragment_About.
				parentActivity.switchContent(new Fragment_About(),parentActivity.getmContent());
				break;
		}
	}

}
