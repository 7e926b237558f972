/*
 * Supplies the fixed lists the UI shows: information categories, forum hot-post tabs, and forum
 * sections with their sub-boards. Category selections are stored in SharedPreferences as fastjson
 * text for lists of maps with "title" and "classId" keys. The get methods parse that text and fall
 * back when nothing usable is stored, and the save methods write it back. The selected list falls
 * back to eleven built-in categories, while the unselected list falls back to an empty list. Each
 * call returns newly built or newly parsed objects, so callers can modify the results.
 */
package com.zalbera.overall;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.module.forum.bean.Plate;
import com.zalbera.module.forum.bean.PlateChild;
import com.zalbera.utils.SharePreferencUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app的一些静态配置
 */
public class ConfigData {
	/**
	 * The selected-list get and save methods share this key, so changing it loses the previously
	 * stored selection.
	 */
	public static String INFORMATION_CLASSIFY_SELECT_DATA = "InformationClassifySelectData";// 资讯分类选中项存放到SharedPreferences中的KEY
	/**
	 * Key for the unselected list, kept separate from the selected one so each list is read and
	 * written on its own.
	 */
	public static String INFORMATION_CLASSIFY_UNSELECT_DATA = "InformationClassifyUnSelectData";// 资讯分类未选中项存放到SharedPreferences中的KEY
	/**
	 * Written in place of an empty serialization result. The get methods do not check for this
	 * value and pass it to the JSON parser like any other non-empty string.
	 */
	public static String INFORMATION_CLASSIFY_SAVE_FLAG = "zalbera";// 资讯分类序列化结果为空时存放到SharedPreferences中的替换值

	/**
	 * Returns the stored selection. Falls back to the built-in defaults when the stored text is
	 * empty or parses to null or an empty list.
	 */
	public static List<Map<String, String>> getInformationClassifySelectData(Context context) {
		List<Map<String, String>> classify;// 分类数据
		String strSelect = SharePreferencUtils.getString(context, INFORMATION_CLASSIFY_SELECT_DATA);
		// An empty stored string skips parsing and goes straight to the defaults.
		if (!strSelect.equals("")) {
			// 从本地拿
			List<Map<String, String>> list = JSON.parseObject(strSelect, new TypeReference<List<Map<String, String>>>() {
			});
			// A stored "[]" also falls through to the defaults, so this method never returns an
			// empty list.
			if (list != null && list.size() != 0) {
				classify = list;
				return classify;
			}
		}
		// 本地没有保存过分类，使用默认分类
		classify = new ArrayList<Map<String, String>>();
		// 最新
		Map<String, String> mapNew = new HashMap<String, String>();
		// Each default category is a two-key map: a display title and a classId kept as a string.
		mapNew.put("title", "最新");
		mapNew.put("classId", "1");
		// 视频
		Map<String, String> mapVideo = new HashMap<String, String>();
		mapVideo.put("title", "视频");
		mapVideo.put("classId", "121");
		// 业界
		Map<String, String> mapIndustry = new HashMap<String, String>();
		mapIndustry.put("title", "业界");
		mapIndustry.put("classId", "38");
		// 赛事
		Map<String, String> mapMatch = new HashMap<String, String>();
		mapMatch.put("title", "赛事");
		mapMatch.put("classId", "88");
		// 整车
		Map<String, String> mapWholeBicycle = new HashMap<String, String>();
		mapWholeBicycle.put("title", "整车");
		mapWholeBicycle.put("classId", "93");
		// 评测
		Map<String, String> mapTest = new HashMap<String, String>();
		mapTest.put("title", "评测");
		mapTest.put("classId", "64");
		// 旅行
		Map<String, String> mapTravel = new HashMap<String, String>();
		mapTravel.put("title", "旅行");
		mapTravel.put("classId", "134");
		// 骑闻
		Map<String, String> mapRidingNews = new HashMap<String, String>();
		mapRidingNews.put("title", "骑闻");
		mapRidingNews.put("classId", "85");
		// 装备
		Map<String, String> mapEquipment = new HashMap<String, String>();
		mapEquipment.put("title", "装备");
		mapEquipment.put("classId", "18");
		// 知识
		Map<String, String> mapKnowledge = new HashMap<String, String>();
		mapKnowledge.put("title", "知识");
		mapKnowledge.put("classId", "91");
		// 图库
		Map<String, String> mapGallery = new HashMap<String, String>();
		mapGallery.put("title", "图库");
		mapGallery.put("classId", "119");
		// 专题（不加入默认分类）
		Map<String, String> mapProject = new HashMap<String, String>();
		mapProject.put("title", "专题");
		// Built with classId 1000 but never added below, so it is not among the defaults.
		mapProject.put("classId", "1000");

		// The add order fixes the returned order: eleven entries from classId 1 first to 119 last.
		classify.add(mapNew);
		classify.add(mapVideo);
		classify.add(mapIndustry);
		classify.add(mapMatch);
		classify.add(mapWholeBicycle);
		classify.add(mapTest);
		classify.add(mapTravel);
		classify.add(mapRidingNews);
		classify.add(mapEquipment);
		classify.add(mapKnowledge);
		classify.add(mapGallery);
		return classify;

	}

