/*
 * A map of request parameters whose values are all kept as strings.
 */
package com.zenlevio.common.utils;

import java.util.HashMap;

/**
 * Request parameters: any value is stored as its String form, null stays null.
 */
public class MLHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 2964137128437205617L;

	/**
	 * This overloads put rather than overriding it; for example, put("page", 2) stores "2".
	 */
	public String put(String key, Object value) {
		return super.put(key, value == null ? null : String.valueOf(value));
	}

}
