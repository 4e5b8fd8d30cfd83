/*
 * Hosts a GL_Helper_SurfaceView canvas inside a FrameLayout and decides which panorama station it
 * shows. A station is found offline through Util_SQLite_CURD on the calling thread, or online
 * through Util_WebConnection on a background thread whose result comes back through a Handler to
 * startPanorama. startPanorama asks the canvas to clear its tiles. The canvas then calls back
 * clearTileComplete, which loads the level-zero texture and starts tile loading, and later
 * tileLoadComplete, which builds neighbour arrows on a worker thread and replays any station
 * requested meanwhile. bIsPanoOprEnd and pendingStation keep one load running at a time; several
 * flags are static and so shared by every instance. Markers, shapes and facades get yaw, pitch and
 * distance relative to currentStation before they reach the canvas, and canvas callbacks go to the
 * registered listeners with the station yaw added back.
 */
package com.cyvidor.street.streetview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyvidor.street.exception.Exception_TrueMap;
import com.cyvidor.street.listener.Listener_ClickPano_Inner;
import com.cyvidor.street.listener.Listener_DataGet;
import com.cyvidor.street.listener.Listener_GLSurfaceView_Inner;
import com.cyvidor.street.listener.Listener_PanoClick;
import com.cyvidor.street.listener.Listener_PanoState;
import com.cyvidor.street.listener.Listener_TileDataGet_Inner;
import com.cyvidor.street.listener.Listener_TileLoad_Inner;
import com.cyvidor.street.listener.Listener_YawChange_Inner;
import com.cyvidor.street.model.PL_MarkerInfo;
import com.cyvidor.street.model.PL_MarkerShape;
import com.cyvidor.street.model.PL_MarkerVertex;
import com.cyvidor.street.offline_mapping.DB_ImageInfo;
import com.cyvidor.street.online_mapping.Online_NearInfo;
import com.cyvidor.street.openglhelper.GL_Helper_StreetViewRenderer;
import com.cyvidor.street.openglhelper.GL_Helper_SurfaceView;
import com.cyvidor.street.openglhelper.GL_Helper_TileGetAllRunable;
import com.cyvidor.street.structs.Str_PLVertex;
import com.cyvidor.street.tools.Util_BitmapCache_DataBase;
import com.cyvidor.street.tools.Util_ComparatorMarker;
import com.cyvidor.street.tools.Util_ImageDeal;
import com.cyvidor.street.tools.Util_PointCalculate;
import com.cyvidor.street.tools.Util_SQLite_CURD;
import com.cyvidor.street.tools.Util_WebConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * initView passes this object to the canvas's listener setters, so canvas events arrive here as
 * the interface methods further down.
 */
public class SV_StreetView extends FrameLayout implements Listener_ClickPano_Inner,Listener_TileLoad_Inner,Listener_YawChange_Inner,Listener_GLSurfaceView_Inner,Listener_TileDataGet_Inner {

	//多少米内为立面
	public static final int FACADE_DISTANCE = 50;
	
	//上下文
	private static Context mContext;
	
	//GL画布
	private GL_Helper_SurfaceView mPSV = null;

	//图点获取接收器
	private Listener_DataGet listener_DataGet = null;
	//图点操作结束
	private static boolean bIsPanoOprEnd = true;

	//当前选中车站
	private DB_ImageInfo currentStation;

	//关联车站
	private List<DB_ImageInfo> lstRelStation;

	//加载中收到的下一个车站，加载完成后再显示
	private DB_ImageInfo pendingStation;
	
	//正在使用的数据模式 ，11为联机模式，22为离线模式
	public static int dataMode = 11;

	//是否跳转自面
	private static int byFacade = -1;
	//是否可以保存图片
	private static boolean canSave = true;
	/**
	 * 图点事件监听
	 */
	private Listener_PanoClick panoclickListener; 
	/**
	 * 图点绘制监听
	 */
	private Listener_PanoState stateListener; 

	/**
	 * myStreetViewInit sets this to true; the next startPanorama call only clears it and returns,
	 * so that first request loads nothing and later calls do the real work.
	 */
	public static boolean isFirstToHere = true;

	//服务器地址
	private static String webSite = "";



