package com.cyvidor.street.tools;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.cyvidor.street.model.PL_Image;
import com.cyvidor.street.model.PL_Math;
import com.cyvidor.street.structs.Str_CGSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Util_PointCalculate {
	/**
	 * 根据x1，y1点和x2，y2点的经纬高决定在x1,y1时候的方位角
	 * @param x1 x1点经度
	 * @param y1 y1点纬度
	 * @param x2 x2点经度
	 * @param y2 y2点纬度
	 * @return 当前位置的航向角
	 */
	public static double getYawByPoints(double x1, double y1,
			double x2, double y2){
		double dRet = 0; //方位角
		
		double kx = x2-x1;
		double ky = y2-y1;
		// A coordinate difference below 1e-5 counts as no movement on that axis.
		double min = 0.00001; //判断车旗不动的经纬度偏移量
		
		// The yaw is clockwise from +y: +y gives 0 and +x gives 90. When both differences are
		// under min, the result is 180.
		if(Math.abs(kx)<min){ //车旗在同一经线第，就是同经度
			if(ky>min){
				dRet = 0;
			}
			else if(ky<min){
				dRet = 180;
			}
		}else if(Math.abs(ky)<min){ //车旗在同一纬线了，就是同纬度
			if(kx>min){
				dRet = 90;
			}else if(kx<min){
				dRet = 270;
			}			
		}else{
			// atan(kx/ky) measures the angle from the y axis. The quadrant offsets turn it into
			// 0..360. For example, (1,1) gives 45, (1,-1) gives -45+180 = 135, (-1,-1) gives 225,
			// and (-1,1) gives -45+360 = 315.
			double K = kx/ky;
			if(kx >min&&ky>min){ //第一象限
				dRet = Math.atan(K)*180/Math.PI;//角度化
			}else if(kx >min&&ky<min){ //第二象限				
				dRet = Math.atan(K)*180/Math.PI;//角度化
				dRet = dRet + 180;
			}else if(kx <min&&ky<min){ //第三象限
				dRet = Math.atan(K)*180/Math.PI;//角度化
				dRet = dRet + 180;
			}else{ //第四象限				
				dRet = Math.atan(K)*180/Math.PI;//角度化
				dRet = dRet + 360;
			}
		}
		return dRet;
	}
	/**
	 * 根据x1,y1,h1和x2,y2,h2决定x1,y1高度h1对应的x2,y2高度h2的pitch角
	 *
	 * @param x1 x1点经度
	 * @param y1 y1点纬度
	 * @param x2 x2点经度
	 * @param y2 y2点纬度
	 * @param h1 x1系统高度
	 * @param h2 x2系统高度
	 * @return double pitch角
	 */
	public static double getPicthByPoints(double x1, double y1,
			double x2, double y2,double h1,double h2){
		// When the two points coincide, dis is 0 and the result is NaN. Otherwise it lies in [-90,
		// 90] degrees.
		double dis = getDistanceByPoints(x1,y1,h1,x2,y2,h2);
		
		double dh = h2-h1;		
		double dRet = Math.asin(dh/dis); //pitch弧度
		
		return Math.toDegrees(dRet);
	}
	/**
	 * 根据两个点的经纬度、高度地三角公式求出其距离
	 * @param x1 x1点经度
	 * @param y1 y1点纬度
	 * @param h1 x1系统高度
	 * @param x2 x2点经度
	 * @param y2 y2点纬度
	 * @param h2 x2系统高度
	 * @return 两点直线距离
	 */
	public static double getDistanceByPoints(double x1, double y1,double h1,
			double x2, double y2,double h2){
		double dx = x2-x1;
		double dy = y2-y1;
		double dh = h2-h1;
		
		// Straight Euclidean distance on the raw inputs. The coordinates and heights are not
		// converted to common units.
		double dRet = Math.sqrt(dx*dx+dy*dy+dh*dh);
		
		return dRet;
	}
	
	
	/**
	 * 此函数完成根据float数组生成相应的FloatBuffer
	 * @param arr
	 * @return
	 */
	public static FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}
	/**
	 * 添加纹理位图的方法
	 * @param gl
	 * @param bmp
	 * @return
	 */
	public static int[] textureWithBmp(GL10 gl,Bitmap bmp){
		// When the bitmap is null or recycled, {0} is returned. glGenTextures never hands out name
		// 0, so callers can test for it.
		int[] textureId = new int[1];
		
		if(bmp==null||bmp.isRecycled()){
			return textureId;
		}
		
		PL_Image pl_Img = PL_Image.imageWithCGImage(bmp);
		int degrees = 0;
		boolean isResizableImage = false;
		int width = pl_Img.getWidth();
		int height = pl_Img.getHeight();
		int scaleWidth = width;
		int scaleHeight = height;
		
		// A side that is not a power of two is scaled to 512 to suit GLES 1.x textures. For
		// example, 300x256 becomes 512x256.
		if(!PL_Math.isPowerOfTwo(width)){
			isResizableImage = true;
			scaleWidth = 512;
		}
		

		if(!PL_Math.isPowerOfTwo(height)){
			isResizableImage = true;
			scaleHeight = 512;
		}
		
		if(isResizableImage){
			pl_Img.scale(Str_CGSize.CGSizeMake(scaleWidth, scaleHeight));
		}
		
		if(degrees != 0){
			pl_Img.rotate(degrees);
		}
		
		Bitmap bitmap = pl_Img.getBitmap();
		
		gl.glGenTextures(1, textureId, 0);    							//创建纹理
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);     		//绑定当前纹理
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);   //设置纹理被缩小时的滤波方式   GL_LINEAR指定所用的线形滤波。
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);	//设置当纹理放大时的过滤方式，GL_TEXTURE_MAG_FILTER是纹理放大的时候，GL_LINEAR表示线性过滤。
        //设置纹理被映射时的环绕方式
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // This needs a current GL context on the calling thread.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D,0,bitmap, 0);                 //加载纹理到OpenGL
        // texImage2D has already copied the pixels into GL, so the Bitmap from pl_Img is recycled
        // here and must not be drawn again.
        bitmap.recycle();
        return textureId;
	}
	
	// x2分别是两个场景的世界坐标
		public static float getYawByXY(double x1, double z1, double x2, double z2) {
			
			double dDeltaX = x1 - x2;
			double dDeltaZ = z1 - z2;
			double dDeltaXAbs = Math.abs(dDeltaX);
			double dDeltaZAbs = Math.abs(dDeltaZ);

			// Replacing a zero dz with 0.01 avoids division by zero and makes the angle close to
			// 90. With dz exactly 0, the result is about 90 for negative dx and about 270 for
			// positive dx.
			if (dDeltaZAbs == 0) {
				dDeltaZAbs = 0.01;
			}
			// The angle is rounded to whole degrees. For example, dx=1 and dz=1 gives 45 + 180 =
			// 225, and dx=1, dz=-1 gives 315.
			float angle = (float) Math.round(Math.atan(dDeltaXAbs / dDeltaZAbs)
					* 180 / Math.PI);
			if (dDeltaX < 0 && dDeltaZ < 0) {   //第一象限
				// 角度不变

			} else if (dDeltaX >= 0 && dDeltaZ > 0) {  //第三象限
				angle += 180;

			} else if (dDeltaX > 0 && dDeltaZ <= 0) {  //第四象限
				angle = 360 - angle;

			} else if (dDeltaX < 0 && dDeltaZ > 0) {   //第二象限
				angle = 180 - angle;

			}
			return angle;
		}

		//当前指针方向与方位角差值计算
		public static float getDisYaw(float cangle,float pangle) {
			// The result is pangle - cangle wrapped into [-180, 180). For example, cangle 350 and
			// pangle 10 give 20, and 10 and 350 give -20. The inputs should lie in [0, 360).
			float disAngle = cangle - pangle;
			float angle = 0;
			if (disAngle >= 0 && disAngle <= 180) {
				angle = -1 * disAngle;
			} else if (disAngle <= -180) {
				angle = -1 * (disAngle + 360);
			} else if (disAngle > 180) {
				angle = 360 - disAngle;
			} else if (disAngle < 0 && disAngle > -180) {
				angle = -1 * disAngle;
			}
		
			return angle;
		}
}
