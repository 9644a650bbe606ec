package com.lanveria.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON object's text from a map, as Lua reads it.
 */
public class JsonUtil {
	private final Map<String, ?> map;

	public JsonUtil(Map<String, ?> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		return new JSONObject(map).toString();
	}
}
