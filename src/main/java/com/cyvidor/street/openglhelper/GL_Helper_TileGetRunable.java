/*
 * Loads one batch of panorama tiles on a pool thread and posts each loaded bitmap to the handler
 * as a TileGetStartSuccess message. The message carries a PositionData holding the bitmap and its
 * Position. The source depends on SV_StreetView.dataMode: 22 reads offline data, 11 tries the
 * local cache first and then fetches online and stores the bytes. A tile that yields no bitmap is
 * skipped without a message. After the batch, type 1 also sends TileGetStartEnd, and that end
 * message is sent even when dataMode matches neither value.
 */
package com.cyvidor.street.openglhelper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.cyvidor.street.listener.Listener_TileDataGet_Inner;
import com.cyvidor.street.streetview.SV_StreetView;
import com.cyvidor.street.tools.Util_BitmapCache_DataBase;
import com.cyvidor.street.tools.Util_ImageDeal;
import com.cyvidor.street.tools.Util_TileParamCalculate.Position;
import com.cyvidor.street.tools.Util_TileParamCalculate.PositionData;
import com.cyvidor.street.tools.Util_WebConnection;

import java.util.ArrayList;
import java.util.List;

public class GL_Helper_TileGetRunable implements Runnable{
	private String mTileInfo;
	private Handler handlerTileGet;
	private List<Position> mLstPos = new ArrayList<Position>();
	private  int type;
	// 数据获取监听器
	private Listener_TileDataGet_Inner listener_TileGetData = null;
	private static int TileGetStartSuccess = 0;
	private static int TileGetStartEnd = 2;
	/**
	 * Shared by all workers; once one cache insert throws, caching stays off for every later tile
	 * in the process.
	 */
	private static boolean canSave = true;
	public void setDataListener(Listener_TileDataGet_Inner listener){
		this.listener_TileGetData = listener;
	}
	public void setTileInfo(String mTileInfo){
		this.mTileInfo = mTileInfo;
	}
	public void setHandlerTileGet(Handler handler){
		this.handlerTileGet = handler;
	}
	public void setPositionLst(List<Position> mLstPos,int type){
		this.type = type;
		// Copies the caller's list, so the caller may clear its own list right after this call.
		this.mLstPos.addAll(mLstPos);
	}
	@Override
	public void run() {
		try {
			// Each batch starts with a 100 ms pause; an interruption only shortens the pause.
			Thread.sleep(100);
		} catch (InterruptedException e1) {
		}
		if(SV_StreetView.dataMode==22){
			// 从离线数据读取瓦片
			for (int i = 0; i < this.mLstPos.size(); i++) {
				int row = this.mLstPos.get(i).getRow();	
				int col = this.mLstPos.get(i).getCol();
				int dir = this.mLstPos.get(i).getDir();
				int level = mLstPos.get(i).getLev();
				Bitmap bmpZero = null;
				try {
					// Any exception is swallowed and leaves bmpZero null, so that tile produces no
					// message.
					bmpZero = Util_ImageDeal.getTileImgOffLine(this.mTileInfo, row, col,level,dir);
				} catch (Exception e) {
				}
				if (bmpZero != null) {
					Message mgsStart = Message.obtain();
					PositionData tileData = new PositionData();
					// The argument order is row, col, dir, level; for example, row 2, col 3, dir
					// 0, level 1 is sent as Position(2, 3, 0, 1).
					Position position = new Position(row, col, dir, level);
					tileData.setBitmap(bmpZero);
					tileData.setPosition(position);
					mgsStart.what = TileGetStartSuccess;
					mgsStart.obj = tileData;
					handlerTileGet.sendMessage(mgsStart);
				}			
			}
			
		}else if(SV_StreetView.dataMode==11){
			// 先查本地缓存，没有则在线获取并写入缓存
			for (int i = 0; i < this.mLstPos.size(); i++) {
				int row = this.mLstPos.get(i).getRow();	
				int col = this.mLstPos.get(i).getCol();
				int dir = this.mLstPos.get(i).getDir();
				int level = mLstPos.get(i).getLev();
				Bitmap bit=null;
				// The cache key is built with the fixed value 1 and the tile's level, so each
				// level of a position maps to its own name.
				bit=Util_BitmapCache_DataBase.getDataByTileName(Util_WebConnection.getAllTileName(this.mTileInfo, 1, dir, level, row, col,false));
				if (bit==null) {
					bit=Util_WebConnection.getTileImageByIDOnline(this.mTileInfo, 1, dir, level, row, col,false,SV_StreetView.getWebSite());
					// Storing needs a non-null image ID because that String object is also the
					// lock for the write below.
					if (canSave && this.mTileInfo != null) {
						// Serializes cache writes among workers that hold the same String
						// instance.
						synchronized (this.mTileInfo) {
							String strTileName = Util_WebConnection.getAllTileName(
									this.mTileInfo, 1, dir, level, row, col,false);
							// The bytes are fetched with the same parameters as the bitmap,
							// because the cache stores raw bytes rather than the decoded image.
							byte[] buff = Util_WebConnection.getTileBytesByID(this.mTileInfo, 1,
									dir, level, row, col,false,SV_StreetView.getWebSite());
							try {
								Util_BitmapCache_DataBase.insertData(strTileName, buff);
							} catch (Exception e) {
								canSave = false;
							}
						}
					}
				}
				if (bit != null) {
					Message mgsStart = Message.obtain();
					PositionData tileData = new PositionData();
					Position position = new Position(row, col, dir, level);
					tileData.setBitmap(bit);
					tileData.setPosition(position);
					mgsStart.what = TileGetStartSuccess;
					mgsStart.obj = tileData;
					handlerTileGet.sendMessage(mgsStart);
				}
		}
		
		}
		// Only batches submitted with type 1 send the end message; other types send only per-tile
		// messages.
		if (type == 1) {
			Message mgsEnd = Message.obtain();
			mgsEnd.what = TileGetStartEnd;
			handlerTileGet.sendMessage(mgsEnd);
		}
		// Clears the copied batch once it is handled; the queue in GL_Helper_TileGetAllRunable is
		// separate.
		mLstPos.clear();
		
	}
	
}
