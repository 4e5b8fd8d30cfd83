/*
 * Converts an Android MotionEvent into one GL_Helper_UITouch per pointer, each tied to the given
 * context cast to Activity. It also checks whether touches belong to that activity and reads the
 * first touch's location. A context that is not an Activity makes the cast throw
 * ClassCastException.
 */
package com.cyvidor.street.openglhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.cyvidor.street.structs.Str_CGPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 安卓系统触摸事件管理（分发）类
 * 
 */
public class GL_Helper_TouchManage {

    /**
     * 根据当前触发的MotionEvent，返回包含每个触点属性的列表
     * 
     * @param motionEvent
     *            当前触屏事件对应的MotionEvent
     * @param tapCount
     *            触屏次数 
     * @param ctx 控件所在活动对应的context
     * @return 返回包含各触点的列表
     */
    public static List<GL_Helper_UITouch> getTouches(MotionEvent motionEvent, int tapCount, Context ctx) {
    	List<GL_Helper_UITouch> touches = new ArrayList<GL_Helper_UITouch>();
    	for (int i = 0; i < motionEvent.getPointerCount(); i++) {
    		// Coordinates are getX(i) and getY(i), which are relative to the view that received
    		// the event.
    		touches.add(new GL_Helper_UITouch((Activity)ctx, Str_CGPoint.CGPointMake(motionEvent.getX(i), motionEvent.getY(i)), tapCount));
		}
    	
        return touches;
    }
    
    public static List<GL_Helper_UITouch> getTouches(MotionEvent motionEvent, Context ctx) {
    	
    	// Uses a tap count of 1.
    	return GL_Helper_TouchManage.getTouches(motionEvent, 1, ctx);
    }
    
    public static boolean isTouchInView(List<GL_Helper_UITouch> touches, Context ctx) {
    	// An empty list yields true because the loop never runs.
    	boolean result = true;
    	for (GL_Helper_UITouch touch : touches) {
			// Compares by reference, so only the identical activity object counts as a match.
			if (touch.getView() != (Activity)ctx) {
				result = false;
				break;
			}
		}
    	return result;
    }
    
    public static Str_CGPoint getLocationOfFirstTouch(List<GL_Helper_UITouch> touches, Context ctx) {
    	// Throws IndexOutOfBoundsException when the list is empty.
    	GL_Helper_UITouch touch = touches.get(0);
    	
    	return touch.locationInView((Activity)ctx);
    }
}
