/*
 * Shows one place on an AMap 2D map with a marker and an open info window, and offers two buttons
 * that hand the place to an external map app, or to a web map in the browser when that app's
 * package is not installed. onCreate reads the place from Intent extras, falling back to fixed
 * museum coordinates and name, then builds the marker and moves the camera. The click listeners
 * later read the lat, lon and searchName fields set there. The activity's resume, pause, save and
 * destroy callbacks are forwarded to the MapView.
 */
package com.dorrotec.suzhou.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dorrotec.suzhou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图
 */
public class Activity_GaoDeMap extends Activity {
	private MapView mapView = null;
	private AMap aMap = null;
	private final static double SUZHOUMUSEUM_LAT = 31.323002;
	private final static double SUZHOUMUSEUM_LON = 120.627773;
	/**
	 * These start at the museum coordinates and are overwritten only when the launching Intent
	 * carries a name extra.
	 */
	private double lat = SUZHOUMUSEUM_LAT;
	private double lon = SUZHOUMUSEUM_LON;
	private RelativeLayout to_here = null;
	private RelativeLayout poi_search = null;
	private final static int DEFAULR_ZOOM_LEVEL = 15;// 地图缩放级别
	private TextView nameTV = null;
	private TextView addressTV = null;
	/**
	 * Text used as keyword or name in both outgoing map links; it becomes the name extra when a
	 * name is given without a searchName extra.
	 */
	private String searchName = "苏州博物馆";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.gaodemap);
		mapView = (MapView) super.findViewById(R.id.gaode_map);
		nameTV = (TextView) super.findViewById(R.id.museum_name);
		addressTV = (TextView) findViewById(R.id.museum_address);
		poi_search = (RelativeLayout) super.findViewById(R.id.route_check_layout);
		to_here = (RelativeLayout) super.findViewById(R.id.to_here_layout);
		// The MapView gets onCreate with the saved state before its map is fetched below, as the
		// AMap MapView lifecycle expects.
		mapView.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = "苏州博物馆";
		// A "name" extra replaces the museum as the place shown and titled.
		if (intent.getStringExtra("name") != null) {
			String address = intent.getStringExtra("address");
			name = intent.getStringExtra("name");
			// Missing lat or lon extras fall back one coordinate at a time, so an Intent with only
			// name and lat keeps the museum longitude.
			lat = intent.getDoubleExtra("lat", SUZHOUMUSEUM_LAT);
			lon = intent.getDoubleExtra("lon", SUZHOUMUSEUM_LON);
			if(intent.getStringExtra("searchName") != null){
				searchName = intent.getStringExtra("searchName");
			}else{
				searchName = name;
			}
			this.setTitle(name);
			addressTV.setText(address);
			nameTV.setText(name);
		}
		// aMap is null on each new activity instance, so setUI runs once per instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUI();
		}
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(lat, lon));
		// The snippet is the same fixed address text whichever place is shown.
		markerOptions.title(name).snippet("中国示例省示例市示例路1号");
		Marker marker = aMap.addMarker(markerOptions);
		marker.showInfoWindow();
		// Example: with no extras the camera centres on 31.323002, 120.627773 at zoom 15, the same
		// point as the marker.
		CameraUpdate camerauUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),
				DEFAULR_ZOOM_LEVEL);
		aMap.moveCamera(camerauUpdate);// 移动地图的视角
		to_here.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 已安装高德地图时调用其自带的导航
				if (isAvilible(Activity_GaoDeMap.this, "com.autonavi.minimap")){//传入指定应用包名
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Keyword navigation passes only searchName to the installed app; lat and lon
                    // are not sent on this path.
                    Uri uri = Uri.parse("androidamap://keywordNavi?sourceApplication=softname&keyword="+searchName+"&style=2");
                    intent.setData(uri);
                    intent.setPackage("com.autonavi.minimap");
                    startActivity(intent);
                } else {
                	//未安装时通过浏览器打开
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);        
                    // Web route with an empty start and the destination written as
                    // lat,lon(searchName), e.g. 31.323002,120.627773(苏州博物馆) with the defaults.
                    String url = "http://mo.amap.com/?from=&to="+
                    		lat+","+lon+"("+searchName+")&type=0&opt=1&dev=1";
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
				
			}
		});
		poi_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (isAvilible(Activity_GaoDeMap.this, "com.autonavi.minimap")){
					 Intent intent = new Intent();
	                    intent.setAction(Intent.ACTION_VIEW);
	                    // Unlike the navigation link, this link sends the coordinates, while its
	                    // poiname is fixed to the museum name.
	                    Uri uri = Uri.parse("androidamap://viewMap?sourceApplication=suzhou&poiname=苏州博物馆&lat="+lat+"&lon="+lon+"&dev=0");
	                    intent.setData(uri);
	                    intent.setPackage("com.autonavi.minimap");
	                    startActivity(intent);
				}else{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);        
                    String url = "http://mo.amap.com/?q="+lat+","+
                    		lon+"&name="+searchName+"&dev=0";
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUI() {
		// 更改高德logo位置
		aMap.getUiSettings().setLogoPosition(2);
		// 隐藏缩放按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);
	}
	
	/**
	 * 检测程序 是否安装
	 */
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// Collects every installed package name, then tests membership; a null package list leaves
		// the name list empty and the result false.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// 从pName中循环遍历是否存在
		return pName.contains(packageName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView relies on these forwarded lifecycle events to manage its rendering and saved
		// state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Clears the markers added in onCreate and drops the map reference once the view is
		// destroyed.
		if (aMap != null) {
			aMap.clear();
			aMap = null;
		}
	}
}