	/**
	 * 保存选择的数据集合
	 */
	public static void saveInformationClassifySelectData(Context context, List<Map<String, String>> list) {
		// fastjson turns a null list into the text "null", which parses back to null, so the
		// getter then returns its fallback.
		String strData = JSON.toJSONString(list);
		if (strData.equals("")) {
			strData = INFORMATION_CLASSIFY_SAVE_FLAG;
		}
		// Overwrites any earlier selection stored under the same key.
		SharePreferencUtils.setString(context, INFORMATION_CLASSIFY_SELECT_DATA, strData);
	}

	/**
	 * 获取未选择的数据集合
	 */
	public static List<Map<String, String>> getInformationClassifyUnSelectData(Context context) {
		// Unlike the selected list, there are no built-in defaults here. Nothing stored, an empty
		// string, a null parse or an empty parse all give a new empty list.
		List<Map<String, String>> classify;
		String strUnSelect = SharePreferencUtils.getString(context, INFORMATION_CLASSIFY_UNSELECT_DATA);
		if (!strUnSelect.equals("")) {
			List<Map<String, String>> list = JSON.parseObject(strUnSelect, new TypeReference<List<Map<String, String>>>() {
			});
			classify = (list != null && list.size() != 0) ? list : new ArrayList<Map<String, String>>();
		} else {
			classify = new ArrayList<Map<String, String>>();
		}
		return classify;
	}

	/**
	 * 保存未选择的数据
	 */
	public static void saveInformationClassifyUnSelectData(Context context, List<Map<String, String>> list) {
		// Works like the selected-list save but under the unselected key. A category moved between
		// the two lists therefore needs both saves.
		String strData = JSON.toJSONString(list);
		if (strData.equals("")) {
			strData = INFORMATION_CLASSIFY_SAVE_FLAG;
		}
		SharePreferencUtils.setString(context, INFORMATION_CLASSIFY_UNSELECT_DATA, strData);
	}

	/**
	 * 首页的论坛精华帖
	 * @return
	 */
	public static List<Map<String, String>> getHotPostClassifyData(){
        // Five hot-post tabs, each mapping a title to a forum key string, built fresh on every
        // call.
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		Map<String, String> map1 = new HashMap<>();
		map1.put("title","综合");
		map1.put("forum","digest");
		Map<String, String> map2 = new HashMap<>();
		map2.put("title","旅行");
		map2.put("forum","travel");
		Map<String, String> map3 = new HashMap<>();
		map3.put("title","装备");
		map3.put("forum","equip");
		Map<String, String> map4 = new HashMap<>();
		map4.put("title","活动");
		map4.put("forum","activity");
		Map<String, String> map5 = new HashMap<>();
		map5.put("title","杂谈");
		map5.put("forum","talk");
		// The returned order is the order of these adds.
		dataList.add(map1);dataList.add(map2);dataList.add(map3);dataList.add(map4);dataList.add(map5);
		return dataList;
	}

