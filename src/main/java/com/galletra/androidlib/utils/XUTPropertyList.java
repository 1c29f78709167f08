package com.galletra.androidlib.utils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  A simple key/value content holder class for storing / exchanging data
 */
public class XUTPropertyList {

	/**
	 * Hashtable rejects null keys and values, so addProperty with a null key or object throws a
	 * NullPointerException. getProperty returns null for a missing key.
	 */
	private Hashtable<String, Object> mProperties = new Hashtable<String, Object>();
	
	/**
	 * Stores the object for a given key
	 * @param key 		String
	 * @param object 	Object
	 */
	public void addProperty(final String key, final Object object) {
		mProperties.put(key, object);
	}
	
	/**
	 * Removes an Object for a given key
	 * 
	 * @param key 		String
	 */
	public void removeProperty(final String key) {
		mProperties.remove(key);
	}
	
	/**
	 * Gets an Object for a given key
	 * 
	 * @param key 		String
	 * @return Object
	 */
	public Object getProperty(final String key) {
		return mProperties.get(key);
	}
	
	/**
	 * Not implemented; does nothing.
	 * @param filename 		String
	 */
	public void saveToFile(final String filename) {
	}
	
	/**
	 * Copies all references from this Property to the other
	 * @param other 		XUTPropertyList
	 */
	public void copyAllTo(final XUTPropertyList other) {
		// Only references are copied. Keys already present in other are overwritten, and keys
		// found only in other are kept.
		Enumeration<String> keys = mProperties.keys();
		while (keys.hasMoreElements()) {
			final String key = keys.nextElement();
			other.addProperty(key, mProperties.get(key));
		}
	}
}
