/*
 * Maps SQLite cursor rows to objects by reflection. A cached constructor builds each instance, a
 * cached field array lists its fields, and a per-field decoder copies the current row's value into
 * the instance. The list methods step through the cursor, convert each row and then close the
 * cursor.
 */
package com.cyvidor.street.tools;

import android.database.Cursor;

import com.cyvidor.street.reflect.Ref_ConstructorCache;
import com.cyvidor.street.reflect.Ref_Decoder;
import com.cyvidor.street.reflect.Ref_DecoderFactory;
import com.cyvidor.street.reflect.Ref_FieldsCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用静态方法对T类对象进行反射操作， 获取数据库对象Cursor对象的所有列名，通过列名反射获取Field对对象进行值的赋值
 */
public class Util_Reflect {
	/**
	 * 对T类的成员依次赋值
	 * 
	 * @param clazz
	 * @param dbo
	 * @return
	 */
	public static <T> T fromDBObject(Class<T> clazz, Cursor dbo) {
		if (dbo == null)
			return null;
		T bean = Ref_ConstructorCache.getInstance().create(clazz);
		Field[] fies = Ref_FieldsCache.getInstance().get(clazz);
		for (Field field : fies) {
			Ref_Decoder decoder = Ref_DecoderFactory.create(field, dbo);
			if (decoder == null)
				continue;
			// A field skipped here keeps whatever value the constructor gave it.
			if (decoder.isNullField())
				continue;
			decoder.decode(bean);

		}
		return bean;
	}

	/**
	 * 返回对象List<T> 集合 dbc:数据库对象
	 */
	public static <T> List<T> toList(Class<T> clazz, Cursor dbc)
			{
		List<T> lst = new ArrayList<T>();
		if(dbc!=null){
		while (dbc.moveToNext()) {
			T bean = Util_Reflect.fromDBObject(clazz, dbc);
			lst.add(bean);
		}
		// The cursor is closed here, so callers must not use it after this returns.
		dbc.close();
		}
		return lst;
	}

	/**
	 * 查询返回pageSize个对象分布到list<T>
	 * @param clazz
	 * @param dbc游标
	 * @param pageSize 页容量，size
	 * @param pageNumber 页数 从0开始
	 * @return List<T>
	 */
	public static <T> List<T> toList(Class<T> clazz, Cursor dbc,
			int pageSize, int pageNumber) {
		// Positions the cursor at pageSize*pageNumber-1 so the first moveToNext lands on the
		// page's first row. For pageSize 10 and page 2 that is row 20; page 0 starts from -1,
		// before the first row. Reading stops after pageSize rows.
		List<T> lst = new ArrayList<T>();
		int index = 0;
		//定位位置：页数*页容量
		dbc.moveToPosition(pageSize*pageNumber-1);
		//从上边放好的指针位置开始，遍历之后的pagesize个对象数据
		while (dbc.moveToNext()) {
			T bean = Util_Reflect.fromDBObject(clazz, dbc);
			lst.add(bean);
			index++;
			if(index==pageSize){
				break;
			}
		}
		dbc.close();
		return lst;
	}
}
