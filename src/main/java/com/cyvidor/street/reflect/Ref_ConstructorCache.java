/*
 * Singleton that builds objects through each class's public no-argument constructor, caching that
 * constructor by class name. create returns null when there is no such constructor or when the
 * constructor throws. A class whose lookup fails is never cached, so it is looked up again on
 * every call.
 */
package com.cyvidor.street.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Ref_ConstructorCache{
	
	private static Ref_ConstructorCache instance = new Ref_ConstructorCache();
	
	private Ref_ConstructorCache(){}
	private Map<String, Constructor<?>> cache = new ConcurrentHashMap<String, Constructor<?>>();
	
	public static Ref_ConstructorCache getInstance(){
		return instance;
	}
	@SuppressWarnings("unchecked")
	private <T> Constructor<T> get(Class<T> clazz) {
		Constructor<T> cons = null;
		String name = clazz.getName();
		// Keyed by the class name, so two classes with the same name share one cache entry.
		if(this.cache.containsKey(name)){
			cons = (Constructor<T>) this.cache.get(name);
		}else{
			Class<?>[] types = null;
			try {
				// A null parameter-type array selects the no-argument constructor; getConstructor
				// finds only public ones.
				cons = clazz.getConstructor(types);
			} catch (NoSuchMethodException | SecurityException e) {}
			// ConcurrentHashMap不接受null值
			if (cons != null) {
				this.cache.put(name, cons);
			}
		}
		return cons;
		
	}

	public <T> T create(Class<T> clazz){
		T obj = null;
		Constructor<T> cons = this.get(clazz);
		if (cons == null) {
			return obj;
		}
		
		Object[] args = null;
		try {
			obj = cons.newInstance(args);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {}
		return obj;
	}
}
