/*
 * Thin static pass-throughs to fastjson's JSON class, so malformed input surfaces as fastjson's
 * runtime exceptions thrown from these calls.
 */
package com.melsator.txapp.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON conversion on fastjson. Keys follow the getter/setter names, unknown keys are ignored and
 * serialize leaves out null fields.
 */
public class fastjson_helper {

	public static <T> T deserialize(String json, Class<T> clazz)
	{
		return JSON.parseObject(json, clazz);
	}

	/**
	 * Parses a JSON array into a list of clazz items.
	 */
	public static <T> List<T> deserializeList(String json, Class<T> clazz)
	{
		// Expects a top-level JSON array; TXFileUtil reads the promotion list through this.
		return JSON.parseArray(json, clazz);
	}

	public static String serialize(Object obj)
	{
		return JSON.toJSONString(obj);
	}
}
