/*
 * Converts offline database marker and facade records into the render-side marker objects, and
 * holds the byte helpers that parse their point blobs. ConvertToMarkerInfo looks up an attribute
 * record by marker ID and uses its picture name to load a symbol bitmap from the classpath. Both
 * ConvertToMarkerShape overloads copy the normal vector and decode the same point blob. The blob
 * is a 4-byte little-endian count followed by 24 bytes per point, as three little-endian doubles.
 */
package com.cyvidor.street.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvidor.street.exception.Exception_TrueMap;
import com.cyvidor.street.model.PL_MarkerInfo;
import com.cyvidor.street.model.PL_MarkerShape;
import com.cyvidor.street.model.PL_MarkerVertex;
import com.cyvidor.street.offline_mapping.DB_BjattrInfo;
import com.cyvidor.street.offline_mapping.DB_FacadeInfo;
import com.cyvidor.street.offline_mapping.DB_MarkerInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *<br><br>类说明：离线数据矢量库与渲染矢量库转换工具类
 */
public class Util_PLConvert {
	/**
	 * 将离线库的mkInfo转换为markerinfo类
	 * @param markerInDb
	 * @return 渲染库PL_MarkerInfo
	 * @throws Exception_TrueMap
	 */
	public static PL_MarkerInfo ConvertToMarkerInfo(DB_MarkerInfo markerInDb) throws Exception_TrueMap{
		// This object is returned even when no attribute record exists; in that case it has no id,
		// bitmap or vertex set.
		PL_MarkerInfo oneMakerInfo = new PL_MarkerInfo();
		String markerID = markerInDb.getMarkerID();
		
		DB_BjattrInfo oneBJATTRINFO = Util_SQLite_CURD.getBjattinfoByMarkerID(markerID);
		if(oneBJATTRINFO != null){					
			Class<Util_PLConvert> c = Util_PLConvert.class;
			String picName = oneBJATTRINFO.getPSNAME();
			// The picture name from the attribute record picks a PNG under /symbol/ on the
			// classpath. If no bitmap is decoded from it, the fixed fallback symbol on the next
			// line is used.
			Bitmap markerBm = BitmapFactory.decodeStream(c.getResourceAsStream("/symbol/" + picName+".png"));
			if(markerBm == null){
				markerBm = BitmapFactory.decodeStream(c.getResourceAsStream("/symbol/报刊亭.png"));
			}
			
			oneMakerInfo.setId(markerID);
			oneMakerInfo.setBm(markerBm);
			PL_MarkerVertex oneMarkerVertex = new PL_MarkerVertex();
			oneMarkerVertex.setX(markerInDb.getCenterX());
			oneMarkerVertex.setY(markerInDb.getCenterY());
			oneMarkerVertex.setZ(markerInDb.getCenterZ());
			oneMakerInfo.setMarkerVertex(oneMarkerVertex);
		}
		return oneMakerInfo;
	}
	
