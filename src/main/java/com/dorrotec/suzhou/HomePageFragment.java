/*
 * Builds the museum app's home screen: buttons that open other screens, three featured exhibit
 * thumbnails, and an auto-scrolling news carousel. Once the host activity exists, two Volley
 * requests run in parallel: one fills the exhibit thumbnails and relicsInfoList, the other fills
 * newsInfoList and then builds the carousel. All clicks, including those on carousel pages, go
 * through the single onClick switch, which reads the shared lists, currentPage and networkflag. A
 * Timer posts to a main-thread Handler every 2 s to advance the carousel, and touching the
 * carousel or pausing the fragment stops it for good.
 */
package com.dorrotec.suzhou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.dorrotec.common.DownLoadService;
import com.dorrotec.common.Tools_Information;
import com.dorrotec.common.Tools_WebConnection;
import com.dorrotec.suzhou.activity.ActivityDetailActivity;
import com.dorrotec.suzhou.activity.ActivityListFragment;
import com.dorrotec.suzhou.basicshow.BasicShowListFragment;
import com.dorrotec.suzhou.basicshow.SearchActivity;
import com.dorrotec.suzhou.exhibit.Exhibit;
import com.dorrotec.suzhou.exhibit.ExhibitDetailActivity;
import com.dorrotec.suzhou.exhibit.ExhibitListFragment;
import com.dorrotec.suzhou.museum.BookMuseumTicketsFragment;
import com.dorrotec.suzhou.museum.MuseumDetailFragment;
import com.dorrotec.suzhou.tempshow.TempShowDetailActivity;
import com.dorrotec.suzhou.tempshow.TempShowListFragment;
import com.dorrotec.suzhou.user.UserCenterActivity;
import com.dorrotec.suzhou.view.Activity_Main;
import com.dorrotec.suzhou.view.Activity_PanoramaView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomePageFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private ViewPager viewPager; // android-support-v4中的滑动组件
	/**
	 * Index of the carousel page on screen, set by onPageSelected; both auto-advance and the
	 * carousel click branch read it, and it starts at 0.
	 */
	protected int currentPage; // 当前所在页面
	private Timer timer;
	private NetworkImageView relic1, relic2, relic3;
	/**
	 * Set true on any successful exhibit response, even one that later fails to parse, and false
	 * on a network error; relic clicks are ignored until it is true.
	 */
	private Boolean networkflag = false;// 网络接口标志位
	private RequestQueue requestQueue = null;
	private Activity_Main parentActivity = null;
	/**
	 * Entries 0, 1 and 2 match relic1, relic2 and relic3 in that order.
	 */
	private ArrayList<Exhibit> relicsInfoList = null;// 三个文物的信息
	private ArrayList<NewsInfo> newsInfoList = null;// 顶部新闻活动信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("onCreateView", "" + networkflag);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		findView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("onActivityCreated", "" + networkflag);
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be Activity_Main, whose switchContent and toggle methods
		// onClick uses.
		parentActivity = (Activity_Main) getActivity();
		// The shared queue must be assigned before the two fetches below, because both add their
		// requests to it.
		requestQueue = ((SuZhouMuseumApplication) parentActivity
				.getApplication()).getRequestQueue();
		get3Relics();// 获取主页底部三个文物信息
		getNewsInfo();// 顶部滚动
	}

	/**
	 * Registers this fragment as the click listener for every home button and the three relic
	 * images, so onClick sees them by view id.
	 */
	private void findView(View rootView) {
		ImageView indoorLocation = (ImageView) rootView
				.findViewById(R.id.homepage_indoorLocation);
		indoorLocation.setOnClickListener(this);
		ImageView musIntroduction = (ImageView) rootView
				.findViewById(R.id.homepage_MusIntroduction);
		musIntroduction.setOnClickListener(this);
		ImageView pano = (ImageView) rootView.findViewById(R.id.homepage_pano);
		pano.setOnClickListener(this);
		ImageView manageReservation = (ImageView) rootView
				.findViewById(R.id.homepage_booktickets);
		manageReservation.setOnClickListener(this);
		ImageView activity = (ImageView) rootView
				.findViewById(R.id.homepage_Activity);
		activity.setOnClickListener(this);
		ImageView view = (ImageView) rootView
				.findViewById(R.id.homepage_basicshow);
		view.setOnClickListener(this);
		ImageView seminar = (ImageView) rootView
				.findViewById(R.id.homepage_tempshow);
		seminar.setOnClickListener(this);
		rootView.findViewById(R.id.homepage_more).setOnClickListener(this);

		relic1 = (NetworkImageView) rootView.findViewById(R.id.homepage_relic1);
		relic2 = (NetworkImageView) rootView.findViewById(R.id.homepage_relic2);
		relic3 = (NetworkImageView) rootView.findViewById(R.id.homepage_relic3);
		relic1.setOnClickListener(this);
		relic2.setOnClickListener(this);
		relic3.setOnClickListener(this);

		rootView.findViewById(R.id.titlebar_homepage_back).setOnClickListener(
				this);
		//AR
		rootView.findViewById(R.id.titlebar_ar).setOnClickListener(
				this);
		rootView.findViewById(R.id.actionbar_homepage_search).setOnClickListener(this);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.homepage_indoorLocation:// 智能导览（自由导览）
			startActivity(new Intent(parentActivity, MapActivity.class));
			break;
		case R.id.homepage_MusIntroduction:// 博物馆简介
			MuseumDetailFragment museumDetailFragment = new MuseumDetailFragment();
			parentActivity.museumDetailFragment = museumDetailFragment;
			parentActivity.switchContent(museumDetailFragment, this);
			break;
		case R.id.homepage_pano: // 街景
			startActivity(new Intent(parentActivity,
					Activity_PanoramaView.class));
			break;
		case R.id.homepage_booktickets:// 预约管理
			// A null or empty user id means nobody is logged in, so the user is sent to the user
			// center instead of the booking screen.
			if (Tools_Information.userID == null
					|| Tools_Information.userID.equals("")) {
				Toast.makeText(parentActivity,
						"请先登录再预约", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(parentActivity,
						UserCenterActivity.class));
			} else {
				parentActivity.switchContent(
						new BookMuseumTicketsFragment(), this);

			}
			break;
		case R.id.homepage_basicshow:// 基本陈列
			parentActivity.switchContent(new BasicShowListFragment(), this);
			break;
		case R.id.homepage_Activity:// 精彩活动
			ActivityListFragment activityListFragment = new ActivityListFragment();
			parentActivity.switchContent(activityListFragment, this);
			break;
		case R.id.homepage_tempshow:// 临时展览
			parentActivity.switchContent(new TempShowListFragment(), this);
			break;
		case R.id.homepage_more:// 更多
			parentActivity.switchContent(new ExhibitListFragment(), this);
			break;
		case R.id.homepage_relic1:// 底部图片热点1
			// Each relic branch checks that its index exists, so a short or missing list never
			// throws; for example, with two items only relic3 does nothing.
			if (networkflag && relicsInfoList != null && relicsInfoList.size() > 0) {
				Intent intent1 = new Intent(parentActivity,
						ExhibitDetailActivity.class);
				intent1.putExtra("relic", relicsInfoList.get(0));
				startActivity(intent1);
			}
			break;
		case R.id.homepage_relic2:// 底部图片热点2
			if (networkflag && relicsInfoList != null && relicsInfoList.size() > 1) {
				Intent intent2 = new Intent(parentActivity,
						ExhibitDetailActivity.class);
				intent2.putExtra("relic", relicsInfoList.get(1));
				startActivity(intent2);
			}
			break;
		case R.id.homepage_relic3:// 底部图片热点3
			if (networkflag && relicsInfoList != null && relicsInfoList.size() > 2) {
				Intent intent3 = new Intent(parentActivity,
						ExhibitDetailActivity.class);
				intent3.putExtra("relic", relicsInfoList.get(2));
				startActivity(intent3);
			}
			break;
		case R.id.actionbar_homepage_search://搜索
			startActivity(new Intent(parentActivity,SearchActivity.class));
			break;
		case R.id.titlebar_homepage_back:// 菜单栏按钮

			parentActivity.toggle();
			break;
		case R.id.titlebar_ar:// AR
		try {
			// When the AR app's package is not installed, the lookup returns null and
			// startActivity throws, which lands in the catch and offers a download.
			Intent intent = parentActivity.getPackageManager()
					.getLaunchIntentForPackage("com.dorrotec.suzhoumuseumarar");
			startActivity(intent);
		} catch (Exception e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(parentActivity);
			// Not cancelable, so the user must pick yes or no to dismiss it.
			alert.setCancelable(false);
			alert.setTitle("下载提醒").setMessage("是否进行下载?");
			alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The service receives the APK address in the "downloadURL" extra and
					// downloads it in the background.
					Intent updateServiceIntent = new Intent(parentActivity,
							DownLoadService.class);
					updateServiceIntent
							.putExtra(
									"downloadURL",
									"https://downloads.example:8086/APK/20151028091639rAKPvY.apk");
					parentActivity.startService(updateServiceIntent);
					Toast.makeText(parentActivity, "正在后台下载",
							Toast.LENGTH_LONG).show();
				}
			});
			alert.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			}
		break;
			
		// Carousel pages are ImageViews created without an id, so their clicks reach this branch.
		// The page shown comes from currentPage, not the clicked view. Type "3" opens the
		// temporary exhibition detail, and any other number opens the activity detail. Both get
		// the item's Guid.
		default:
			int type = Integer.parseInt(newsInfoList.get(currentPage).Type);
			Log.e("newsGuid",newsInfoList.get(currentPage).Guid);
			if (type == 3) {
				Intent newsIntent = new Intent(parentActivity,
						TempShowDetailActivity.class);
				newsIntent.putExtra("Guid", newsInfoList.get(currentPage).Guid);
				startActivity(newsIntent);
			} else {
				Intent newsIntent = new Intent(parentActivity,
						ActivityDetailActivity.class);
				newsIntent.putExtra("Guid", newsInfoList.get(currentPage).Guid);
				startActivity(newsIntent);
			}
		}
	}

	/**
	 * Gson fills these fields by matching their names to the JSON keys. Type arrives as a string
	 * and is parsed to an int when a page is clicked.
	 */
	class NewsInfo {
		String Guid;
		String Name;
		String AppCoverImg;
		String Type;
	}

	// 获取新闻信息
	private void getNewsInfo() {
		String streetViewURL = Tools_Information.servicesURL + "GetHDPInfo?";
		StringRequest getNewsInfoRequset = new StringRequest(streetViewURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The raw response is first converted into a JSON string and then parsed
						// as a list of NewsInfo.
						String json = Tools_WebConnection
								.stringToJson(response);
						Type typeOfT = new TypeToken<ArrayList<NewsInfo>>() {
						}.getType();
						try {
							newsInfoList = new Gson().fromJson(json, typeOfT);
						} catch (JsonParseException e) {
							Toast.makeText(parentActivity, "获取新闻信息失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The carousel is built only for a non-empty list, since initViewPager
						// reads item 0 straight away.
						if (newsInfoList != null && newsInfoList.size() > 0) {
							initViewPager(newsInfoList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(parentActivity, "获取新闻信息失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		// 10000 ms initial timeout, up to 3 retries after the first attempt, and a multiplier of
		// 1.0 that doubles the timeout on each retry (10 s, 20 s, 40 s, 80 s).
		getNewsInfoRequset
				.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

		// The tag is the key onDestroy uses to cancel this request, so both strings must stay
		// identical.
		getNewsInfoRequset.setTag("getNewsInfoRequset");
		requestQueue.add(getNewsInfoRequset);
	}

	// 获取底部三个文物信息
	private void get3Relics() {
		String streetViewURL = Tools_Information.servicesURL
				+ "getCollection?";
		StringRequest get3RelicsRequset = new StringRequest(streetViewURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						networkflag = true;
						String json = Tools_WebConnection
								.stringToJson(response);
						Type typeOfT = new TypeToken<ArrayList<Exhibit>>() {
						}.getType();
						try {
							relicsInfoList = new Gson().fromJson(json, typeOfT);
						} catch (JsonParseException e) {
							Toast.makeText(parentActivity, "展品数据异常",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Thumbnails load only when exactly three items arrive. Any other count
						// shows the data error toast and leaves the images empty.
						if (relicsInfoList != null && relicsInfoList.size() == 3) {
							Tools_WebConnection.showImageByNetworkImageView(
									requestQueue, relic1,
									relicsInfoList.get(0).ThumImg);
							Tools_WebConnection.showImageByNetworkImageView(
									requestQueue, relic2,
									relicsInfoList.get(1).ThumImg);
							Tools_WebConnection.showImageByNetworkImageView(
									requestQueue, relic3,
									relicsInfoList.get(2).ThumImg);
						} else {
							Toast.makeText(parentActivity, "展品数据异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						networkflag = false;
						Toast.makeText(parentActivity, "获取底部三个文物的信息失败了",
								Toast.LENGTH_SHORT).show();
					}
				});
		get3RelicsRequset
				.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

		get3RelicsRequset.setTag("get3RelicsRequset");
		requestQueue.add(get3RelicsRequset);
	}

	// 设置轮播
	private void initViewPager(final ArrayList<NewsInfo> infoList) {
		// Builds display options (placeholder image for empty or failed loads, disk cache, RGB_565
		// bitmaps, 300 ms fade-in), sets them as the loader's defaults, and then builds the pager.
		// The caller must pass a non-empty list.
		final ImageLoader imageLoader = ImageLoader.getInstance();
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.empty_photo) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();// 创建配置过得DisplayImageOption对象
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				parentActivity).defaultDisplayImageOptions(options).build();
		imageLoader.init(configuration);

		// The title TextView is looked up through the activity's view hierarchy and starts with
		// the first item's name.
		final TextView newsName = (TextView) parentActivity
				.findViewById(R.id.news_name);
		newsName.setText(infoList.get(0).Name);

		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return infoList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(((View) object));
				Log.i("zx", "移除一个");
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Log.i("zx", "创建一个");
				ImageView im = new ImageView(parentActivity);
				im.setScaleType(ImageView.ScaleType.FIT_XY);
				// Each page is a fresh ImageView whose cover image loads asynchronously and whose
				// click goes to onClick's default branch.
				imageLoader.displayImage(infoList.get(position).AppCoverImg, im);
				container.addView(im);
				im.setOnClickListener(HomePageFragment.this);
				return im;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage and the title in step with both swipes and timer-driven page
				// changes.
				currentPage = position;
				newsName.setText(infoList.get(position).Name);
			}
		});

		// Created on the main thread, so its handleMessage can change the ViewPager. The TimerTask
		// below runs on a background thread and only sends message 193 here.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 193) {
					// Wraps around at the end; with 4 items, page 3 goes to (3 + 1) % 4 = 0.
					// setCurrentItem then triggers onPageSelected.
					viewPager.setCurrentItem((currentPage + 1) % infoList.size());
				}
			}
		};

		// The null check stops a second timer from starting if the carousel is built again while
		// one is still running.
		if (timer == null) {
			timer = new Timer();
			// The first advance comes after 1000 ms, and later ones every 2000 ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(193);
				}
			}, 1000, 2000);
		}
		// The first touch on the carousel stops auto-advance.
		viewPager.setOnTouchListener(this);
	}

	@Override
	public void onPause() {
		// Cancels and clears the timer so no more messages reach the handler while the fragment is
		// in the background.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending fetch by its tag, so no response callback runs after the fragment is
		// destroyed.
		requestQueue.cancelAll("get3RelicsRequset");
		requestQueue.cancelAll("getNewsInfoRequset");
	}

	// 用户触摸轮播后停止自动翻页
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Cancelling and nulling the timer here ends auto-advance for as long as this fragment
		// exists. Removing the listener makes this run only once. Returning false lets the
		// ViewPager still handle the swipe.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		viewPager.setOnTouchListener(null);
		return false;
	}
}