	/**
	 * 所在点显示完成后的回调
	 */
	private Handler locImgByLonlatOnline = new Handler(){
		// A Handler built without a Looper argument runs on the thread that constructed it; this
		// one receives the DB_ImageInfo posted by the worker in locImgByLonlat. currentStation is
		// replaced before startPanorama runs, even when startPanorama then only queues the station
		// because a load is still in progress.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg != null){
				DB_ImageInfo tempCurrentStation = (DB_ImageInfo)msg.obj;
				if(tempCurrentStation != null){
					currentStation = tempCurrentStation;
					startPanorama(currentStation);
				}
			}
		};
	};

	/**
	 * 所在点显示完成后的回调
	 */
	private Handler locImgByImageIDOnline = new Handler(){
		// Receives stations from the online locImgByImgID worker and the pending-station replay at
		// the end of tileLoadComplete, so both paths reach startPanorama on this Handler's thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg != null){
				DB_ImageInfo tempCurrentStation = (DB_ImageInfo)msg.obj;
				if(tempCurrentStation != null){
					currentStation = tempCurrentStation;
					startPanorama(currentStation);
				}
			}
		};
	};

	/**
	 * 箭头获取结束
	 */
	public Handler handArrowGet = new Handler(){
		// The tileLoadComplete worker signals this once it has handed the arrows to the canvas;
		// the canvas is refreshed now and its animation is closed 100 ms later through closeAnim.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(mPSV != null){
				mPSV.refresh();
			}
			closeAnim.sendEmptyMessageDelayed(0,100);
		};
	};
	/**
	 * 关闭箭头缩放动画
	 */
	private Handler closeAnim = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(mPSV != null){
				mPSV.closePlay();
			}
		};
	};

	/**
	 * 提示已到达最后一站
	 */
	private Handler beforeGetArrow = new Handler(){
		// Shows a short toast for any message it receives; the message contents are not read.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast.makeText(getContext(), "已到达最后一站", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * 方体大小
	 */
	float cubeDisatnce = 500;

	/**
	 * Both constructors store the context in a static field, so the most recently constructed
	 * instance's context is the one initView uses to build canvases.
	 */
	public SV_StreetView(Context context){
		super(context);
		mContext = context;
	}
	public SV_StreetView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Must run before any locate call. A null area keeps the previous server address. The canvas
	 * is created first, then currentStation is set to an empty DB_ImageInfo, because setYaw
	 * dereferences currentStation whenever a canvas exists.
	 */
	public void myStreetViewInit(int mode,String area,float yaw){
		if(area != null){
			webSite = area;
		}
		isFirstToHere = true;
		dataMode = mode;
		initView();
		currentStation = new DB_ImageInfo();
		setYaw(yaw);
	}


	/**
	 * Builds a fresh canvas through initView and then calls initRender on that new canvas.
	 */
	public void reloadView(){
		initView();
		if(mPSV != null){
			mPSV.initRender();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		// The old tile thread is told to end and the shared lock is notified inside a synchronized
		// block, which notify requires, so a tile thread waiting on that lock can wake up. Only
		// then is the old canvas dropped and replaced.
		if(mPSV != null){
			mPSV.mTileGetStartRun.endThread();
			synchronized (GL_Helper_TileGetAllRunable.lock) {
				GL_Helper_TileGetAllRunable.lock.notify();
			}
			removeView(mPSV);
			mPSV.destroyDrawingCache();
			mPSV = null;
			//创建实体
			mPSV = new GL_Helper_SurfaceView(mContext);
		}else{
			//如果是第一次初始化，则需要创建实体
			mPSV = new GL_Helper_SurfaceView(mContext);
		}
		//设置画布宽高
		LayoutParams paramPSV = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,Gravity.TOP);
		// The canvas fills this layout and is anchored at the top.
		mPSV.setLayoutParams(paramPSV);  
		addView(mPSV);

		// Each new canvas starts without listeners, so all four registrations are needed again
		// after every rebuild.
		mPSV.setOnlistenerGLSurface(this);
		mPSV.setOnClickArrowListener(this);
		mPSV.setOnClearTileListener(this);
		mPSV.setOnYawChangeListener(this);
	}
	
	/**
	 * 结束所有线程
	 */
	public void doClear(){
		// Ends the tile thread only; unlike clearAll and initView it neither notifies the shared
		// lock nor releases the canvas.
		if(mPSV != null) 
			mPSV.mTileGetStartRun.endThread();
	}

	/**
	 * 释放内存
	 */
	public void clearAll(){
		// Ends and wakes the tile thread, empties the four overlay collections and drops the
		// canvas reference without removing it from the layout. After this, every method guarded
		// by mPSV does nothing until reloadView or myStreetViewInit builds a new canvas.
		if(mPSV != null){
			if(mPSV.mTileGetStartRun != null){
				mPSV.mTileGetStartRun.endThread();
				synchronized (GL_Helper_TileGetAllRunable.lock) {
					GL_Helper_TileGetAllRunable.lock.notify();
				}
			}
			mPSV.clearArrows();
			mPSV.clearFacades();
			mPSV.clearMarkers();
			mPSV.clearShapes();
			mPSV = null;
		}
	}

	public void onPause() {
		if(mPSV != null){
			mPSV.onPause();
		}
	}
	/**
	 * bIsPanoOprEnd is reset to true before resetImg, so a load cut off by the pause cannot leave
	 * startPanorama queuing forever.
	 */
	public void onResume() {
		if(mPSV != null){
			bIsPanoOprEnd = true;
			mPSV.onResume();
			//回到图点界面时，对界面刷新一下
			resetImg();
			mPSV.requestRender();
		}
	}

	/**
	 * 获得当前车站信息
	 * @return
	 */
	public DB_ImageInfo getCurrentStation(){
		return currentStation;
	}

	/**
	 * 获取关联车站
	 * @return
	 */
	public List<DB_ImageInfo> getJoinStation(){
		// Returns the live list. tileLoadComplete clears it and the offline worker replaces it, so
		// it may be null, or empty while neighbours are still being fetched; only the offline
		// branch assigns it.
		return lstRelStation;
	}
	/**
	 * 获取当前缩放比例
	 */
	public float getCurZoomScale(){
		// Without a canvas, this and the other level and zoom getters return 0 or false.
		return mPSV!=null?mPSV.getCurZoomScale():0;
	}


	/**
	 * 设置图点级别
	 * @param zoomLevel 
	 * @param level 
	 * @throws Exception_TrueMap 
	 */
	public void setPanoLevel(int level, int zoomLevel  )throws Exception_TrueMap{
		// After the level changes, the current station is located again by image name. Online this
		// reload is asynchronous, and offline it throws when the station is no longer found.
		if(mPSV != null){
			//设置图点级别
			mPSV.setLevel(level,zoomLevel);
		}
		//重新载入图片
		if(currentStation!=null){
			locImgByImgID(currentStation.getImageName());
		}
	}

	/**
	 * 获取图点级别
	 * @return
	 */
	public int getPanoLevel(){
		return mPSV!=null?mPSV.getLevel():0;
	}

	/**
	 * 获取图点缩略级别
	 * @return
	 */
	public int getPanoZoomLevel(){
		return mPSV!=null?mPSV.getZoomLevel():0;
	}


	public void zoomIn(){
		if(mPSV != null){
			mPSV.zoomIn();
		}
	}

	public void zoomOut(){
		if(mPSV != null){
			mPSV.zoomOut();
		}
	}
	public void zoomResume(){
		if(mPSV != null){
			mPSV.zoomResume();
		}
	}
	public boolean isMaxZoom(){
		return mPSV!=null?mPSV.isMaxZoom():false;
	}

	/**
	 * 重新绘制图片
	 */
	public void resetImg(){
		// Restarts the current station through the normal clear, then tile-load path.
		if(currentStation != null){
			startPanorama(currentStation);
		}
	}


	/**
	 * 通过坐标定位图点
	 * 
	 * @param x
	 * @param y
	 * @param tolerance
	 * @throws Exception_TrueMap 
	 */
	public void locImgByXY(double x, double y,double tolerance)
			throws Exception_TrueMap {
		//设置为面片转场
		byFacade = 1 ;
		// byFacade is set before the mode check, so even in online mode, where nothing else
		// happens here, the next tileLoadComplete will request a camera rotation. Offline, no
		// station within tolerance raises the not-found exception.
		if(dataMode == 22){
			DB_ImageInfo tempCurrentStation = Util_SQLite_CURD.getImageInfoByXY(x,y,tolerance);
			if(tempCurrentStation != null){
				currentStation = tempCurrentStation;
				startPanorama(currentStation);
			}else{
				Exception_TrueMap.throwNotFindStation();
			}
		}
	}

	/**
	 * 通过经纬度定位图点
	 * @param longitude
	 * @param latitude
	 * @throws Exception_TrueMap 
	 */
	public void locImgByLonlat(final double longitude, final double latitude,double tolerance)
			throws Exception_TrueMap {
		// Offline lookups are synchronous and throw when nothing is found. Online ones return at
		// once, and the result arrives later through locImgByLonlatOnline.
		if(dataMode == 22){
			DB_ImageInfo tempCurrentStation = Util_SQLite_CURD.getImageInfoByLonLat(longitude,latitude,tolerance);
			if(tempCurrentStation != null){
				currentStation = tempCurrentStation;
				startPanorama(currentStation);
			}else{
				Exception_TrueMap.throwNotFindStation();
			}
		}else if(dataMode ==11){
			new Thread(new Runnable() {
				public void run() {
					try {
						// Waits 100 ms before the request; an interrupt just ends the wait early.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					// Latitude is passed before longitude. A null result sends nothing, so a
					// failed online lookup leaves the view unchanged and no exception reaches the
					// caller.
					DB_ImageInfo tempCurrentStation = Util_WebConnection.getImageInfoByBL(latitude,longitude,webSite);
					if(tempCurrentStation != null){
						Message msg = Message.obtain();
						msg.obj = tempCurrentStation;
						locImgByLonlatOnline.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * 通过街景ID定位图点
	 * @param imageID
	 * @throws Exception_TrueMap
	 */
	public void locImgByImgID(final String imageID)
			throws Exception_TrueMap {
		// The same offline/online split as locImgByLonlat, except the online result is routed
		// through locImgByImageIDOnline.
		if(dataMode == 22){
			DB_ImageInfo tempCurrentStation = Util_SQLite_CURD.getImageInfoByID(imageID);
			if(tempCurrentStation != null){
				currentStation = tempCurrentStation;
				startPanorama(currentStation);
			}else{
				Exception_TrueMap.throwNotFindStation();
			}
		}else if(dataMode ==11){
			new Thread(new Runnable() {
				public void run() {
					DB_ImageInfo tempCurrentStation = Util_WebConnection.getImageInfoByID(imageID,webSite);
					if(tempCurrentStation != null){
						Message msg = Message.obtain();
						msg.obj = tempCurrentStation;
						locImgByImageIDOnline.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * The canvas calls this when a zoom-out finishes, and the current station is reloaded.
	 */
	public void zoomOutComplete() {	
		startPanorama(currentStation);
	}

	/**
	 * 显示图点
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏图点
	 */
	public void hide(){
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置图点点击监听器
	 * @param clickListener
	 */
	public void setClickListener(Listener_PanoClick clickListener){
		panoclickListener = clickListener;

	}
	/**
	 * 设置图点数据获取监听器
	 * @param dataListener
	 */
	public void setDataListener(Listener_DataGet dataListener){
		listener_DataGet = dataListener;

	}
	/**
	 * 设置图点绘制监听器
	 * @param stateListener
	 */
	public void setStateListener(Listener_PanoState stateListener){
		this.stateListener = stateListener;
	}


	/**
	 * 设置标注
	 * @param markerInfos
	 */
	public void setMarkers(List<PL_MarkerInfo> markerInfos) {
		// Needs currentStation set. Each vertex is mutated in place with yaw, pitch and 3D
		// distance, and the caller's list is then reordered in place.
		if(mPSV != null && markerInfos != null){
			//计算标注点的偏航俯仰和角度并排序，最后传入画布
			for(int i=0;i<markerInfos.size();i++){
				PL_MarkerInfo oneMarkerInfo = markerInfos.get(i);
				PL_MarkerVertex oneMarkerVertex = oneMarkerInfo.getMarkerVertex();
				float markerX = oneMarkerVertex.getX();
				float markerY = oneMarkerVertex.getY();
				float markerZ = oneMarkerVertex.getZ();
				// A negative Z is taken as relative to the station height; station Z 30 with
				// marker Z -2 gives 28.
				if(markerZ<0){
					markerZ += currentStation.getZ();
				}
				float distance = (float) Util_PointCalculate.getDistanceByPoints(currentStation.getX(), currentStation.getY(), currentStation.getZ(), markerX, markerY, markerZ);
				double curYaw = Util_PointCalculate.getYawByPoints(currentStation.getX(), currentStation.getY(), markerX, markerY);
				// Subtracting the station heading makes the bearing relative to the panorama's own
				// orientation, and 180 is then added without wrapping. A bearing of 90 with
				// station yaw 30 gives 60, stored as 240; a bearing of 10 with yaw 200 gives -190,
				// stored as -10.
				curYaw = curYaw - currentStation.getYaw();
				double curPitch = Util_PointCalculate.getPicthByPoints(currentStation.getX(), currentStation.getY(), markerX, markerY, currentStation.getZ(), markerZ);
				oneMarkerVertex.setYaw((float)(180+curYaw));
				oneMarkerVertex.setPitch((float)curPitch);
				oneMarkerVertex.setDistance(distance);
			}

			//进行排序
			Util_ComparatorMarker<PL_MarkerInfo> comparator = new Util_ComparatorMarker<PL_MarkerInfo>();
			// Sorting runs only after every vertex has been updated, and it reorders the caller's
			// list.
			Collections.sort(markerInfos,comparator);
			//进行绘制
			if(mPSV != null){
				mPSV.setMarkers(markerInfos);
				mPSV.refresh();
			}
		}
	}
	
	public List<PL_MarkerInfo> getMarkers(){
		return mPSV!=null?mPSV.getMarkers():null;
	}
	

	/**
	 * 设置标注面形
	 * @param markerShapes
	 */
	public void setShapes(List<PL_MarkerShape> markerShapes) {
		if(mPSV != null && markerShapes != null){
			//计算标注面形点的偏航俯仰和角度，最后传入画布
			for(int i=0;i<markerShapes.size();i++){
				PL_MarkerShape oneMarkerShape = markerShapes.get(i);
				List<PL_MarkerVertex> markerVertexlist = oneMarkerShape.getPoints();
				for(int j=0;j<markerVertexlist.size();j++){
					PL_MarkerVertex oneMarkerVertex = markerVertexlist.get(j);
					float markerX = oneMarkerVertex.getX();
					float markerY = oneMarkerVertex.getY();
					float markerZ = oneMarkerVertex.getZ();
					// Shapes use horizontal distance only, since both Z values are passed as 0,
					// and negative Z is not shifted the way it is for markers; pitch still uses
					// the real heights.
					float distance = (float) Util_PointCalculate.getDistanceByPoints(currentStation.getX(), currentStation.getY(), 0, markerX, markerY, 0);
					double curYaw = Util_PointCalculate.getYawByPoints(currentStation.getX(), currentStation.getY(), markerX, markerY);
					curYaw = curYaw - currentStation.getYaw();
					double curPitch = Util_PointCalculate.getPicthByPoints(currentStation.getX(), currentStation.getY(), markerX, markerY, currentStation.getZ(), markerZ);
					oneMarkerVertex.setYaw((float)(180+curYaw));
					oneMarkerVertex.setPitch((float)curPitch);
					oneMarkerVertex.setDistance(distance);
				}
			}
			//进行绘制
			if(mPSV != null){
				mPSV.setShapes(markerShapes);
				mPSV.refresh();
			}
		}
	}
	/**
	 * 设置立面
	 * @param markerShapes
	 */
	public void setFacades(List<PL_MarkerShape> markerShapes) {
		// Applies the same per-vertex yaw, pitch and horizontal-distance math as setShapes, but
		// hands the result to the canvas's facade layer.
		if(mPSV != null && markerShapes != null){
			//计算立面点的偏航俯仰和角度，最后传入画布
			for(int i=0;i<markerShapes.size();i++){
				PL_MarkerShape oneMarkerShape = markerShapes.get(i);
				List<PL_MarkerVertex> markerVertexlist = oneMarkerShape.getPoints();
				for(int j=0;j<markerVertexlist.size();j++){
					PL_MarkerVertex oneMarkerVertex = markerVertexlist.get(j);
					float markerX = oneMarkerVertex.getX();
					float markerY = oneMarkerVertex.getY();
					float markerZ = oneMarkerVertex.getZ();
					float distance = (float) Util_PointCalculate.getDistanceByPoints(currentStation.getX(), currentStation.getY(), 0, markerX, markerY, 0);
					double curYaw = Util_PointCalculate.getYawByPoints(currentStation.getX(), currentStation.getY(), markerX, markerY);
					curYaw = curYaw - currentStation.getYaw();
					double curPitch = Util_PointCalculate.getPicthByPoints(currentStation.getX(), currentStation.getY(), markerX, markerY, currentStation.getZ(), markerZ);
					oneMarkerVertex.setYaw((float)(180+curYaw));
					oneMarkerVertex.setPitch((float)curPitch);
					oneMarkerVertex.setDistance(distance);
				}
			}
			//进行绘制
			if(mPSV != null){
				mPSV.setFacades(markerShapes);
				mPSV.refresh();
			}
		}
	}


	/**
	 * 开始图点
	 * @param currentStation2
	 */
	protected void startPanorama(final DB_ImageInfo currentStation2) {
		if(mPSV==null){
			return;
		}
		
		// isFirstToHere is checked before anything else, so with the flag set the call clears it
		// and nothing is cleared or loaded.
		if(!isFirstToHere){
			//清除贴图后，将执行启动线程
			if(bIsPanoOprEnd){
				pendingStation = null;
				mPSV.clearTile();
				currentStation = currentStation2;
				bIsPanoOprEnd = false;
			}else{
				pendingStation = currentStation2;
			}
			if(stateListener != null){
				stateListener.IDChanged(currentStation2);
			}
		}else{
			isFirstToHere = false;
			return;
		}
	}

	/**
	 * 删除贴图完成后执行的操作
	 */
	public void clearTileComplete() {

		// Offline, the level-zero bitmaps are read synchronously. Online, the local byte cache is
		// tried first and the network only when the cache yields nothing.
		if(mPSV != null && currentStation != null){
			final String curImageName = currentStation.getImageName();
			//删除贴图后，加载0级图片
			if(dataMode == 22){
				Bitmap[] bm = Util_ImageDeal.getZeroLevelImgByIDOffLine(curImageName);
				if(mPSV != null){
					mPSV.setZeroLevTexture(bm);
				}
			}else if(dataMode == 11){
				// The cache key comes from getAllTileName for the current image, and the cached
				// bytes are cut into a Bitmap array by Util_ImageDeal.cutImg.
				Bitmap[] localBmp = Util_ImageDeal.cutImg(Util_BitmapCache_DataBase.getDataByTileName(Util_WebConnection.getAllTileName(curImageName,1,0,2,0,0,true)),1);
				if(localBmp == null){
					//异步从网络获取数据
					new Thread(new Runnable() {
						public void run() {
							// This runs on a background thread, so ZeroTileComplete and startTile
							// below fire before the network texture arrives.
							final Bitmap[] netBmp = Util_WebConnection.getZeroLevelImgByIDOnline(curImageName,webSite);
							// canSave is static: the first failed cache insert turns caching off
							// for every instance for the rest of the process. The bytes come from
							// a second request, separate from the bitmap fetch above.
							if(canSave){
								byte[] bytes = Util_WebConnection.getZeroBytesByIDOnline(curImageName,webSite);
								final String fileName = curImageName+"-1-0-0-0-0";
								try {
									Util_BitmapCache_DataBase.insertData(fileName,bytes );
								} catch (Exception e) {
									canSave = false;
								}
							}
							if(mPSV != null){
								mPSV.setZeroLevTexture(netBmp);
							}
						}
					}).start();
				}else{
					if(mPSV != null){
						mPSV.setZeroLevTexture(localBmp);
					}
				}
			}
			// The listener hears of the level-zero tile before the canvas starts loading the
			// higher tiles for the same image.
			if(stateListener != null){
				stateListener.ZeroTileComplete(currentStation);
			}
			if(mPSV != null){
				mPSV.startTile(curImageName);
			}
		}
	}

	/**
	 * 加载贴图完成后执行的操作
	 */
	public void tileLoadComplete(){
		
		//执行获取临近点的算法
		if(lstRelStation != null){
			// The old neighbour list is emptied at once, before the new one is fetched, so
			// getJoinStation may briefly return an empty list.
			lstRelStation.clear();
		}
		if(mPSV != null){
			if(currentStation != null){
				new Thread(new Runnable() {
					public void run() {
						if(dataMode == 22){
							try {
								// Offline bearings come from the L/B coordinates of both stations.
								// Each bearing is kept twice: raw as the yaw to north, and
								// relative to the station heading. The three lists stay aligned by
								// index for setArrows.
								lstRelStation = Util_SQLite_CURD.getJoinImageInfo(currentStation); 
								if(lstRelStation != null){
									List<Double> yawlist = new ArrayList<Double>();
									List<Double> yawToNorths = new ArrayList<Double>();
									List<String> lstStation = new ArrayList<String>();
									for(int i=0;i<lstRelStation.size();i++){
										DB_ImageInfo oneImageInfo = lstRelStation.get(i);
										double relationYaw = Util_PointCalculate.getYawByPoints(currentStation.getL(),currentStation.getB(),oneImageInfo.getL(),oneImageInfo.getB());
										double yawToNorth = relationYaw;
										yawToNorths.add(yawToNorth);
										relationYaw = relationYaw - currentStation.getYaw();
										// Wraps once into 0–360: a bearing of 20 with station yaw
										// 350 gives -330 and then 30.
										if(relationYaw < 0){
											relationYaw+=360;
										}
										yawlist.add(relationYaw);

										//加站号
										String stationID = lstRelStation.get(i).getImageName();
										lstStation.add(stationID);
									}
									lstRelStation.size();
									if(mPSV != null){
										mPSV.setArrows(yawlist,yawToNorths,lstStation);
									}
								}
							} catch (Exception_TrueMap e) {
							}
						}else if(dataMode == 11){
							// Online, the server supplies each neighbour's yaw directly, and the
							// same relative-yaw wrap is applied. Whether this branch or the
							// offline one runs, and even when the offline lookup throws,
							// handArrowGet is still signalled at the end of the worker.
							List<Online_NearInfo> nearStation =  Util_WebConnection.getNearImageByID(currentStation.getImageName(),webSite);
							if(nearStation != null){
								List<Double> yawlist = new ArrayList<Double>();
								List<Double> yawToNorths = new ArrayList<Double>();
								List<String> lstStation = new ArrayList<String>();
								for(int i=0;i<nearStation.size();i++){
									Online_NearInfo nearInfo = nearStation.get(i);
									double relationYaw = nearInfo.getYaw();
									double yawToNorth = relationYaw;
									yawToNorths.add(yawToNorth);
									relationYaw = relationYaw - currentStation.getYaw();
									if(relationYaw < 0){
										relationYaw+=360;
									}
									yawlist.add(relationYaw);

									//加站号
									String stationID = nearStation.get(i).getNearImageID();
									lstStation.add(stationID);
								}
								nearStation.size();
								if(mPSV != null){
									mPSV.setArrows(yawlist,yawToNorths,lstStation);
								}
							}
						}
						//箭头获取完成
						handArrowGet.sendEmptyMessage(0);
					}
				}).start();
			}

			//如果是根据立面跳转，则立即旋转一下
			if(byFacade == 1){
				// A jump made through locImgByXY asks the renderer to rotate. byFacade is then
				// always reset, so the following loads do not rotate.
				GL_Helper_StreetViewRenderer.cameraRotate = true;
			}
			byFacade = -1;

			if(stateListener != null){
				stateListener.TileComplete(currentStation);
			}
			if(mPSV != null){
				mPSV.refresh();//更新图点
			}
			
			// The view is marked idle before the queued station is replayed. The replay is posted
			// to the Handler instead of calling startPanorama directly, so it runs after this
			// callback returns and finds bIsPanoOprEnd already true.
			bIsPanoOprEnd = true;
			if(pendingStation != null){
				DB_ImageInfo nextStation = pendingStation;
				pendingStation = null;
				locImgByImageIDOnline.obtainMessage(0, nextStation).sendToTarget();
			}
		}

	}

	/**
	 * 设置偏航
	 * @param yaw
	 */
	public void setYaw(float yaw) {
		// Turns an absolute heading into one relative to the panorama: a request of 90 with
		// station yaw 30 sets the canvas to 60. currentStation must not be null.
		if(mPSV != null){			
			//得到实际上朝向。需要减去车站朝向
			float tempYaw = yaw - currentStation.getYaw();
			mPSV.setCurYaw( tempYaw);
			mPSV.refresh();
		}
	}

	/**
	 * 获取当前偏航
	 * @return
	 */
	public float getCurYaw() {
		// The inverse of setYaw: station yaw 30 plus canvas yaw 60 returns 90, with no wrapping
		// into 0–360.
		float curYaw = 0 ;
		if(mPSV == null){
			curYaw = 0;
		}else{
			//当前车站的yaw
			double tempYaw  = currentStation.getYaw()+mPSV.getCurYaw();
			curYaw = (float)tempYaw;
		}
		return curYaw ; 
	}

	public void onCreateComplete() {
		if(stateListener != null){
			stateListener.GLCreateComplete();
		}
	}

	/**
	 * Manual yaw reported by the canvas is relative, so the station yaw is added back before it
	 * reaches the listener.
	 */
	public void yawChanged(double yaw) {
		if(stateListener != null){
			//手动偏航,yaw变更需要加上车站的yaw
			double tempYaw = yaw+currentStation.getYaw();
			stateListener.yawChanged(tempYaw);
		}
	}

	/**
	 * The arrow flag is set and the arrows are cleared before the new station is located. Lookup
	 * exceptions are swallowed, and the listener is told about the click whether or not the lookup
	 * succeeds; online, the lookup has not even finished yet.
	 */
	public void clickArrow(String stationID) {
		if(mPSV != null){
			//告诉画布正在旋转
			mPSV.mIsClickArrow = true;
			//清除箭头
			mPSV.clearArrows();
			try {
				locImgByImgID(stationID);
			} catch (Exception_TrueMap e) {
			}
			if(panoclickListener != null){
				panoclickListener.clickArrow(stationID);
			}
		}
	}

	public void clickMarker(List<String> markerIDs) {
		if(panoclickListener != null){
			panoclickListener.clickMarker(markerIDs);
		}
	}
	
	public void clickShape(List<String> shapIDs) {
		if(panoclickListener != null){
			panoclickListener.clickShape(shapIDs);
		}
	}

	public void clickFacade(float x, float y, float z) {
		// Only offline mode reacts. A station must exist within 50 of the clicked point; the
		// nearest one within 100 is then compared with the current station. The same station only
		// rotates the camera toward the point. A different one starts the transition and, only
		// when a click listener is set, calls locImgByXY with 60. disYaw is computed afterwards
		// from the station that call loaded. The pano click flag is reset in every mode.
		if(mPSV != null){	
			//如果为离线模式
			if(dataMode == 22){
				//如果50米内有车站，则判断获取车站的名称，如果不为当前车站，进行跳转
				if(Util_SQLite_CURD.hasInfoByXY(x,y,50)){
					try {
						if(Util_SQLite_CURD.getImageInfoByXY(x,y,100).getImageName().equals(currentStation.getImageName())){
							GL_Helper_StreetViewRenderer.cameraRotate = true;
							GL_Helper_StreetViewRenderer.disYaw = Util_PointCalculate.getDisYaw(currentStation.getYaw(), Util_PointCalculate.getYawByXY(currentStation.getX(),currentStation.getY(),x,y));
							if(mPSV != null){
								mPSV.setRenderMode();
							}
						}else{
							if(mPSV != null){
								//添加过度效果
								mPSV.animReady(true);
								mPSV.setRenderMode();
							}
							
							if(panoclickListener != null){
								try {
									locImgByXY(x,y,60);	
								} catch (Exception_TrueMap e) {
								}
								//旋转后
								GL_Helper_StreetViewRenderer.disYaw = Util_PointCalculate.getDisYaw(currentStation.getYaw(),Util_PointCalculate.getYawByXY(currentStation.getX(),currentStation.getY(),x,y));
							}
						}
					} catch (Exception_TrueMap e) {
					}
				}else{
					if(mContext != null){
						Toast.makeText(mContext, "获取面片信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
				
			//点击完成后，点击置false
			GL_Helper_SurfaceView.setPanoClick();
		}
	}
	/**
	 * Converts the canvas click into world coordinates around the current station before
	 * forwarding it.
	 */
	public void panoHolding(float clickX, float clickY, float clickZ) {
		if(panoclickListener != null){
			//坐标转换
			Str_PLVertex vertex = getPLVertexByCoord(clickX, clickY, clickZ);
			float trueX = vertex.x;
			float trueY = vertex.y;
			float trueZ = vertex.z;
			panoclickListener.panoHolding(trueX,trueY,trueZ);
		}
	}
	/**
	 * 通过具体坐标获取3D点坐标
	 * @param clickX
	 * @param clickY
	 * @param clickZ
	 * @return
	 */
	private Str_PLVertex getPLVertexByCoord(float clickX, float clickY,
			float clickZ) {
		// The click is scaled by cubeDisatnce (500). X uses the sine and Z the negated cosine of
		// the station yaw, and Y is offset from 0.5. With clickX 1 and yaw 90 the X offset is 500;
		// with clickY 0.7 the Y offset is 100.
		float yaw = currentStation.getYaw();
		// Math.sin and Math.cos take radians, so the station yaw is converted from degrees first.
		float distanceX = cubeDisatnce*clickX*(float) Math.sin(Math.toRadians(yaw));
		float distanceY = (float) (clickY-0.5)*cubeDisatnce;
		float distanceZ = cubeDisatnce*(clickZ*-1)*(float) Math.cos(Math.toRadians(yaw));
		float trueX = (float)currentStation.getX()+distanceX;
		float trueY = (float)currentStation.getY()+distanceY;
		float trueZ = (float)currentStation.getZ()+distanceZ;
		Str_PLVertex vertex = new Str_PLVertex(trueX, trueY, trueZ);
		return vertex;
	}
	
	/**
	 * Converts coordinates in the same way as panoHolding, but reports an ordinary tap.
	 */
	public void panoClick(float clickX, float clickY, float clickZ) {
		if(panoclickListener != null){
			Str_PLVertex vertex = getPLVertexByCoord(clickX, clickY, clickZ);
			float trueX = vertex.x;
			float trueY = vertex.y;
			float trueZ = vertex.z;
			panoclickListener.panoClick(trueX,trueY,trueZ);
		}
	}
	public void doubleClick() {
		if(panoclickListener != null){
			panoclickListener.panoDoubleClick();
		}
	}

	/**
	 * Automatic yaw changes are also relative, so the station yaw is added back just as in
	 * yawChanged.
	 */
	public void yawAutoChange(double yaw) {
		if(stateListener != null){
			//自动偏航,yaw变更需要加上车站的yaw
			double tempYaw = yaw+currentStation.getYaw();
			stateListener.yawAutoChange(tempYaw);
		}

	}

	public void clearMarkers() {
		if(mPSV != null){
			mPSV.clearMarkers();
		}
	}
	public void clearFacades() {
		if(mPSV != null){
			mPSV.clearFacades();
		}
	}
	public void clearShapes() {
		if(mPSV != null){
			mPSV.clearShapes();
		}
	}

	/**
	 * Static, so it returns the server address last set by any instance's myStreetViewInit.
	 */
	public static String getWebSite(){
		return webSite;
	}
	/**
	 * Passes each tile's id and raw bytes on to the data listener, if one is set.
	 */
	public void getTileData(final String tileID, final byte[] data) {
		if(listener_DataGet != null){
			listener_DataGet.tileDataGet(tileID, data);
		}
	}


}
