/*
 * Touch-driven GLSurfaceView for a panorama. It owns a GL_Helper_StreetViewRenderer that draws
 * only on demand. Drags rotate the camera, pinches step the zoom, and flings start a glide that
 * the renderer animates. Taps are hit-tested against arrows, markers, shapes, facades and the
 * panorama, and the result goes to a Listener_ClickPano_Inner. After each view change it works out
 * the visible tiles and filters them through GL_Helper_TileCache. New tiles go to a
 * GL_Helper_TileGetAllRunable worker, which is woken through that class's static lock. The worker
 * reports back through handlerTileGet, and several renderer updates are posted with queueEvent to
 * run on the GL thread.
 */
package com.cyvidor.street.openglhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyvidor.street.listener.Listener_AutoYawChange_Inner;
import com.cyvidor.street.listener.Listener_ClickPano_Inner;
import com.cyvidor.street.listener.Listener_GLSurfaceView_Inner;
import com.cyvidor.street.listener.Listener_TileLoad_Inner;
import com.cyvidor.street.listener.Listener_YawChange_Inner;
import com.cyvidor.street.model.PL_Cube;
import com.cyvidor.street.model.PL_MarkerInfo;
import com.cyvidor.street.model.PL_MarkerShape;
import com.cyvidor.street.model.PL_MarkerVertex;
import com.cyvidor.street.structs.Str_CGPoint;
import com.cyvidor.street.structs.Str_PLVertex;
import com.cyvidor.street.tools.Util_TileParamCalculate;
import com.cyvidor.street.tools.Util_TileParamCalculate.Position;
import com.cyvidor.street.tools.Util_TileParamCalculate.PositionData;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL;

