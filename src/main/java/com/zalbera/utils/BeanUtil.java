/*
 * Turns a map of topic-category ids to names into a TypeId list in the map's iteration order; a
 * null map gives an empty, modifiable list.
 */
package com.zalbera.utils;

import com.zalbera.module.forum.bean.TypeId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据转换
 */
public class BeanUtil {

	/**
	 * 主题分类: key为id, value为名称
	 */
	public static List<TypeId> mapToTypeIds(Map<String, String> map) {
		List<TypeId> list = new ArrayList<>();
		if (map == null) {
			return list;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			list.add(new TypeId(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