	/**
	 * 论坛的板块数据
	 * @return
	 */
	public static List<Plate> getForumPlateData(){
		// Builds five top-level sections, each with a child list of name and id pairs. Nothing is
		// cached, so each call allocates the whole tree again.
		List<Plate> dataList = new ArrayList<>();
		Plate plate1 = new Plate("综合");
		PlateChild child1 = new PlateChild("有问必答","243");
		PlateChild child3 = new PlateChild("车友杂谈","66");
		PlateChild child4 = new PlateChild("车友交易","39");
		PlateChild child6 = new PlateChild("美骑易购","404");
		List<PlateChild> childList1 = new ArrayList<>();
		childList1.add(child1);childList1.add(child3);childList1.add(child4);childList1.add(child6);
		plate1.setChildList(childList1);

		Plate plate2 = new Plate("骑行天下");
		PlateChild child7 = new PlateChild("旅途故事","72");
		PlateChild child8 = new PlateChild("路线攻略","70");
		PlateChild child9 = new PlateChild("4+2骑行","284");
		PlateChild child10 = new PlateChild("骑行摄影","67");
		PlateChild child11 = new PlateChild("健康骑行","91");
		PlateChild child12 = new PlateChild("车友驿站","90");
		PlateChild child13 = new PlateChild("骑行视频","120");
		PlateChild child14 = new PlateChild("极限骑行","401");
		PlateChild child15 = new PlateChild("骑行安全","277");
		PlateChild child16 = new PlateChild("中老年车友","69");
		PlateChild child17 = new PlateChild("女子骑行","241");
		List<PlateChild> childList2 = new ArrayList<>();
		childList2.add(child7);childList2.add(child8);childList2.add(child9);childList2.add(child10);childList2.add(child11);
		childList2.add(child12);childList2.add(child13);childList2.add(child14);childList2.add(child15);childList2.add(child16);
		childList2.add(child17);
		plate2.setChildList(childList2);

		Plate plate3 = new Plate("骑行装备");
		PlateChild child18 = new PlateChild("山地车","255");
		PlateChild child19 = new PlateChild("公路车","256");
		PlateChild child20 = new PlateChild("折叠车","92");
		PlateChild child21 = new PlateChild("固齿车","257");
		PlateChild child22 = new PlateChild("HPV趟车","74");
		PlateChild child23 = new PlateChild("旅行车","258");
		PlateChild child24 = new PlateChild("品牌专区","381");
		PlateChild child25 = new PlateChild("装备综合","71");
		PlateChild child26 = new PlateChild("装备推荐","432");
		List<PlateChild> childList3 = new ArrayList<>();
		childList3.add(child18);childList3.add(child19);childList3.add(child20);childList3.add(child21);childList3.add(child22);
		childList3.add(child23);childList3.add(child24);childList3.add(child25);childList3.add(child26);
		plate3.setChildList(childList3);

		Plate plate4 = new Plate("赛事活动");
		PlateChild child27 = new PlateChild("骑行赛事","253");
		PlateChild child28 = new PlateChild("骑行活动","408");
		PlateChild child29 = new PlateChild("爱心公益","68");
		List<PlateChild> childList4 = new ArrayList<>();
		// child28 is added before child27, so id 408 comes before 253 in this section.
		childList4.add(child28);childList4.add(child27);childList4.add(child29);
		plate4.setChildList(childList4);

		Plate plate5 = new Plate("管理中心");
		PlateChild child30 = new PlateChild("论坛事务和用户申诉","54");
		List<PlateChild> childList5 = new ArrayList<>();
		childList5.add(child30);
		plate5.setChildList(childList5);

		// The returned section order follows these adds.
		dataList.add(plate1);dataList.add(plate2);dataList.add(plate3);dataList.add(plate4);dataList.add(plate5);
		return dataList;
	}

}
