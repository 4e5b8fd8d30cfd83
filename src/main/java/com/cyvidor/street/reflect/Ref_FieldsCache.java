package com.cyvidor.street.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches, per class, the fields a database row can fill: the declared instance fields, made
 * accessible. Static and compiler-made fields are left out.
 */
public class Ref_FieldsCache {

	private static Ref_FieldsCache instance = new Ref_FieldsCache();

	private Ref_FieldsCache() {}
	private Map<String, Field[]> cache = new ConcurrentHashMap<String, Field[]>();

	public static Ref_FieldsCache getInstance() {
		return instance;
	}

	public Field[] get(Class<?> clazz) {
		// Keyed by class name, so two classes of the same name from different class loaders share
		// one entry.
		Field[] fields = this.cache.get(clazz.getName());
		// Two threads can both miss and build the array. The last put stays, and both arrays hold
		// the same fields.
		if (fields == null) {
			List<Field> list = new ArrayList<Field>();
			// getDeclaredFields gives only this class's own fields, so inherited fields are never
			// filled.
			for (Field field : clazz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				list.add(field);
			}
			fields = list.toArray(new Field[list.size()]);
			this.cache.put(clazz.getName(), fields);
		}
		return fields;
	}
}