public class GL_Helper_SurfaceView extends GLSurfaceView implements GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetector.OnDoubleTapListener, View.OnLongClickListener,
        Listener_AutoYawChange_Inner {
    public static final int INITRENDER = 1;
    public static final int ONTOUCH = 0;
    private List<String> arrStationID;
    private Listener_ClickPano_Inner mClickListen;
    public Listener_TileLoad_Inner mClearTileHander;
    private Context mContext;
    /**
     * 保存初始触点两条触点的距离
     */
    private float mGap;
    GestureDetector mGestureDetector;
    protected boolean mIsValidForTouch;
    private GL_Helper_StreetViewRenderer mPLRender;
    /**
     * Static, so disabling clicks on one instance blocks input on every instance. onTouch, taps,
     * flings and long presses all check it. Arrow and facade hits clear it, and setPanoClick,
     * setArrows or setZeroLevTexture set it again.
     */
    private static boolean panoClickable = true;
    /**
     * 开始触点坐标
     */
    protected Str_CGPoint mStartPoint;

    /**
     * 结束触点坐标
     */
    protected Str_CGPoint mEndPoint;

    private Listener_YawChange_Inner mYawMane;
    /**
     * Tile requests use this level while the renderer's zNearRaw is below 0.3, and zoomLevel
     * otherwise (see calculatWatchTile).
     */
    private int level = 2;
    private int zoomLevel = 5;
    /**
     * Thread running mTileGetStartRun. While it is non-null, clearTile has a worker to end.
     */
    public Thread mTileGetStart;
    /**
     * When set, the next startTile creates no new thread and resets this flag, so only the lock
     * notify signals the runnable.
     */
    public boolean mIsClickArrow = false;
    public GL_Helper_TileGetAllRunable mTileGetStartRun;
    private String mTileFileInfo;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the view. Any message, whatever its what, clears tile textures on the GL thread, requests a
     * redraw and tells the tile listener that clearing is done. clearTile sends it 460 ms after
     * stopping the worker.
     */
    public Handler handlerTileClear = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            queueEvent(new Runnable() {
                public void run() {
                    mPLRender.clearTile();
                }
            });
            requestRender();
            if (mClearTileHander != null) {
                mClearTileHander.clearTileComplete();
            }
        }
    };
    public Handler handlerTileGet = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            synchronized (msg) {
                if (msg == null)
                    return;
                // A success message carries one tile's PositionData, which is uploaded on the GL
                // thread with the current level and zoomLevel. Failure is ignored. End clears the
                // renderer's isPlay flag and calls tileLoadComplete, so setOnClearTileListener
                // must be called before a load finishes.
                if (msg.what == GL_Helper_TileGetAllRunable.TileGetStartSuccess) {
                    final PositionData positionData = (PositionData) msg.obj;
                    try {
                        queueEvent(new Runnable() {
                            public void run() {
                                mPLRender.addTileBmp(positionData, level, zoomLevel);

                            }
                        });

                    } catch (Throwable t) {

                    } finally {
                        // The redraw is requested even if queueing the upload threw.
                        requestRender();
                    }
                } else if (msg.what == GL_Helper_TileGetAllRunable.TileGetStartFailure) {
                } else if (msg.what == GL_Helper_TileGetAllRunable.TileGetStartEnd) {
                    GL_Helper_StreetViewRenderer.isPlay = false;
                    mClearTileHander.tileLoadComplete();
                    refresh();
                }
            }
        }
    };
    public String tagt = "touchTest";
    /**
     * DRAG after the first finger goes down, ZOOM after a second finger lands, NONE after a
     * non-last finger lifts. Only DRAG and ZOOM react to move events.
     */
    private int mode = 0;// 初始状态
    private static final int ZOOM = 2;
    private static final int DRAG = 1;
    private static final int NONE = 0;
    public boolean isMultiPntCtl = false;
    public int multiPntCount = 0;

    public void setOnlistenerGLSurface(Listener_GLSurfaceView_Inner listen) {
        mPLRender.setOnlistenerGLSurface(listen);
    }

    public GL_Helper_SurfaceView(Context context) {
        super(context);
        mContext = context;
        initRender();
    }

    public GL_Helper_SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initRender();
    }

    public void initRender() {
        mGestureDetector = new GestureDetector(mContext, this);
        this.setOnTouchListener(this);

        // 初始化Renderer
        mPLRender = new GL_Helper_StreetViewRenderer(mContext);
        // Must come before setRenderMode, because GLSurfaceView creates its render thread in
        // setRenderer and setRenderMode talks to that thread. With RENDERMODE_WHEN_DIRTY, frames
        // are drawn only on requestRender, which is why state changes below end with one.
        setRenderer(mPLRender);
        // 设置为被动模式
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Each GL object handed to the renderer is wrapped in a GL_Helper_MatrixTracking.
        setGLWrapper(new GLWrapper() {
            public GL wrap(GL gl) {
                return new GL_Helper_MatrixTracking(gl);
            }
        });

        mPLRender.setOnlistenerAutoYawChange(this);
        arrStationID = new ArrayList<String>();
        mTileGetStartRun = new GL_Helper_TileGetAllRunable();
        // The worker posts its results to handlerTileGet.
        mTileGetStartRun.setHandlerTileGet(handlerTileGet);
        // This runs after mPLRender has been created, because setLevel forwards to it. It stores
        // both level and zoomLevel and passes them to the renderer.
        setLevel(level, zoomLevel);
    }

    public float getCurYaw() {
        return mPLRender.getCurYaw();
    }

    public void setCurYaw(float yaw) {
        mPLRender.setCurYaw(yaw);
    }

    public int getLevel() {
        return level;
    }

    /**
     * 设置全景图显示级别以及预加载级别
     * 
     * @param level
     *            全景图显示级别
     * @param zoomLevel
     *            全景图预加载级别
     */
    public void setLevel(int level, int zoomLevel) {
        this.level = level;
        this.zoomLevel = zoomLevel;
        mPLRender.setLevel(level, zoomLevel);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * 刷新当前画面
     */
    public void refresh() {
        requestRender();
    }

    /**
     * 设置进入全景图箭头
     * 
     * @param yawlist
     *            进入全景图的箭头角度
     * @param yawToNorths
     *            箭头对应全景图角度
     * @param lstStations
     *            箭头对应的站点编号
     */
    public void setArrows(final List<Double> yawlist, final List<Double> yawToNorths, List<String> lstStations) {
        // Station IDs are copied on the calling thread, so the index returned by isClickArrow maps
        // to arrStationID at that index. lstStations must not be null. The arrow angles are
        // applied later, on the GL thread.
        panoClickable = true;
        if (arrStationID != null) {
            arrStationID.clear();
            for (String lstStation : lstStations) {
                arrStationID.add(lstStation);
            }

        }
        queueEvent(new Runnable() {
            public void run() {
                mPLRender.setArrows(yawlist, yawToNorths);
                refresh();
            }
        });
    }

    public void setMarkers(final List<PL_MarkerInfo> makerInfos) {
        queueEvent(new Runnable() {
            public void run() {
                mPLRender.setMarkers(makerInfos);
            }
        });
        refresh();
    }

    public List<PL_MarkerInfo> getMarkers() {
        return mPLRender.getMarkers();
    }

    /**
     * Unlike setMarkers, the list is passed to the renderer on the calling thread, not through
     * queueEvent.
     */
    public void setShapes(List<PL_MarkerShape> shapes) {
        mPLRender.setShapes(shapes);
    }

    public void setFacades(List<PL_MarkerShape> facades) {
        mPLRender.setFacades(facades);
    }

    public void setOnClickArrowListener(Listener_ClickPano_Inner handle) {
        this.mClickListen = handle;
    }

    public void setOnClearTileListener(Listener_TileLoad_Inner handle) {
        this.mClearTileHander = handle;
    }

    public void setOnYawChangeListener(Listener_YawChange_Inner handle) {
        this.mYawMane = handle;
    }

    /**
     * Level-zero textures are uploaded on the GL thread. Clicks are re-enabled, and the zoom reset
     * also requests whatever tiles are visible in the reset view.
     */
    public void setZeroLevTexture(final Bitmap[] zeroLevTexture) {
        queueEvent(new Runnable() {

            @Override
            public void run() {
                mPLRender.setZeroLevTexture(zeroLevTexture);

            }
        });
        panoClickable = true;
        zoomResume();
        refresh();
    }

    public void clearArrows() {
        mPLRender.clearArrows();
        this.requestRender();
    }

    /**
     * A zoom changes the visible area, so visible tiles are recomputed with type 0 and any new
     * ones are sent to the worker.
     */
    public void zoomIn() {
        mPLRender.zoomIn();
        calcuGetNewTile(0);
        this.requestRender();
    }

    public void zoomOut() {
        mPLRender.zoomOut();
        calcuGetNewTile(0);
        this.requestRender();
    }

    public void zoomResume() {
        mPLRender.zoomResume();
        calcuGetNewTile(0);
        this.requestRender();
    }

    public boolean isMaxZoom() {
        return mPLRender.isMaxZoom();
    }

    public void zoomToLocation(float zoomScale) {
        mPLRender.zoomToLocation(zoomScale);
    }

    public float getCurZoomScale() {
        return mPLRender.getCurZoomScale();
    }

    /**
     * 停止Tile下载线程
     */
    public void clearTile() {
        // The worker is ended only if a thread was started. The runnable object is kept and reused
        // by startTile.
        if (mTileGetStart != null) {
            mTileGetStartRun.endThread();
            mTileGetStart = null;
        }

        mPLRender.clearArrows();
        mPLRender.clearMarkers();
        mPLRender.clearshapes();
        mPLRender.clearFacade();
        // Overlays above are cleared at once on the calling thread. Tile textures are cleared 460
        // ms later, by handlerTileClear.
        handlerTileClear.sendEmptyMessageDelayed(0, 460);

    }

    /**
     * 根据指定的全景图编号下载全景图Tile
     * 
     * @param imgID
     *            全景图编号
     */
    public void startTile(String imgID) {
        // A new panorama resets the shared cache and seeds it with the tiles visible now. Later
        // calcuGetNewTile calls then request only tiles outside this first set.
        GL_Helper_TileCache.clearCache();
        List<Position> getWatchTile = calculatWatchTile();
        GL_Helper_TileCache.addTileToCache(getWatchTile);

        mTileFileInfo = imgID;
        mTileGetStartRun.startThread();
        mTileGetStartRun.setTileInfo(mTileFileInfo);
        // This first batch is passed with type 1, while the view-change callers in this class pass
        // 0.
        mTileGetStartRun.setPositionLst(getWatchTile, 1);
        if (mTileGetStart != null) {
            mTileGetStart = null;
        }
        // A new thread is started unless mIsClickArrow is set; in that case the flag is reset and
        // only the notify below signals the runnable.
        if (!this.mIsClickArrow) {
            mTileGetStart = new Thread(mTileGetStartRun);
            mTileGetStart.start();
        } else {
            this.mIsClickArrow = false;
        }

        // Wakes one thread waiting on the worker's static lock. notify requires holding that
        // monitor, hence the synchronized block.
        synchronized (GL_Helper_TileGetAllRunable.lock) {
            GL_Helper_TileGetAllRunable.lock.notify();
        }
        requestRender();

    }

    /**
     * Gets the tiles that cover the renderer's look-at range. While zNearRaw is below 0.3 they are
     * taken at level, otherwise at zoomLevel; with the defaults that is 2 or 5.
     */
    private List<Position> calculatWatchTile() {
        float[] lookAtRange = mPLRender.getLookAtAngle();
        List<Position> getWatchTile;
        if (mPLRender.zNearRaw < 0.3) {
            getWatchTile = Util_TileParamCalculate.getWatchTile(lookAtRange, level);
        } else {
            getWatchTile = Util_TileParamCalculate.getWatchTile(lookAtRange, zoomLevel);
        }
        return getWatchTile;
    }

    /**
     * 根据当前camera位置自动计算要下载的TIle，如果是新Tile则直接获取
     * 
     */
    public void calcuGetNewTile(int type) {

        List<Position> getWatchTile = calculatWatchTile();

        // getValidTileIndex returns only tiles not yet cached and records them in the cache
        // itself. addTileToCache then appends them again and returns true exactly when the list is
        // non-empty. For example, a drag that reveals two new tiles gives a 2-element list and one
        // notify, while a drag within cached tiles gives an empty list and no work.
        List<Position> getValidWatchTile = GL_Helper_TileCache.getValidTileIndex(getWatchTile);
        boolean isFresh = GL_Helper_TileCache.addTileToCache(getValidWatchTile);
        if (getValidWatchTile.size() > 0 && isFresh) {
            mTileGetStartRun.setTileInfo(mTileFileInfo);
            mTileGetStartRun.setPositionLst(getValidWatchTile, type);

            synchronized (GL_Helper_TileGetAllRunable.lock) {
                GL_Helper_TileGetAllRunable.lock.notify();
            }
        }

    }

    /**
     * 一个或多个手指开始触屏事件
     * 
     * @param event
     *            触屏事件
     */
    public void touchesBegan(MotionEvent event) {

        // Converts the event to touches with GL_Helper_TouchManage and delegates to the list
        // overload.
        touchesBegan(GL_Helper_TouchManage.getTouches(event, mContext), event);
    }

    /**
     * 一个或多个手指开始移动屏幕事件
     * 
     * @param event
     *            触屏事件
     */
    public void touchesMoved(MotionEvent event) {

        touchesMoved(GL_Helper_TouchManage.getTouches(event, mContext), event);

    }

    /**
     * 一个或多个手指结束触屏，松手事件
     * 
     * @param event
     *            触屏事件
     */
    public void touchesEnded(MotionEvent event) {

        touchesEnded(GL_Helper_TouchManage.getTouches(event, mContext), event);

    }

    /**
     * 一个或多个手指开始触屏事件,触点集合
     * 
     * @param touches
     *            触点集合
     * @param event
     *            触屏事件
     */
    protected void touchesBegan(List<GL_Helper_UITouch> touches, MotionEvent event) {
        // Touches outside the view are ignored. mEndPoint starts as a copy of mStartPoint, so the
        // first move is measured from the press point.
        if (GL_Helper_TouchManage.isTouchInView(touches, mContext)) {
            mIsValidForTouch = true;
            mStartPoint = GL_Helper_TouchManage.getLocationOfFirstTouch(touches, mContext);
            mEndPoint = mStartPoint.cloneT();

        }

    }

    /**
     * 一个或多个手指开始移动屏幕事件,触点集合
     * 
     * @param touches
     *            触点集合
     * @param event
     *            触屏事件
     */
    protected void touchesMoved(List<GL_Helper_UITouch> touches, MotionEvent event) {

        if (GL_Helper_TouchManage.isTouchInView(touches, mContext)) {

            mEndPoint = GL_Helper_TouchManage.getLocationOfFirstTouch(touches, mContext);

            float sensitivity = 5;
            // The base gain of 5 is divided by the renderer's near ratio, so a larger ratio turns
            // the camera less per pixel. For example, a ratio of 2 gives a sensitivity of 2.5.
            sensitivity = sensitivity / mPLRender.getNearRatio();// 根据屏幕移动速度进行调节(屏幕像素移动距离*系数=场景实际移动距离，系数越大，渲染画面移动速度越快)
            mPLRender.currentCamera.rotateWith(mStartPoint, mEndPoint, sensitivity);

            // Moving the start point to the end point makes each move event rotate by the change
            // since the previous event, not since the press.
            mStartPoint = mEndPoint.cloneT();
            float curYaw = this.mPLRender.getCurYaw();
            // There is no null check here, so setOnYawChangeListener must be called before the
            // first drag.
            mYawMane.yawChanged(curYaw);
            calcuGetNewTile(0);
            this.requestRender();

        }

    }

    /**
     * 一个或多个手指结束触屏，松手事件,触点集合
     * 
     * @param touches
     *            触点集合
     * @param event
     *            触屏事件
     */
    protected void touchesEnded(List<GL_Helper_UITouch> touches, MotionEvent event) {

        if (GL_Helper_TouchManage.isTouchInView(touches, mContext)) {

        } else {

        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.invalidate();
    }

    /**
     * Euclidean distance between (x0,y0) and (x1,y1); for (0,0) and (3,4) it returns 5.
     */
    private float getGap(float x0, float x1, float y0, float y1) {
        return (float) Math.pow((Math.pow((x0 - x1), 2) + Math.pow((y0 - y1), 2)), 0.5);

    }

    /*
     * 双击回调
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (panoClickable && mClickListen != null) {
            mClickListen.doubleClick();
        }
        return false;
    }

    /*
     * 双击回调
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /*
     * 单击回调
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // All four hit tests run first, and the first match wins in the order arrow, marker,
        // shape, facade. Only a tap that hits none of them is turned into a panorama point.
        if (panoClickable) {
            float y = event.getY();
            float x = event.getX();
            int selCur = mPLRender.isClickArrow(x, y);

            List<String> lstShape = mPLRender.isClickMarker(x, y);

            List<String> lstShaped = mPLRender.isClickShape(x, y);

            List<PL_MarkerVertex> lstFacade = mPLRender.isClickFacade(x, y);

            // The arrow index must fall inside arrStationID. An arrow hit disables input, resets
            // the transition animation and switches to continuous rendering, then reports the
            // station ID.
            if (selCur >= 0 && selCur < arrStationID.size()) {
                panoClickable = false;
                animReady(true);
                setRenderMode();
                String selCurStation = arrStationID.get(selCur);
                if (mClickListen != null) {
                    mClickListen.clickArrow(selCurStation);

                }
            }
            /*
             * marker点击回调
             */
            else if (lstShape != null && lstShape.size() > 0) {// 点击marker
                if (mClickListen != null) {
                    mClickListen.clickMarker(lstShape);
                }

            }
            /*
             * shape点击回调
             */else if (lstShaped != null && lstShaped.size() > 0) {// 点击shape
                if (mClickListen != null) {
                    mClickListen.clickShape(lstShaped);
                }

            } else if (lstFacade != null && lstFacade.size() > 0) {// facade点击
                // Input is disabled only when a listener is set. The renderer's yaw is set to its
                // current value, and the first hit vertex's coordinates are reported.
                if (mClickListen != null) {
                    panoClickable = false;
                    PL_MarkerVertex onePLMarkerVertex = lstFacade.get(0);
                    mPLRender.setYaw(mPLRender.getCurYaw());
                    float normalX = onePLMarkerVertex.getX();
                    float normalY = onePLMarkerVertex.getY();
                    float normalZ = onePLMarkerVertex.getZ();
                    mClickListen.clickFacade(normalX, normalY, normalZ);
                }

            } else {
                // A null vertex means the tap mapped to no panorama point, so nothing is reported.
                Str_PLVertex vert = mPLRender.panoclick(x, y);
                if (vert != null && mClickListen != null) {
                    float clickX = vert.x;
                    float clickY = vert.y;
                    float clickZ = vert.z;
                    mClickListen.panoClick(clickX, clickY, clickZ);
                }

            }

        }

        return false;
    }

    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector returns this value for ACTION_DOWN and onTouch passes it on, so
        // returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (panoClickable) {
            float dis_x = e1.getX() - e2.getX();
            float dis_y = e1.getY() - e2.getY();
            // 快速滑动
            if (Math.abs(velocityX) > 500 || Math.abs(velocityY) > 500) {
                if (Math.abs(dis_y) > Math.abs(dis_x)) {
                    if (e2.getY() > e1.getY()) {
                        GL_Helper_StreetViewRenderer.direct = 0;
                        GL_Helper_StreetViewRenderer.speed = velocityY / 800;
                    } else {
                        GL_Helper_StreetViewRenderer.direct = 2;
                        GL_Helper_StreetViewRenderer.speed = -(velocityY / 800);
                    }
                } else {
                    if (e2.getX() > e1.getX()) {
                        GL_Helper_StreetViewRenderer.direct = 3;
                        GL_Helper_StreetViewRenderer.speed = velocityX / 800;
                    } else {
                        GL_Helper_StreetViewRenderer.direct = 1;
                        GL_Helper_StreetViewRenderer.speed = -(velocityX / 800);
                    }
                }
                // The value 1 is RENDERMODE_CONTINUOUSLY, so the renderer redraws every frame
                // while it runs the glide with aspeed 0.006. A later drag or closePlay returns to
                // on-demand rendering.
                setRenderMode(1);
                GL_Helper_StreetViewRenderer.aspeed = 0.006f;
                GL_Helper_StreetViewRenderer.cameraMove = true;
            } else {
                // Slower flings go back to on-demand rendering.
                setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
        return false;

    }

    @Override
    public void onLongPress(MotionEvent event) {
        // A long press reports the panorama point under the finger through panoHolding instead of
        // panoClick.
        if (panoClickable) {
            float y = event.getY();
            float x = event.getX();
            if (mClickListen != null) {
                Str_PLVertex vert = mPLRender.panoclick(x, y);
                if (vert != null) {
                    float clickX = vert.x;
                    float clickY = vert.y;
                    float clickZ = vert.z;
                    mClickListen.panoHolding(clickX, clickY, clickZ);
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Raw events reach the gesture detector even while clicks are disabled; its callbacks
        // check panoClickable themselves.
        if (panoClickable) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {// 多点触控时高位包含触点索引
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                touchesBegan(event);
                break;
            case MotionEvent.ACTION_UP:
                break;
            // The distance between the first two pointers becomes the pinch reference.
            case MotionEvent.ACTION_POINTER_DOWN:
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                float gap = getGap(x1, x2, y1, y2);
                mGap = gap;
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger while others remain stops zooming. Further moves are ignored
                // until a new ACTION_DOWN.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // A drag cancels any fling glide. Continuous rendering, the camera move and
                    // rotate flags and the speed are all reset before the rotation is applied.
                    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    GL_Helper_StreetViewRenderer.cameraMove = false;
                    GL_Helper_StreetViewRenderer.cameraRotate = false;
                    GL_Helper_StreetViewRenderer.speed = 0;
                    touchesMoved(event);
                } else if (mode == ZOOM) {
                    x1 = event.getX(0);
                    y1 = event.getY(0);
                    x2 = event.getX(1);
                    y2 = event.getY(1);
                    float dgap = getGap(x1, x2, y1, y2);
                    // Each move event takes at most one zoom step, whatever the size of the
                    // change. Spreading the fingers gives a ratio above 1 and calls zoomOut;
                    // pinching calls zoomIn. For example, mGap 200 and dgap 220 give 1.1, one
                    // zoomOut, and mGap becomes 220.
                    double newzoomScale = dgap / mGap;
                    if (newzoomScale > 1) {
                        zoomOut();
                    } else if (newzoomScale < 1) {
                        zoomIn();
                    }
                    mGap = dgap;
                }

            default:
                break;
            }

        }
        // 交给手势识别处理
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Only the render mode changes; the static fling flags keep their values.
     */
    public void closePlay() {
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void yawAutoChange(double yaw) {

        // Forwards the renderer's current yaw to mYawMane, then requests tiles newly in view and
        // redraws. mYawMane must already be set.
        float curYaw = this.mPLRender.getCurYaw();

        this.mYawMane.yawAutoChange(curYaw);
        calcuGetNewTile(0);
        this.requestRender();
    }

    public void clearMarkers() {
        if (mPLRender != null)
            mPLRender.clearMarkers();
    }

    public void clearFacades() {
        if (mPLRender != null)
            mPLRender.clearFacade();
    }

    public void clearShapes() {
        if (mPLRender != null)
            mPLRender.clearshapes();
    }

    /*
     * 重置并启动切换动画状态
     */
    public void animReady(boolean animReady) {
        // Resets the static transition counters in the renderer and PL_Cube and sets isPlay.
        // handlerTileGet clears isPlay on TileGetStartEnd. Passing false does nothing.
        if (animReady) {
            GL_Helper_StreetViewRenderer.i = 0;
            PL_Cube.dis = 0;
            PL_Cube.acc = 0f;
            GL_Helper_StreetViewRenderer.isPlay = true;
        }
    }

    /**
     * This no-argument overload switches to continuous rendering; an arrow hit calls it to start
     * the transition.
     */
    public void setRenderMode() {
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * 开启点击功能
     */
    public static void setPanoClick() {
        panoClickable = true;
    }

}