	/**
	 * 将mk_point 和Facade_point 转换为marker矢量点集
	 * @param markerInDb
	 * @return 渲染库PL_MarkerShape
	 */
	public static PL_MarkerShape ConvertToMarkerShape(DB_MarkerInfo markerInDb){
		
		String markerID = markerInDb.getMarkerID();
		PL_MarkerShape oneMarkerShape = new PL_MarkerShape();		
			oneMarkerShape.setId(markerID);
			
			float normalX = markerInDb.getNormalX();
			float normalY = markerInDb.getNormalY();
			float normalZ = markerInDb.getNormalZ();
			oneMarkerShape.setNormalX(normalX);
			oneMarkerShape.setNormalY(normalY);
			oneMarkerShape.setNormalZ(normalZ);
			byte[] points = markerInDb.getPoints();
		
			// The first four bytes give the point count, so the blob must hold at least 4 + 24 *
			// count bytes or getValue reads past its end.
			int pointCount = byte2int(points);
			List<PL_MarkerVertex> vertexs = new ArrayList<PL_MarkerVertex>();
			for (int j = 0; j < pointCount; j++) {
				// Point j's x, y and z start 4 + 24j, 12 + 24j and 20 + 24j bytes in. For j=2 that
				// is 52, 60 and 68; each double is narrowed to float.
				int xOffset = j*24 + 4;
				int yOffset = j*24 + 4 + 8;				
				int zOffset = j*24 + 4 + 16;
			float onePointX = (float) getValue(points,xOffset);
			float onePointy = (float) getValue(points,yOffset);
			float onePointz = (float) getValue(points,zOffset);
			   PL_MarkerVertex onePLVertex = new PL_MarkerVertex(onePointX, onePointy, onePointz);
			   vertexs.add(onePLVertex);
		   }
		   oneMarkerShape.setPoints(vertexs);
		   
		return oneMarkerShape;
}
	public static PL_MarkerShape ConvertToMarkerShape(DB_FacadeInfo facadeInfoInDb){
		
		String facadeID = facadeInfoInDb.getFacadeID();
		PL_MarkerShape oneMarkerShape = new PL_MarkerShape();		
			oneMarkerShape.setId(facadeID);
			
			float normalX = facadeInfoInDb.getNormalX();
			float normalY = facadeInfoInDb.getNormalY();
			float normalZ = facadeInfoInDb.getNormalZ();
			oneMarkerShape.setNormalX(normalX);
			oneMarkerShape.setNormalY(normalY);
			oneMarkerShape.setNormalZ(normalZ);
			byte[] points = facadeInfoInDb.getPoints();
		
			// This uses the same blob layout as the marker overload: a 4-byte count, then x, y and
			// z as doubles for each point.
			int pointCount = byte2int(points);
			List<PL_MarkerVertex> vertexs = new ArrayList<PL_MarkerVertex>();
			for (int j = 0; j < pointCount; j++) {
				int xOffset = j*24 + 4;
				int yOffset = j*24 + 4 + 8;				
				int zOffset = j*24 + 4 + 16;
			float onePointX = (float) getValue(points,xOffset);
			float onePointy = (float) getValue(points,yOffset);
			float onePointz = (float) getValue(points,zOffset);
			   PL_MarkerVertex onePLVertex = new PL_MarkerVertex(onePointX, onePointy, onePointz);
			   vertexs.add(onePLVertex);
		   }
		   oneMarkerShape.setPoints(vertexs);
		   
		return oneMarkerShape;
}
	/**
	 * Reads the count from the first four bytes only, so byt must be at least 4 long.
	 */
	public static int getCount(byte[] byt){
		byte[] countByte = new byte[4];
		for(int  i = 0;i<4;i++){
			countByte[i] = byt[i];	
		}
		return byte2int(countByte);
	}
	/**
	 * Takes the 8 bytes starting at offset and reads them as a little-endian IEEE double, so
	 * offset + 8 must not exceed the array length.
	 */
	public static double getValue(byte[] byt,int offset){
		byte[] countByte = new byte[8];
		for(int i = 0;i<8;i++){
			countByte[i] = byt[i + offset];
		}
		return byte2double(countByte);
	}
	/**
	 * Little-endian: b[0] is the lowest byte, so {3,0,0,0} gives 3 and {0,1,0,0} gives 256.
	 * Masking with 0xff stops negative bytes from sign-extending.
	 */
	public static int byte2int(byte[] b) {
	    return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16
	            | (b[3] & 0xff) << 24;
	}
		private static double byte2double(byte[] b) {  
         long m = b[0] & 0xff;//最低位  
         // Each byte is masked after widening to long, because a negative byte would otherwise set
         // every higher bit.
         m |= ((long) b[1] << 8) & 0x000000000000ff00L;    
         m |= ((long) b[2] << 16) & 0x0000000000ff0000L;    
         m |= ((long) b[3] << 24) & 0x00000000ff000000L;    
         m |= ((long) b[4] << 32) & 0x000000ff00000000L;    
         m |= ((long) b[5] << 40) & 0x0000ff0000000000L;    
         m |= ((long) b[6] << 48) & 0x00ff000000000000L;    
         m |= ((long) b[7] << 56) & 0xff00000000000000L;//最高位    
         return Double.longBitsToDouble(m); //从指定的长整数参数返回 double 值    
	}	
	/**
	 * Writes the lowest byte first, the inverse of byte2int: 258 becomes {2,1,0,0}.
	 */
	public static byte[] int2byte(int number) {
	  int temp = number;
	  byte[] b = new byte[4];
	  for (int i = 0; i < b.length; i++) {
	    b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
	    temp = temp >> 8; // 向右移8位
	  }
	  return b;
	}	
	public static Buffer bufferUtil(float[] arr) {
	    // Uses four bytes per float in a direct, native-order buffer, the layout OpenGL pointer
	    // calls read. The position is reset to 0 so reading starts at the first float.
	    ByteBuffer qbb = ByteBuffer.allocateDirect(arr.length * 4);
	    qbb.order(ByteOrder.nativeOrder());
	    FloatBuffer mBuffer;                    //坐标数据转换用buffer
	    mBuffer = qbb.asFloatBuffer();
	    mBuffer.put(arr);
	    mBuffer.position(0);
	    return mBuffer;
	}
}
