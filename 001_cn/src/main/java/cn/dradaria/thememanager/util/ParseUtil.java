/*
 * Converts server JSON responses and local database cursors into the app's model objects: themes,
 * fonts, wallpapers, ringtones, AOD and dial resources, cards, banners, splash screens, coupons,
 * comments and account data. Response-level methods first check the top-level code field and throw
 * the exception that ThemeException.exception builds when it is non-zero. On success they pass the
 * data array or object to an array parser, which calls a per-item parser for each element. Item
 * parsers nest: a card, banner or splash can hold subjects, categories, links, ads, lotteries or
 * resource details. Most parsers receive a ResWhereBean that is passed down and attached to the
 * objects they build, and initResInfoBean or initResSetInfoBean is called after those beans are
 * set. Cursor parsers walk rows with moveToNext and match columns by name, so column order does
 * not matter; every method is static and the only field is the log tag.
 */
package cn.dradaria.thememanager.util;

import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.AodDetailParser;
import cn.dradaria.thememanager.model.data.AuthInfoBean;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.model.data.ContentCollection;
import cn.dradaria.thememanager.model.data.CouponInfo;
import cn.dradaria.thememanager.model.data.Designer;
import cn.dradaria.thememanager.model.data.DeveloperInfo;
import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.DialRecordBean;
import cn.dradaria.thememanager.model.data.FavoriteModel;
import cn.dradaria.thememanager.model.data.IdentityConfig;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.ProductInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.GenerationInfo;
import cn.dradaria.thememanager.model.data.HotIssue;
import cn.dradaria.thememanager.model.data.HotWordBean;
import cn.dradaria.thememanager.model.data.IdentityLevelConfig;
import cn.dradaria.thememanager.model.data.IdentityResult;
import cn.dradaria.thememanager.model.data.ImageInfo;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResDataPair;
import cn.dradaria.thememanager.model.data.RankTypeInfo;
import cn.dradaria.thememanager.model.data.ResDetailInfoBean;
import cn.dradaria.thememanager.model.data.ResInfoBean;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResVersionInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResourceBean;
import cn.dradaria.thememanager.model.data.ResInfoHolder;
import cn.dradaria.thememanager.model.data.ResourceEntry;
import cn.dradaria.thememanager.model.data.RingItemHolder;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.model.data.SplashCollection;
import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.model.data.SubjectItem;
import cn.dradaria.thememanager.model.data.SubjectCard;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.model.data.TagInfo;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.AdItemType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.BannerSlot;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.CardType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceLinkType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeVersion;
import cn.dradaria.thememanager.model.data.ThemeModuleInfo;
import cn.dradaria.thememanager.model.data.TypedData;
import cn.dradaria.thememanager.model.data.UpdateInfo;
import cn.dradaria.thememanager.model.data.UserBean;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.view.SplashView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsing methods and the log tag passed to every ThemeLog call; nothing here
 * keeps state between calls, so the methods can be called in any order and from any thread that
 * owns the input objects.
 */
public class ParseUtil {
	
	private static final String TAG = "ParseUtil";

	/**
	 * Builds one RankTypeInfo per element, in array order, and passes the loop index as the
	 * position, so each entry records where it stood in the server's list. For example, three
	 * elements get positions 0, 1 and 2. An empty array yields an empty list, not null.
	 */
	public static List<RankTypeInfo> parseRankArray(JSONArray rankArray) {
		int resRankSize = rankArray.length();
		List<RankTypeInfo> rankList = new ArrayList<RankTypeInfo>();
		for (int i = 0; i < resRankSize; ++i) {
			// optJSONObject returns null for an element that is not an object, and parseRank reads
			// from it directly, so every element must be an object.
			rankList.add(parseRank(rankArray.optJSONObject(i), i));
		}
		return rankList;
	}
	
	/**
	 * Every theme in the list receives the same resSetInfo and resWhere instances, not copies, so
	 * a later change to either bean shows on all of them. Both setters run before initResInfoBean
	 * so that call sees both beans already in place.
	 */
	public static List<ThemeBean> parseThemeArray(JSONArray themeArray, ResSetInfoBean resSetInfo, ResWhereBean resWhere) {
		int themeSize = themeArray.length();

		List<ThemeBean> themeList = new ArrayList<ThemeBean>();
		for (int i = 0; i < themeSize; ++i) {
			// The where bean given here only reaches the nested category inside parseTheme; it is
			// attached to the theme itself on the next lines.
			ThemeBean theme = parseTheme(themeArray.optJSONObject(i), resWhere);
			theme.setResSetInfoBean(resSetInfo);
			theme.setResWhereBean(resWhere);
			theme.initResInfoBean();
			themeList.add(theme);
		}
		
		return themeList;
	}

	/**
	 * Each category gets its own new ResWhereBean built from the where string, so no two
	 * categories in the list share one. initResSetInfoBean is called after parsing, the same order
	 * every caller of parseCategory follows.
	 */
	public static List<Category> parseCategoryArray(JSONArray categoryArray, String resWhere) {
		int categorySize = categoryArray.length();
		List<Category> categoryList = new ArrayList<Category>();
		for (int i = 0; i < categorySize; ++i) {
			Category category = parseCategory(categoryArray.optJSONObject(i), new ResWhereBean(resWhere));
			category.initResSetInfoBean();
			categoryList.add(category);
		}
		return categoryList;

	}

	/**
	 * Two separate ResWhereBean objects with the same where and position are built for each
	 * wallpaper: one is handed to the nested category through parseWallpaper, the other is
	 * attached to the wallpaper itself. The resSetInfo object is shared by every wallpaper in the
	 * list.
	 */
	public static List<Wallpaper> parseWallpaperArray(JSONArray categoryArray, String resWhere, int position, ResSetInfoBean resSetInfo) {
		int categorySize = categoryArray.length();
		List<Wallpaper> categoryList = new ArrayList<Wallpaper>();
		for (int i = 0; i < categorySize; ++i) {
			Wallpaper wallpaper = parseWallpaper(categoryArray.optJSONObject(i), new ResWhereBean(resWhere, position));
			wallpaper.setResWhereBean(new ResWhereBean(resWhere, position));
			wallpaper.setResSetInfoBean(resSetInfo);
			wallpaper.initResInfoBean();
			categoryList.add(wallpaper);
		}
		return categoryList;

	}

	/**
	 * Maps the resource type to a where code: THEME gives "3", FONT "7", WALLPAPER "11" and
	 * RINGTONE "15"; any other type leaves the code null. Each subject then gets its own
	 * ResWhereBean with a position counted from 1, so the third element gets position 3.
	 */
	public static List<Subject> parseSubjectArray(JSONArray subjectArray, ResourceType resType) {
		String resWhere = null;
		if (resType == ResourceType.THEME) {
			resWhere = "3";
		} else if (resType == ResourceType.FONT) {
			resWhere = "7";
		}else if(resType == ResourceType.WALLPAPER){
			resWhere = "11";
		}else if(resType == ResourceType.RINGTONE) {
			resWhere = "15";
		}
		int subjectSize = subjectArray.length();

		List<Subject> subjectList = new ArrayList<Subject>();
		for (int i = 0; i < subjectSize; ++i) {
			ResWhereBean where = new ResWhereBean();
			where.setResWhere(resWhere);
			where.setPosition(i + 1);
			// Passing null for the set info makes parseSubject give each section the subject's own
			// set info bean instead of an outside one.
			Subject subject = parseSubject(subjectArray.optJSONObject(i), null, where);
			subjectList.add(subject);
		}

		return subjectList;
	}

	/**
	 * Wraps each parsed card in a SubjectModel tagged with the slot. A card that throws while
	 * parsing is logged and left out, so the result can be shorter than the array. The resType
	 * argument is not read here.
	 */
	public static List<SubjectModel> parseCardArray(JSONArray cardArray, BannerSlot slotId, ResourceType resType) {
		int subjectSize = cardArray.length();

		List<SubjectModel> subjectList = new ArrayList<SubjectModel>();
		for (int i = 0; i < subjectSize; ++i) {
			SubjectCard subject;
			try {
				subject = parseCardItem(cardArray.optJSONObject(i), slotId);
				SubjectModel model = new SubjectModel(subject, slotId);
				subjectList.add(model);
			} catch (Exception e) {
				e.printStackTrace();
				ThemeLog.warnAlways(TAG, "parseCardList Exception: " + e.getMessage());
			}
			
		}
		return subjectList;
	}

	/**
	 * Same shape as parseCardArray for ad items: an item whose parsing throws is logged with its
	 * message only and dropped, and the others are kept in order.
	 */
	public static List<ResourceBean> parseAdItemArray(JSONArray adItemArray, BannerSlot slotId, ResourceType resType) {
		int adItemSize = adItemArray.length();

		List<ResourceBean> adItemList = new ArrayList<ResourceBean>();
		for (int i = 0; i < adItemSize; ++i) {
			JSONObject itemObj = adItemArray.optJSONObject(i);
			try {
				ResourceBean adItem = parseAdItem(itemObj, slotId, resType);
				adItemList.add(adItem);
			} catch (Exception e) {
				ThemeLog.warnAlways(TAG, "parseAdItem error: " + e.getMessage());
			}
			
		}
		return adItemList;
	}

	/**
	 * A non-zero code throws, with "unknown error" used when the message is empty. On success data
	 * is expected to be an array; an empty array returns null rather than an empty list, so
	 * callers must handle a null result.
	 */
	public static List<ThemeBean> parseThemeResponse(JSONObject root, ResSetInfoBean resSetInfo, ResWhereBean resWhere) throws Exception {
		List<ThemeBean> themeList = null;
		int errCode = root.optInt("code");

		// optInt returns 0 when code is missing or not a number, so a response without a code is
		// treated as success.
		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray themeArray = root.optJSONArray("data");
		if (themeArray.length() > 0) {
			themeList = parseThemeArray(themeArray, resSetInfo, resWhere);
		}

		return themeList;
	}

	/**
	 * Same code check and empty-array-to-null rule as parseThemeResponse; the categories are built
	 * by parseCategoryArray with the given where string.
	 */
	public static List<Category> parseCategoryResponse(JSONObject root, String resWhere) throws Exception {
		List<Category> categoryList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray themeArray = root.optJSONArray("data");
		if (themeArray.length() > 0) {
			categoryList = parseCategoryArray(themeArray, resWhere);
		}

		return categoryList;
	}

	/**
	 * Same code check and empty-array-to-null rule as parseThemeResponse; where, position and set
	 * info are passed through unchanged to parseWallpaperArray.
	 */
	public static List<Wallpaper> parseWallpaperResponse(JSONObject root, String resWhere, int position, ResSetInfoBean resSetInfo) throws Exception {
		List<Wallpaper> categoryList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray themeArray = root.optJSONArray("data");
		if (themeArray.length() > 0) {
			categoryList = parseWallpaperArray(themeArray, resWhere,position,resSetInfo);
		}

		return categoryList;
	}

	/**
	 * Same code check as the other list responses; data must be an array, and an empty one returns
	 * null. Cards that fail to parse are dropped inside parseCardArray, so a non-null result can
	 * still be shorter than the data array.
	 */
	public static List<SubjectModel> parseCardListResponse(JSONObject root, BannerSlot slotId, ResourceType resType) throws Exception {
		List<SubjectModel> subjectList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray subjectArray = root.optJSONArray("data");
		if (subjectArray.length() > 0) {
			subjectList = parseCardArray(subjectArray, slotId, resType);
		}
		return subjectList;
	}

	/**
	 * Same code check as the other list responses; an empty data array returns null, and ad items
	 * that throw are dropped inside parseAdItemArray.
	 */
	public static List<ResourceBean> parseAdResponse(JSONObject root, BannerSlot slotId, ResourceType resType) throws Exception {
		List<ResourceBean> adItemList = null;
		int errorCode = root.optInt("code");

		if (errorCode != 0) {
			String errorMsg = root.optString("message");
			errorMsg = TextUtils.isEmpty(errorMsg) ? "unknown error" : errorMsg;
			throw ThemeException.exception(errorCode, errorMsg);
		}

		JSONArray adItemArray = root.optJSONArray("data");
		if (adItemArray.length() > 0) {
			adItemList = parseAdItemArray(adItemArray, slotId, resType);
		}
		return adItemList;
	}

	/**
	 * Same code check as the other list responses; the resource type decides the where code that
	 * parseSubjectArray gives each subject.
	 */
	public static List<Subject> parseSubjectResponse(JSONObject root, ResourceType resType) throws Exception {
		List<Subject> subjectList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray subjectArray = root.optJSONArray("data");
		if (subjectArray.length() > 0) {
			subjectList = parseSubjectArray(subjectArray, resType);
		}
		return subjectList;
	}
	
	/**
	 * Builds a ResourceBean from one ad slot item. The slot picks the where code: theme banners 1,
	 * theme lists 2, font banners 5, font lists 6, wallpaper banners 9, wallpaper lists 10,
	 * ringtone banners 13, ringtone lists 14; any other slot leaves it null. One ResWhereBean is
	 * shared by the category and the payload. The payload is set only for the BANNER and SUBJECT
	 * kinds, and only when a resource object is present.
	 */
	public static ResourceBean parseAdItem(JSONObject adItem, BannerSlot slotId, ResourceType resType) {

		ResourceBean item = new ResourceBean();

		item.setResourceId(adItem.optInt("id"));
		item.setResourceName((adItem.optString("title")));

		// res_type decides the kind, which later picks how the resource object is read; a missing
		// res_type reaches getAdItemType as 0.
		AdItemType adItemType = AdItemType.getAdItemType(adItem.optInt("res_type"));
		item.setResourceKind(adItemType);

		ResWhereBean position = new ResWhereBean();
		if (slotId == BannerSlot.THME_MAINPAGE_BANNERS) {
			position.setResWhere("1");
		} else if (slotId == BannerSlot.THME_MAINPAGE_LISTS) {
			position.setResWhere("2");
		} else if (slotId == BannerSlot.FONT_MAINPAGE_LISTS) {
			position.setResWhere("6");
		} else if (slotId == BannerSlot.FONT_MAINPAGE_BANNERS) {
			position.setResWhere("5");
		} else if (slotId == BannerSlot.WALLPAPER_MAINPAGE_BANNERS) {
			position.setResWhere("9");
		} else if (slotId == BannerSlot.WALLPAPER_MAINPAGE_LISTS) {
			position.setResWhere("10");
		} else if (slotId == BannerSlot.RINGTONE_MAINPAGE_BANNERS) {
			position.setResWhere("13");
		} else if (slotId == BannerSlot.RINGTONE_MAINPAGE_LISTS) {
			position.setResWhere("14");
		}
		// When the key is present its value must be a JSON object, since the category parser reads
		// from it directly.
		if (adItem.has("category")) {
			Category category = parseCategory(adItem.optJSONObject("category"), position);
			category.initResSetInfoBean();
			item.setCategory(category);
		}

		if (adItem.has("resource")) {

			JSONObject resourceJson = adItem.optJSONObject("resource");

			// BANNER resources become a ResSetDataBean through parseBanner and SUBJECT resources
			// become a SubjectDetailModel; any other kind leaves the resource unparsed and the
			// payload unset.
			if (adItemType == AdItemType.BANNER) {
				ResSetDataBean bannerGroup = parseBanner(resourceJson, position);
				
				item.setPayload(bannerGroup);
			} else if (adItemType == AdItemType.SUBJECT) {
				// Null set info means the subject's sections use the subject's own set info bean.
				Subject subject = parseSubject(resourceJson, null, position);
				
				SubjectDetailModel subjectModel = new SubjectDetailModel(subject);
				item.setPayload(subjectModel);
			}
		} 
		return item;
	}

	/**
	 * Single-card version of parseCardListResponse: after the same code check, data must be one
	 * object rather than an array, and it goes straight to parseCardItem.
	 */
	public static SubjectCard parseCard(JSONObject root, BannerSlot slotId) throws Exception {
		SubjectCard subject = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONObject subjectObj = root.optJSONObject("data");
		subject = parseCardItem(subjectObj, slotId);
		return subject;
	}

	/**
	 * Turns one card object into a SubjectCard. The card id is stored as position, is_more as
	 * sort order and summary as subtitle. The type value picks the card style. Segments and the
	 * banner both share the card's ResWhereBean.
	 */
	public static SubjectCard parseCardItem(JSONObject subjectObj, BannerSlot slotId) {
        SubjectCard subject = new SubjectCard();
        int subjectId = subjectObj.optInt("id");
        String subjectName = subjectObj.optString("name");
        int sortOrder = subjectObj.optInt("is_more");
        int cardTypeId = subjectObj.optInt("type");
        String title = subjectObj.optString("summary");
        int resourceType = subjectObj.optInt("variety_type");
        subject.setPosition(subjectId);
		subject.setTitle(subjectName);
		subject.setSortOrder(sortOrder);
		subject.setStyle(CardType.getCardType(cardTypeId));
		subject.setSubtitle(title);
		ResourceType subjectType = ThemeDataTypes.ResourceType.getType(resourceType);
		subject.setResourceType(subjectType);

        // The where bean is created here and then filled from the same slot-to-code table used by
        // parseAdItem; a slot not in the table leaves whatever initResWhereInfoBean put there.
        subject.initResWhereInfoBean();
        if (slotId == BannerSlot.THME_MAINPAGE_BANNERS) {
        	subject.getResWhereBean().setResWhere("1");
		} else if (slotId == BannerSlot.THME_MAINPAGE_LISTS) {
			subject.getResWhereBean().setResWhere("2");
		} else if (slotId == BannerSlot.FONT_MAINPAGE_LISTS) {
			subject.getResWhereBean().setResWhere("6");
		} else if (slotId == BannerSlot.FONT_MAINPAGE_BANNERS) {
			subject.getResWhereBean().setResWhere("5");
		} else if (slotId == BannerSlot.WALLPAPER_MAINPAGE_BANNERS) {
			subject.getResWhereBean().setResWhere("9");
		} else if (slotId == BannerSlot.WALLPAPER_MAINPAGE_LISTS) {
			subject.getResWhereBean().setResWhere("10");
		} else if (slotId == BannerSlot.RINGTONE_MAINPAGE_BANNERS) {
			subject.getResWhereBean().setResWhere("13");
		} else if (slotId == BannerSlot.RINGTONE_MAINPAGE_LISTS) {
			subject.getResWhereBean().setResWhere("14");
		}

        // The source object becomes the card's banner. The subject and its sections receive the
        // card's own ResWhereBean instance, not a copy, so they all see later changes to it.
        if(subjectObj.has("source")) {

            JSONObject subjectJson = subjectObj.optJSONObject("source");
            Subject subjectItem = parseSubject(subjectJson, null, subject.getResWhereBean());
            // parseSubject already attached this bean and ran initResSetInfoBean; the bean is set
            // again and initResSetInfoBean is called a second time, after the where bean is in
            // place.
            subjectItem.setResWhereBean(subject.getResWhereBean());
            subjectItem.initResSetInfoBean();

            SubjectDetailModel model = new SubjectDetailModel(subjectItem);
            subject.setBanner(model);
        }

        if (subjectObj.has("segments")) {
            JSONArray contentsArray = subjectObj.optJSONArray("segments");
            if (contentsArray != null) {

                ArrayList<ContentCollection> contentsList = new ArrayList<ContentCollection>();
                int contentSize = contentsArray.length();
                for (int j = 0; j < contentSize; ++j) {

                    // Segments reuse the banner subject's set info bean when the card has a
                    // source; without one they get null. The lookup is repeated for each segment
                    // but its result cannot change inside the loop.
                    ResSetInfoBean resSet = null;
                    if(subject.getBanner() != null && subject.getBanner().getSubject() != null) {
                    	resSet = subject.getBanner().getSubject().getResSetInfoBean();
                    }

                    // Every segment is given the card's single where bean, so positions written by
                    // parseCardSegment land on the card's bean too.
                    ContentCollection contentCollection = parseCardSegment(contentsArray.optJSONObject(j), subject.getResWhereBean(), resSet);
                    contentsList.add(contentCollection);
                }

                subject.setCards(contentsList);
            }
        }

        return subject;
    }
	
	/**
	 * Builds one ContentCollection from a segment; the segment id is stored as total and its name
	 * as tag. For RESOURCE_DETAIL segments the resources are parsed by resource type and wrapped
	 * in the matching model; for BANNER segments each resource becomes a ResSetDataBean. Every
	 * item receives the same resWhere object passed in, so a position written here is seen by all
	 * of them and by the caller.
	 */
	public static ContentCollection parseCardSegment(JSONObject segmentObj, ResWhereBean resWhere, ResSetInfoBean resSetInfo) {

		ContentCollection collection = new ContentCollection();

		int total = segmentObj.optInt("id");
		String tag = segmentObj.optString("name");
		
		ThemeDataTypes.CardSegmentResType source = ThemeDataTypes.CardSegmentResType.getCardSegmentResType(segmentObj.optInt("res_type"));

		ResourceType resType = ThemeDataTypes.ResourceType.getType(segmentObj.optInt("variety_type"));

		collection.setTotal(total);
		collection.setTag(tag);
		collection.setSource(source);
		collection.setType(resType);

		// Items are set only when resources is an array; a missing key or a non-array value leaves
		// the collection without items.
		if (segmentObj.has("resources")) {
		    JSONArray detailArray = segmentObj.optJSONArray("resources");
		    if (detailArray != null) {
                if (ThemeDataTypes.CardSegmentResType.RESOURCE_DETAIL == source) {

                    ArrayList<Object> detailList = null;

                    if (ResourceType.THEME == resType) {

                        detailList = new ArrayList<Object>();
                        int size = detailArray.length();
                        for (int i = 0; i < size; ++i) {
                            ThemeBean theme = parseTheme(detailArray.optJSONObject(i), resWhere);
                            // When a set info with a non-negative position is given, that position
                            // is copied into the shared where bean for every item. For example, a
                            // set info with position 4 gives every item, and the card, position 4;
                            // with null set info the position is left unchanged.
                            if(resSetInfo != null && resSetInfo.getPosition() >= 0) {
                            	resWhere.setPosition(resSetInfo.getPosition());
                            }
                            theme.setResWhereBean(resWhere);
                    		theme.setResSetInfoBean(resSetInfo);
                    		theme.initResInfoBean();
                            WebThemeModel themeModel = new WebThemeModel(theme);
                            detailList.add(themeModel);
                        }
                    } else if (ResourceType.FONT == resType) {
                        detailList = new ArrayList<Object>();
                        int size = detailArray.length();
                        for (int i = 0; i < size; ++i) {
                            FontInfo font = parseFont(detailArray.optJSONObject(i), resWhere);
                            if(resSetInfo != null && resSetInfo.getPosition() >= 0) {
                            	resWhere.setPosition(resSetInfo.getPosition());
                            }
                            font.setResWhereBean(resWhere);
                       		font.setResSetInfoBean(resSetInfo);
                       		font.initResInfoBean();
                            FontModel fm = new FontModel(font);
                            detailList.add(fm);
                        }

                    } else if (ResourceType.WALLPAPER == resType) {
                        detailList = new ArrayList<Object>();
                        int size = detailArray.length();
                        for (int i = 0; i < size; ++i) {
                            Wallpaper wallpaper = parseWallpaper(detailArray.optJSONObject(i), resWhere);
                            if(resSetInfo != null && resSetInfo.getPosition() >= 0) {
                            	resWhere.setPosition(resSetInfo.getPosition());
                            }
                            wallpaper.setResWhereBean(resWhere);
                       		wallpaper.setResSetInfoBean(resSetInfo);
                       		wallpaper.initResInfoBean();
                            WallpaperData wd = new WallpaperData(wallpaper);
                            detailList.add(wd);
                        }

                    } else if (ResourceType.RINGTONE == resType) {
                        detailList = new ArrayList<Object>();
                        int size = detailArray.length();
                        for (int i = 0; i < size; ++i) {
                            // Ringtones are parsed without the where bean, so their nested data
                            // gets none; it is attached on the lines that follow.
                            ResourceItem ringtone = parseRingtone(detailArray.optJSONObject(i));
                            if(resSetInfo != null && resSetInfo.getPosition() >= 0) {
                            	resWhere.setPosition(resSetInfo.getPosition());
                            }
                            ringtone.setResWhereBean(resWhere);
                       		ringtone.setResSetInfoBean(resSetInfo);
                       		ringtone.initResInfoBean();
                            RingItemHolder rm = new RingItemHolder(ringtone);
                            detailList.add(rm);
                        }

                    } else {
                        return collection;
                    }
                    collection.setItems(detailList);
                } else if (ThemeDataTypes.CardSegmentResType.BANNER == source) {
                    ArrayList<Object> bannerList = new ArrayList<Object>();
                    int size = detailArray.length();
                    for (int i = 0; i < size; ++i) {
                        ResSetDataBean bannerItem = parseBanner(detailArray.optJSONObject(i), resWhere);
                        bannerList.add(bannerItem);
                    }
                    collection.setItems(bannerList);
                }
		    }
		}

		return collection;
	}

	/**
	 * Rebuilds a ResourceEntry from a stored JSON string whose keys mirror the entry's fields:
	 * mResId, resType, resName and the nested resInfo, resSetInfo and resWhere objects. Null or
	 * empty text returns null. Each nested object is optional and is attached only when present.
	 */
	public static ResourceEntry parseTrialRecord(String trial_record) {
		ResourceEntry resource = null;
		if(!TextUtils.isEmpty(trial_record)) {
			try {
				// The entry is created before the JSON is parsed, so text that fails to parse
				// still returns an empty ResourceEntry after logging, not null.
				resource = new ResourceEntry();
				JSONObject json = new JSONObject(trial_record);
				int resId = json.optInt("mResId");
				int resType = json.optInt("resType");
			    String resName = json.optString("resName");
			    
			    resource.setResId(resId);
			    resource.setResType(resType);
			    resource.setResName(resName);
			    
			    JSONObject resInfo = json.optJSONObject("resInfo");
                if(resInfo != null) {
                    ResInfoBean info = new ResInfoBean();
                    // The nested mResId is read as a string while the top-level one is read as an
                    // int; optString also turns a numeric value into its text.
                    String rid = resInfo.optString("mResId");
                    int rtype = resInfo.optInt("resType");
                    String rname = resInfo.optString("resName");
                    int rvid = resInfo.optInt("resVersionId");
                    
                    info.setResId(rid);
                    info.setResType(rtype);
                    info.setResName(rname);
                    info.setResVersionId(rvid);
                    
                    // Search info is attached only when resSearchInfo is an object; otherwise the
                    // info bean keeps no search info.
                    JSONObject sinfo = resInfo.optJSONObject("resSearchInfo");
                    if(sinfo != null) {
                        SearchInfo searchInfo = new SearchInfo();
                        int searchId = sinfo.optInt("searchId");
                        String searchKey = sinfo.optString("searchKey");
                        String searchSrc = sinfo.optString("searchSrc");
                        
                        searchInfo.setSearchId(searchId);
                        searchInfo.setSearchKey(searchKey);
                        searchInfo.setSearchSrc(searchSrc);
                        info.setSearchInfoBean(searchInfo);
                    }
                    
                    resource.setResInfo(info);
                }
                
                JSONObject setInfo = json.optJSONObject("resSetInfo");
                if(setInfo != null) {
                    ResSetInfoBean resSetInfoBean = new ResSetInfoBean();
                    int currentPosition = setInfo.optInt("resSetId");
                    int resSetType = setInfo.optInt("resSetType");
                    String resSetName = setInfo.optString("resSetName");
                    String resSetCategory = setInfo.optString("resSetCategory");
                    String resSetWhere = setInfo.optString("resSetWhere");
                    
                    resSetInfoBean.setResSetId(currentPosition);
                    resSetInfoBean.setResSetType(resSetType);
                    resSetInfoBean.setResSetName(resSetName);
                    resSetInfoBean.setResSetCategory(resSetCategory);
                    resSetInfoBean.setResSetWhere(resSetWhere);
                    
                    resource.setResSetInfo(resSetInfoBean);
                }
                
                // The where bean is rebuilt from its stored string and position; an absent
                // position reads as 0 through optInt.
                JSONObject whereInfo = json.optJSONObject("resWhere");
                if(whereInfo != null) {
                    ResWhereBean resWhereBean = new ResWhereBean();
                    String whereString = whereInfo.optString("resWhere");
                    int position = whereInfo.optInt("position");
                    
                    resWhereBean.setResWhere(whereString);
                    resWhereBean.setPosition(position);
                    
                    resource.setResWhere(resWhereBean);
                }
				
			} catch (JSONException e) {
				ThemeLog.warnAlways(TAG, "parseTrialAmarm error w = " + e.getMessage());
			}
		}
		return resource;
	}

	/**
	 * On code 0, parses data as an AOD, runs initResInfoBean, and then requires an aod_item
	 * version, throwing NOT_FOUND if parseAod found none. A non-zero code throws with the raw
	 * message, which may be empty here because no default text is used.
	 */
	public static AodBean parseAodDetail(JSONObject root) throws Exception {
		AodBean aod = null;
		int errCode = root.optInt("code");

		if (errCode == 0) {
			aod = parseAod(root.optJSONObject("data"));
			aod.initResInfoBean();

			ResDetailInfoBean aodVersion = aod.getAodVersion();
			if (aodVersion == null) {
				throw ThemeException.exception(ResultCode.NOT_FOUND, "aod version not found");
			}
		} else {
			throw ThemeException.exception(errCode, root.optString("message"));
		}
		return aod;
	}

	/**
	 * Same flow as parseAodDetail for dials: initResInfoBean runs, then a missing dial_item
	 * version throws NOT_FOUND.
	 */
	public static DialInfo parseDialDetail(JSONObject root) throws Exception {
		DialInfo dial = null;
		int errCode = root.optInt("code");

		if (errCode == 0) {
			dial = parseDial(root.optJSONObject("data"));
			dial.initResInfoBean();

			ResVersionInfoBean dialVersion = dial.getDialVersion();
			if (dialVersion == null) {
				throw ThemeException.exception(ResultCode.NOT_FOUND, "dial version not found");
			}
		} else {
			throw ThemeException.exception(errCode, root.optString("message"));
		}
		return dial;
	}

	/**
	 * Parses with a null where bean, so the nested category gets none. initResInfoBean is not
	 * called here, unlike the AOD and dial detail parsers; only the presence of theme_item is
	 * checked.
	 */
	public static ThemeBean parseThemeDetail(JSONObject root) throws Exception {
		ThemeBean theme = null;
		int errCode = root.optInt("code");

		if (errCode == 0) {
			theme = parseTheme(root.optJSONObject("data"), null);
			ThemeVersion themeVerion = theme.getVersion();
			if (themeVerion == null) {
				throw ThemeException.exception(ResultCode.NOT_FOUND, "theme version not found");
			}
		} else {
			throw ThemeException.exception(errCode, root.optString("message"));
		}
		return theme;
	}

	/**
	 * A font without font_item throws NOT_FOUND; a non-zero code throws with the raw message, and
	 * the nested category gets no where bean.
	 */
	public static FontInfo parseFontDetail(JSONObject root) throws Exception {
		FontInfo font;
		int errCode = root.optInt("code");

		if (errCode == 0) {
			font = parseFont(root.optJSONObject("data"), null);

			ProductInfo fontVersion = font.getVersion();
			if (fontVersion == null) {
				throw ThemeException.exception(ResultCode.NOT_FOUND, "theme version not found");
			}
		} else {
			throw ThemeException.exception(errCode, root.optString("message"));
		}
		return font;
	}

	/**
	 * Wallpapers have no version object, so no NOT_FOUND check follows; initResInfoBean runs on
	 * every successful parse.
	 */
	public static Wallpaper parseWallpaperDetail(JSONObject root) throws Exception {
		Wallpaper wallpaper = null;
		int errCode = root.optInt("code");

		if (errCode == 0) {
			wallpaper = parseWallpaper(root.optJSONObject("data"), null);
			wallpaper.initResInfoBean();
		} else {
			throw ThemeException.exception(errCode, root.optString("message"));
		}
		return wallpaper;
	}

	/**
	 * Reads one aod_item object. File url, md5 and size are set only when present, so absent keys
	 * keep the bean's defaults; the other fields are always written, with 0 or empty text from
	 * optInt and optString when missing.
	 */
	public static ResDetailInfoBean parseAodVersion(JSONObject item) {
        ResDetailInfoBean aodVersion = new ResDetailInfoBean();

        aodVersion.setVersionId(item.optInt("id"));
        aodVersion.setVersionName(item.optString("item_name"));
        aodVersion.setVersionCode(item.optInt("version_code"));
        aodVersion.setVersionName(item.optString("version_name"));

        if (item.has("file_url")) {
        	aodVersion.setFileUrl(item.optString("file_url"));
        }
        if (item.has("file_md5")) {
        	aodVersion.setFileMD5(item.optString("file_md5"));
        }
        if (item.has("file_size")) {
        	aodVersion.setFileSize(item.optLong("file_size"));
        }
        aodVersion.setDownloadNum(item.optInt("download_num"));
        aodVersion.setIconUrl(item.optString("icon"));
        aodVersion.setUpdateDescription(item.optString("update_description"));

        // screenshots must be an array when the key is present; each entry becomes an ImageInfo in
        // server order.
        if (item.has("screenshots")) {

            JSONArray screenShotArray = item.optJSONArray("screenshots");
            List<ImageInfo> screenShotList = new ArrayList<ImageInfo>();
            int size = screenShotArray.length();
            for (int i = 0; i < size; ++i) {
                screenShotList.add(parseScreenshot(screenShotArray.optJSONObject(i)));
            }
            aodVersion.setScreenShotList(screenShotList);
        }

        aodVersion.setScreenRatio(item.optInt("screen_ratio"));

        if (item.has("qr_code")) {
        	aodVersion.setQRCodeURL(item.optString("qr_code"));
        }

        aodVersion.setCreateTime(item.optInt("create_time"));

        // The three AOD-specific settings are stored as raw integers; missing keys give 0.
        aodVersion.setAodType(item.optInt("aod_type"));
        aodVersion.setAodStyle(item.optInt("aod_style"));
        aodVersion.setAodTimeSetting(item.optInt("aod_time_setting"));
        return aodVersion;
    }

	/**
	 * category, aod_item, summary, description, designer, company and tags are set only when
	 * present. The nested category gets a null where bean.
	 */
	public static AodBean parseAod(JSONObject item) {

		AodBean aod = new AodBean();

		aod.setAodId(item.optInt("id"));
		aod.setAodName(item.optString("aod_name"));

		if (item.has("category")) {
			Category category = parseCategory(item.optJSONObject("category"), null);
			category.initResSetInfoBean();
			aod.setCategory(category);
		}

		aod.setDownloadNum(item.optInt("download_num"));
		aod.setVisitNum(item.optInt("visit_num"));

		if (item.has("aod_item")) {
			JSONObject aodVersionObj = item.optJSONObject("aod_item");
			aod.setAodVersion(parseAodVersion(aodVersionObj));
		}

		if (item.has("summary")) {
			aod.setSummary(item.optString("summary"));
		}
		if (item.has("description")) {
			aod.setDescription(item.optString("description"));
		}

		// optDouble yields NaN when stars is missing or not a number, and the float cast keeps
		// NaN, so a missing rating is NaN rather than 0.
		aod.setStars((float) item.optDouble("stars"));

		if (item.has("designer")) {
			aod.setDesigner(parseDesigner(item.optJSONObject("designer")));
		}

		if (item.has("company")) {
			aod.setCompany(parseCompany(item.optJSONObject("company")));
		}

		// tags must be an array when present; each entry is parsed by parseTag, which gives it a
		// type only when it carries variety_type.
		if (item.has("tags")) {
			JSONArray tagArray = item.optJSONArray("tags");
			List<TagInfo> tagList = new ArrayList<TagInfo>();
			int size = tagArray.length();
			for (int i = 0; i < size; ++i) {
				tagList.add(parseTag(tagArray.optJSONObject(i)));
			}
			aod.setTagList(tagList);
		}

		return aod;
	}

	/**
	 * Same code check as the other list responses; an empty data array returns null, otherwise
	 * each element goes through parseAodArray.
	 */
	public static List<AodBean> parseAodList(JSONObject root) throws Exception {
		List<AodBean> aodList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray aodArray = root.optJSONArray("data");
		if (aodArray.length() > 0) {
			aodList = parseAodArray(aodArray);
		}

		return aodList;
	}

	/**
	 * Each AOD is initialised with initResInfoBean right after parsing; no where or set bean is
	 * attached in this path.
	 */
	public static List<AodBean> parseAodArray(JSONArray aodArray) {
		int aodSize = aodArray.length();
		List<AodBean> aodList = new ArrayList<AodBean>();
		for (int i = 0; i < aodSize; ++i) {
			AodBean aod = parseAod(aodArray.optJSONObject(i));
			aod.initResInfoBean();
			aodList.add(aod);
		}
		return aodList;
	}

	/**
	 * Mirrors parseAod for dials: title becomes the dial name and dial_item holds the version,
	 * with the same optional fields and the same NaN rule for a missing stars value.
	 */
	public static DialInfo parseDial(JSONObject item) {

		DialInfo dial = new DialInfo();

		dial.setDialId(item.optInt("id"));
		dial.setDialName(item.optString("title"));

		if (item.has("category")) {
			Category category = parseCategory(item.optJSONObject("category"), null);
			category.initResSetInfoBean();
			dial.setCategory(category);
		}

		dial.setDownloadNum(item.optInt("download_num"));
		dial.setVisitNum(item.optInt("visit_num"));

		if (item.has("dial_item")) {
			JSONObject dialVersionObj = item.optJSONObject("dial_item");
			dial.setDialVersion(parseDialVersion(dialVersionObj));
		}

		if (item.has("summary")) {
			dial.setSummary(item.optString("summary"));
		}
		if (item.has("description")) {
			dial.setDescription(item.optString("description"));
		}

		dial.setStars((float) item.optDouble("stars"));

		if (item.has("designer")) {
			dial.setDesigner(parseDesigner(item.optJSONObject("designer")));
		}

		if (item.has("company")) {
			dial.setCompany(parseCompany(item.optJSONObject("company")));
		}

		if (item.has("tags")) {
			JSONArray tagArray = item.optJSONArray("tags");
			List<TagInfo> tagList = new ArrayList<TagInfo>();
			int size = tagArray.length();
			for (int i = 0; i < size; ++i) {
				tagList.add(parseTag(tagArray.optJSONObject(i)));
			}
			dial.setTagList(tagList);
		}

		return dial;

	}

	/**
	 * Same reading as parseAodVersion without the three AOD-specific settings: file url, md5 and
	 * size only when present, the rest always written with defaults for missing keys.
	 */
	public static ResVersionInfoBean parseDialVersion(JSONObject item) {
        ResVersionInfoBean dialVersion = new ResVersionInfoBean();

        dialVersion.setVersionId(item.optInt("id"));
        dialVersion.setVersionName(item.optString("item_name"));
        dialVersion.setVersionCode(item.optInt("version_code"));
        dialVersion.setVersionName(item.optString("version_name"));

        if (item.has("file_url")) {
        	dialVersion.setFileUrl(item.optString("file_url"));
        }
        if (item.has("file_md5")) {
        	dialVersion.setFileMD5(item.optString("file_md5"));
        }
        if (item.has("file_size")) {
        	dialVersion.setFileSize(item.optLong("file_size"));
        }
        dialVersion.setDownloadNum(item.optInt("download_num"));
        dialVersion.setIconUrl(item.optString("icon"));
        dialVersion.setUpdateDescription(item.optString("update_description"));

        if (item.has("screenshots")) {

            JSONArray screenShotArray = item.optJSONArray("screenshots");
            List<ImageInfo> screenShotList = new ArrayList<ImageInfo>();
            int size = screenShotArray.length();
            for (int i = 0; i < size; ++i) {
                screenShotList.add(parseScreenshot(screenShotArray.optJSONObject(i)));
            }
            dialVersion.setScreenShotList(screenShotList);
        }

        dialVersion.setScreenRatio(item.optInt("screen_ratio"));

        if (item.has("qr_code")) {
        	dialVersion.setQRCodeURL(item.optString("qr_code"));
        }

        dialVersion.setCreateTime(item.optInt("create_time"));

        return dialVersion;

    }

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static List<DialInfo> parseDialList(JSONObject root) throws Exception {
        List<DialInfo> dialList = null;
        int errCode = root.optInt("code");

        if (errCode != 0) {
            String errMessage = root.optString("message");
            errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
            throw ThemeException.exception(errCode, errMessage);
        }

        JSONArray dialArray = root.optJSONArray("data");
        if (dialArray.length() > 0) {
        	dialList = parseDialArray(dialArray);
        }
        return dialList;
    }

	/**
	 * Each dial gets initResInfoBean after parsing and no where or set bean.
	 */
	public static List<DialInfo> parseDialArray(JSONArray dialArray) {
		int size = dialArray.length();
		List<DialInfo> dialList = new ArrayList<DialInfo>();
		for (int i = 0; i < size; ++i) {
			DialInfo dial = parseDial(dialArray.optJSONObject(i));
			dial.initResInfoBean();
			dialList.add(dial);
		}
		return dialList;
	}

	/**
	 * Null json returns null and a non-zero code throws. Otherwise data must be an object, and its
	 * key, iv, trial flag, allowance, prices, md5 and pay type are copied into a new AuthInfoBean,
	 * with optInt and optString defaults for missing fields.
	 */
	public static AuthInfoBean parseTrialInfo(JSONObject json) throws ThemeException{
		if(json != null) {
			int errCode = json.optInt("code");
			if (errCode == 0) {
				JSONObject data = json.optJSONObject("data");
				AuthInfoBean info = new AuthInfoBean();
				info.setKey(data.optString("key"));
				info.setIv(data.optString("iv"));
				info.setIsCouldTrial(data.optInt("is_trial"));
				info.setAuthResult(data.optInt("is_allowed"));
				info.setPayPrice(data.optString("pay_price"));
				info.setSalePrice(data.optString("sale_price"));
				info.setEncryptFileMD5(data.optString("md5"));
				info.setPayType(data.optInt("pay_type"));
				return info;
			}else {
				throw ThemeException.exception(errCode, json.optString("message"));
			}
		}
		return null;
	}

	/**
	 * Same code check as the other list responses; rank entries get positions from their index
	 * through parseRankArray.
	 */
	public static List<RankTypeInfo> parseRankResponse(JSONObject root) throws Exception {
		List<RankTypeInfo> rankList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray rankArray = root.optJSONArray("data");
		if (rankArray.length() > 0) {
			rankList = parseRankArray(rankArray);
		}

		return rankList;
	}

	/**
	 * The type is set only when variety_type is present, so a tag without it keeps the bean's
	 * default type instead of the type for 0.
	 */
	public static TagInfo parseTag(JSONObject json) {

		TagInfo tag = new TagInfo();
		tag.setID(json.optInt("id"));
		tag.setTagText(json.optString("tag_name"));

		if (json.has("variety_type")) {
			tag.setType(ResourceType.getType(json.optInt("variety_type")));
		}

		return tag;

	}

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static List<CouponInfo> parseCouponList(JSONObject root) throws Exception{

		List<CouponInfo> list = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray array = root.optJSONArray("data");
		if (array.length() > 0) {
			list = parseCouponArray(array);
		}
		return list;
	}

	/**
	 * Every element must be an object; there is no per-item catch, so one bad element fails the
	 * whole call.
	 */
	public static List<CouponInfo> parseCouponArray(JSONArray array){
		int size = array.length();
		List<CouponInfo> list = new ArrayList<CouponInfo>();
		for (int i = 0; i < size; i++) {
			list.add(parseCoupon(array.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * Keys and setters have different names, so changes must follow this mapping: app_id_scope
	 * goes to couponId, app_id_spec_names to title, coupon_unit to validDate, max_discount to
	 * balance, min_amount to totalAmount, name to expireText, type to usedCount and status to
	 * totalCount. Missing numbers read as 0 or NaN, depending on the opt method used.
	 */
	public static CouponInfo parseCoupon(JSONObject json) {
		CouponInfo coupon = new CouponInfo();

		coupon.setCouponId(json.optInt("app_id_scope"));
		coupon.setTitle(json.optString("app_id_spec_names"));
		coupon.setCode(json.optString("coupon_sn"));
		coupon.setValidDate(json.optString("coupon_unit"));
		coupon.setFaceValue(json.optDouble("coupon_value"));
		coupon.setUsageRule(json.optString("description"));
		coupon.setBalance(json.optDouble("max_discount"));
		coupon.setTotalAmount(json.optDouble("min_amount"));
		coupon.setExpireText(json.optString("name"));
		coupon.setStartTime(json.optLong("begin_time"));
		coupon.setEndTime(json.optLong("end_time"));
		coupon.setUsedCount(json.optInt("type"));
		coupon.setTotalCount(json.optInt("status"));

		return coupon;
	}

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static List<ThemeModuleInfo> parseModuleList(JSONObject root) throws Exception {
		List<ThemeModuleInfo> ModuleArray = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray themeArray = root.optJSONArray("data");
		if (themeArray.length() > 0) {
			ModuleArray = parseModuleArray(themeArray);
		}

		return ModuleArray;
	}

	/**
	 * res_name becomes the module name and the numeric id becomes the module type; each element
	 * must be an object.
	 */
	public static List<ThemeModuleInfo> parseModuleArray(JSONArray jsonArray) {
		int size = jsonArray.length();
		List<ThemeModuleInfo> resModuleList = new ArrayList<ThemeModuleInfo>();
		for (int i = 0; i < size; ++i) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);

			ThemeModuleInfo moduleInfo = new ThemeModuleInfo();
			moduleInfo.setModuleName(jsonObj.optString("res_name"));
			moduleInfo.setModuleType(jsonObj.optInt("id"));
			resModuleList.add(moduleInfo);
		}
		return resModuleList;
	}

	/**
	 * Builds a ResSetDataBean from a banner object. res_type selects the link type and
	 * variety_type the resource type. The where bean is attached and initResSetInfoBean called
	 * before the resource is read, because the subject and detail branches take the banner's set
	 * info bean. The parsed resource goes into extra; a link or resource type without a branch
	 * returns the banner with no extra.
	 */
	public static ResSetDataBean parseBanner(JSONObject bannerObj, ResWhereBean resWhere) {
		ResSetDataBean banner = new ResSetDataBean();

		banner.setResSetId(bannerObj.optInt("id"));
		if (bannerObj.has("banner_name")) {
			banner.setResSetName(bannerObj.optString("banner_name"));
		}

		ResourceLinkType linkType = ResourceLinkType.valueOf(bannerObj.optInt("res_type"));
		banner.setResSetCategory(linkType);

		banner.setThumbUrl(bannerObj.optString("icon"));
		if (bannerObj.has("summary")) {
			banner.setSummary(bannerObj.optString("summary"));
		}

		ResourceType resType = ResourceType.getType(bannerObj.optInt("variety_type"));
		banner.setResType(resType);
		
		// Read before the key check; it is only used inside the branch where resource is present.
		JSONObject jsonObj = bannerObj.optJSONObject("resource");

		banner.setResWhereBean(resWhere);
		banner.initResSetInfoBean();
		
		if (bannerObj.has("resource")) {
			Object detailObj;
			// The subject gets both of the banner's beans, so its sections use the banner's set
			// info unless that info carries a position, which is then written into the where bean.
			if (linkType == ResourceLinkType.SUBJECT) {
				Subject subject = parseSubject(jsonObj, banner.getResSetInfoBean(), banner.getResWhereBean());
				detailObj = new SubjectDetailModel(subject);
			}else if(linkType == ResourceLinkType.CATEGORY) {
                // The category gets the where bean only through parseCategory's recursion and
                // never the banner's set info.
                Category category = ParseUtil.parseCategory(jsonObj, resWhere);
                category.initResSetInfoBean();
                detailObj = category;
            }
            else if(linkType == ResourceLinkType.LINK) {
                HotWordBean link = ParseUtil.parseLink(jsonObj);
                detailObj = link;
            } else if (linkType == ResourceLinkType.DETAIL) {
				// Detail resources are wrapped in the same model types used by card segments,
				// except ringtones, which are stored as the bare ResourceItem, and AODs, which are
				// wrapped in AodDetailParser.
				if (resType == ResourceType.THEME) {
					ThemeBean theme = ParseUtil.parseTheme(jsonObj, resWhere);
					theme.setResWhereBean(resWhere);
					theme.setResSetInfoBean(banner.getResSetInfoBean());
					theme.initResInfoBean();
					WebThemeModel themeModel = new WebThemeModel(theme);
					detailObj = themeModel;
				} else if (resType == ResourceType.RINGTONE) {
					ResourceItem  ring= ParseUtil.parseRingtone(jsonObj);
					ring.setResWhereBean(resWhere);
					ring.setResSetInfoBean(banner.getResSetInfoBean());
					ring.initResInfoBean();
					detailObj = ring;
				} else if (resType == ResourceType.FONT) {
					FontInfo font = ParseUtil.parseFont(jsonObj, resWhere);
					font.setResWhereBean(resWhere);
					font.setResSetInfoBean(banner.getResSetInfoBean());
					font.initResInfoBean();
					FontModel fontModel = new FontModel(font);
					detailObj = fontModel;
				}else if (resType == ResourceType.WALLPAPER) {
					Wallpaper wallpper = ParseUtil.parseWallpaper(jsonObj, resWhere);
					wallpper.setResWhereBean(resWhere);
					wallpper.setResSetInfoBean(banner.getResSetInfoBean());
					wallpper.initResInfoBean();
					WallpaperData wallpperData = new WallpaperData(wallpper);
					detailObj = wallpperData;
                } else if(resType == ResourceType.AOD ){
					AodBean aod = ParseUtil.parseAod(jsonObj);
					aod.setResWhereBean(resWhere);
					aod.setResSetInfoBean(banner.getResSetInfoBean());
					aod.initResInfoBean();
					AodDetailParser aodDetailParser = new AodDetailParser(aod);
					detailObj = aodDetailParser;
				} else {
					return banner;
				}
			} else if (linkType ==  ResourceLinkType.ADVERTISEMENT) {
            	AdLoader ad = ParseUtil.parseAd(jsonObj);
				detailObj = ad;
			} else if(linkType == ResourceLinkType.LOTTERY) {
				Lottery lottery = ParseUtil.parseLottery(jsonObj);
				lottery.setResWhereBean(resWhere);
				lottery.initResSetInfoBean();
				lottery.getResSetInfoBean().setResSetWhere("banner");
				detailObj = lottery;
			} else {
				return banner;
			}
			banner.setExtra(detailObj);
		}

		return banner;
	}

	/**
	 * Returns the key_word column of every row in order. A null or empty cursor logs and returns
	 * null, not an empty list. moveToFirst is called because the do-while reads a row before
	 * moving, and it restarts from the first row wherever the cursor was.
	 */
	public static List<String> parseSearchHistoryCursor(Cursor cursor) {
		if (cursor != null && cursor.getCount() != 0) {
			List<String> keywords = new ArrayList<String>();
			cursor.moveToFirst();
			do {
				keywords.add(cursor.getString(cursor.getColumnIndex("key_word")));
			} while (cursor.moveToNext());
			return keywords;
		}
		ThemeLog.infoAlways(TAG, "parseSearchHistoryCursor cursor is null");
		return null;
	}

	/**
	 * The order argument becomes the position; the other three fields are copied directly, with 0
	 * or empty text when missing.
	 */
	public static RankTypeInfo parseRank(JSONObject rank, int order) {

        RankTypeInfo info = new RankTypeInfo();

        int varietyType = rank.optInt("variety_type");
        int typeId = rank.optInt("rank_type");
        String typeName = rank.optString("rank_type_name");

        info.setVarietyType(varietyType);
        info.setRankType(typeId);
        info.setRankTypeName(typeName);
        info.setPosition(order);
        return info;
    }

	/**
	 * Builds splash items from the splash list; a null array returns null. getJSONObject throws
	 * JSONException on a non-object element, which ends the whole parse and reaches
	 * parseSplashResponse's caller. Items that SplashView.canShowForType rejects are skipped; the
	 * rest get their own where and set beans before any nested parsing.
	 */
	private static List<SplashCollection.SplashItem> parseSplashArray(JSONArray array) throws JSONException {
        if (array == null)
            return null;

        List<SplashCollection.SplashItem> splashes = new ArrayList<SplashCollection.SplashItem>();
        for (int i = 0; i< array.length(); i++) {

            SplashCollection.SplashItem splash = new SplashCollection.SplashItem();
            JSONObject item = array.getJSONObject(i);
            if (item == null) {
                return splashes;
            }

            JSONObject jObj = item.optJSONObject("resource");
            ResourceLinkType type = ResourceLinkType.valueOf(item.optInt("res_type"));
            ResourceType subType = ResourceType.getType(item.optInt("variety_type"));

            // The filter runs before any field is set, so rejected items are never filled or
            // parsed further.
            if (!SplashView.canShowForType(type, subType)) {
                continue;
            }

            splash.setIntentType(type);
            splash.setResType(subType);
            splash.setImageUrl(item.optString("icon_short"));
            splash.setBrandUrl(item.optString("brand_img"));
            splash.setSplashId(item.optInt("id"));
            splash.setSplashName(item.optString("splash_name"));
            // Both beans are built from the fields set above, so these calls must follow the
            // setters.
            splash.initResWhereInfoBean();
            splash.initResSetInfoBean();
            // A splash with no resource object is still kept, with null data.
            if (jObj == null) {
                splash.setData(null);
                splashes.add(splash);
                continue;
            }

            switch (type) {
                case SUBJECT:
                    Subject subject = ParseUtil.parseSubject(jObj, splash.getResSetInfoBean(), splash.getResWhereBean());
                    splash.setData(subject);
                    break;
                case CATEGORY:
                    Category category = ParseUtil.parseCategory(jObj, splash.getResWhereBean());
                    category.initResSetInfoBean();
                    splash.setData(category);
                    break;
                case LINK:
                    HotWordBean link = ParseUtil.parseLink(jObj);
                    splash.setData(link);
                    break;
                // Only THEME, FONT, WALLPAPER and AOD detail types set data; any other subtype,
                // ringtone included, leaves data unset but the splash is still added.
                case DETAIL:
                	if (ResourceType.THEME == subType) {
						ThemeBean theme = ParseUtil.parseTheme(jObj, splash.getResWhereBean());
                        theme.setResWhereBean(splash.getResWhereBean());
                        theme.setResSetInfoBean(splash.getResSetInfoBean());
						theme.initResInfoBean();
						splash.setData(theme);
					} else if (ResourceType.FONT == subType) {
                        FontInfo font = ParseUtil.parseFont(jObj, splash.getResWhereBean());
                        font.setResWhereBean(splash.getResWhereBean());
                        font.setResSetInfoBean(splash.getResSetInfoBean());
                        font.initResInfoBean();
                        splash.setData(font);
                    } else if (ResourceType.WALLPAPER == subType) {
						Wallpaper walllpaper = ParseUtil.parseWallpaper(jObj, splash.getResWhereBean());
	                    walllpaper.setResWhereBean(splash.getResWhereBean());
	                    walllpaper.setResSetInfoBean(splash.getResSetInfoBean());
	                    walllpaper.initResInfoBean();
	                    splash.setData(walllpaper);
					} else if (ResourceType.AOD == subType) {
						AodBean aod = ParseUtil.parseAod(jObj);
						aod.setResWhereBean(splash.getResWhereBean());
						aod.setResSetInfoBean(splash.getResSetInfoBean());
						aod.initResInfoBean();
						splash.setData(aod);
					}
                    break;
                case ADVERTISEMENT:
                    AdLoader ad = ParseUtil.parseAd(jObj);
                    splash.setData(ad);
                    break;
                // A fresh set info is built with category "activity" and where "splash" fixed,
                // while id, type and name are copied from the splash's own set info bean.
                case LOTTERY:
                    Lottery lottery = ParseUtil.parseLottery(jObj);
                    lottery.setResWhereBean(splash.getResWhereBean());
                    ResSetInfoBean resSetInfo = new ResSetInfoBean();
                    resSetInfo.setResSetCategory("activity");
                    resSetInfo.setResSetId(splash.getResSetInfoBean().getResSetId());
                    resSetInfo.setResSetWhere("splash");
                    resSetInfo.setResSetType(splash.getResSetInfoBean().getResSetType());
                    resSetInfo.setResSetName(splash.getResSetInfoBean().getResSetName());
                    lottery.setResSetInfoBean(resSetInfo);
                    splash.setData(lottery);
                    break;
                default:
                    break;
            }

            splashes.add(splash);

        }

        return splashes;
    }

	/**
	 * Null response returns null and a non-zero code throws. total is read from the top level, not
	 * from data. Missing data returns a collection with only total set; a missing splash_list
	 * leaves the items null. splash_config's duration, is_skip and is_open are stored as display
	 * type, status and page type.
	 */
	public static SplashCollection parseSplashResponse(JSONObject response) throws JSONException, ThemeException {
		SplashCollection collection = null;
		if (response == null)
			return collection;
		
		int errCode = response.optInt("code");
		if (errCode != 0) {
			throw ThemeException.exception(errCode, response.optString("message"));
		}
		
		collection = new SplashCollection();
		int total = response.optInt("total");
		collection.setTotal(total);
		
		JSONObject data = response.optJSONObject("data");
		if (data == null) {
			return collection;
		}
		
		JSONArray splashList = data.optJSONArray("splash_list");
		collection.setItems(parseSplashArray(splashList));

        JSONObject config = data.optJSONObject("splash_config");
        if (config != null) {
            collection.setDisplayType(config.optInt("duration"));
            collection.setStatus(config.optInt("is_skip"));
            collection.setPageType(config.optInt("is_open"));
        }
		
		return collection;
	}

	/**
	 * Reads only ad_id and ad_type; both banners and splashes call it with the resource object.
	 */
	private static AdLoader parseAd(JSONObject o) {
        AdLoader ad = new AdLoader();
        int id = o.optInt("ad_id");
        int type = o.optInt("ad_type");
        ad.setAdId(id);
        ad.setAdType(type);
        return ad;
    }

	/**
	 * Null input returns an empty HotWordBean rather than null. Keys go to differently named
	 * setters: icon to subtitle, id to sort order and url to description.
	 */
	public static HotWordBean parseLink(JSONObject o) {
	    HotWordBean link = new HotWordBean();
	    if (o != null) {
            link.setSubtitle(o.optString("icon"));
            link.setSortOrder(o.optInt("id"));
            link.setSummary(o.optString("summary"));
            link.setTitle(o.optString("title"));
            link.setDescription(o.optString("url"));
            link.setResType(ResourceType.getType(o.optInt("variety_type")));
        }
	    return link;
    }

	/**
	 * Optional fields are set only when their keys exist. The verification flag is read under the
	 * key spelled verfied and stored as text; a nested company is parsed by parseCompany.
	 */
	public static Designer parseDesigner(JSONObject designerObj) {
		Designer designer = new Designer();
		designer.setID(designerObj.optInt("id"));
		designer.setName(designerObj.optString("designer_name"));
		if (designerObj.has("company")) {
			designer.setCompany(parseCompany(designerObj.optJSONObject("company")));
		}
		if (designerObj.has("email")) {
			designer.setEmail(designerObj.optString("email"));
		}
		if (designerObj.has("mobile")) {
			designer.setMobile(designerObj.optString("mobile"));
		}
		if (designerObj.has("website")) {
			designer.setWebSite(designerObj.optString("website"));
		}
		if (designerObj.has("weibo")) {
			designer.setWeibo(designerObj.optString("weibo"));
		}
		if (designerObj.has("verfied")) {
			designer.setVerified(designerObj.optString("verfied"));
		}
		if (designerObj.has("summary")) {
			designer.setSummary(designerObj.optString("summary"));
		}
		return designer;
	}

    /**
     * id and company_name are always written, with 0 or empty text when missing; the contact and
     * summary fields are set only when present.
     */
    public static DeveloperInfo parseCompany(JSONObject companyObj) {

		DeveloperInfo company = new DeveloperInfo();

		int id = companyObj.optInt("id");
		String name = companyObj.optString("company_name");

		company.setID(id);
		company.setName(name);

		if (companyObj.has("email")) {
			company.setEmail(companyObj.optString("email"));
		}

		if (companyObj.has("phone")) {
			company.setPhone(companyObj.optString("phone"));
		}

		if (companyObj.has("website")) {
			company.setWebSite(companyObj.optString("website"));
		}

		if (companyObj.has("weibo")) {
			company.setWeibo(companyObj.optString("weibo"));
		}

		if (companyObj.has("address")) {
			company.setAddress(companyObj.optString("address"));
		}

		if (companyObj.has("summary")) {
			company.setSummary(companyObj.optString("summary"));
		}

		return company;
	}

	/**
	 * Recursive: the parent object and each child are parsed with the same where bean and get
	 * initResSetInfoBean, while the category itself is left for the caller to initialise. The
	 * where bean is only passed down and is never attached to a category here. Depth follows the
	 * JSON nesting.
	 */
	public static Category parseCategory(JSONObject resObj, ResWhereBean where) {

		Category category = new Category();

		category.setID(resObj.optInt("id"));
		category.setIconUrl(resObj.optString("icon"));
		category.setHalfIconUrl(resObj.optString("half_icon"));
		category.setName(resObj.optString("category_name"));

		ResourceType type = ResourceType.getType(resObj.optInt("variety_type"));
		category.setType(type);

		if (resObj.has("summary")) {
			category.setSummary(resObj.optString("summary"));
		}

		if (resObj.has("parent")) {
			Category parentCategory = parseCategory(resObj.optJSONObject("parent"), where);
			parentCategory.initResSetInfoBean();
			category.setParentCategory(parentCategory);
		}

		// children must be an array when present, and each child must be an object; children keep
		// server order.
		if (resObj.has("children")) {
			JSONArray arrayObj = resObj.optJSONArray("children");

			int size = arrayObj.length();
			List<Category> childNodes = new ArrayList<Category>();
			for (int i = 0; i < size; ++i) {
				JSONObject nodeObj = arrayObj.optJSONObject(i);
				Category child = parseCategory(nodeObj, where);
				child.initResSetInfoBean();
				childNodes.add(child);
			}
			category.setChildrenList(childNodes);
		}

		return category;
	}
    
    /**
     * Builds a ResourceItem from a ringtone object. For example, with ring_url empty, audio_url
     * "a.mp3", mp3_size 300 and aac_size 200, the ring url becomes "a.mp3" and the ring size 300;
     * with a non-empty ring_url the size is 200. Both raw sizes are also kept.
     */
    public static ResourceItem parseRingtone(JSONObject ringObj) {
        ResourceItem ring = new ResourceItem();
        
        // ring_id is read as text, so a numeric id becomes its string form.
        String resNo = ringObj.optString("ring_id");
        String name = ringObj.optString("name");
        String summary = ringObj.optString("summary");
        String singer = ringObj.optString("singer");
        String audioUrl = ringObj.optString("audio_url");
        String ringUrl = ringObj.optString("ring_url");
        int duration = ringObj.optInt("duration");
        long listennTime = ringObj.optLong("listen_count");
        long downloadNum = ringObj.optLong("download_num");
        int tagType = ringObj.optInt("tag_type");
        int mp3Size = ringObj.optInt("mp3_size");
        int acc3Size = ringObj.optInt("aac_size");
        
        int isFavorite = ringObj.optInt("is_favorite");
        int isLottery = ringObj.optInt("is_lottery");
        
        // Prefer the ring file (AAC) when present, otherwise fall back to the audio file (MP3)
        ring.setResNo(resNo)
        .setName(name)
        .setSinger(singer)
        .setSummary(summary)
        .setAudioUrl(audioUrl)
        .setRingUrl((!TextUtils.isEmpty(ringUrl)) ? ringUrl : audioUrl)
        .setDuration(duration).setListenCount(listennTime)
        .setDownloadNum(downloadNum)
        .setTagType(tagType)
        .setRingSize((!TextUtils.isEmpty(ringUrl)) ? acc3Size : mp3Size)
        .setMp3Size(mp3Size)
        .setAacSize(acc3Size)
        .setIsFavorite(isFavorite)
        .setIsLottery(isLottery);
        
        return ring;
    }

	/**
	 * id, name, urls and resource type are always written; state and corner_text are set only when
	 * present, so the bean keeps its defaults otherwise.
	 */
	public static Lottery parseLottery(JSONObject lotteryObj) {

		Lottery lottery = new Lottery();
		int id = lotteryObj.optInt("lottery_id");
		String name = lotteryObj.optString("name");
		String thumbNailPicUrl = lotteryObj.optString("thumbnail_pic_url");
		String lotteryUrl = lotteryObj.optString("lottery_url");
		int resSetType = lotteryObj.optInt("resource_type");

		lottery.setId(id);
		lottery.setName(name);
		lottery.setThumbNailPicUrl(thumbNailPicUrl);
		lottery.setLotteryUrl(lotteryUrl);
                
		lottery.setResSetType(resSetType);

		if (lotteryObj.has("state")) {
			int state = lotteryObj.optInt("state");
			lottery.setState(state);
		}

		if (lotteryObj.has("corner_text")) {
			String cornerText = lotteryObj.optString("corner_text");
			lottery.setCornerText(cornerText);
		}

		return lottery;
	}

	/**
	 * summary is optional; id and generation read as 0 when missing.
	 */
	public static GenerationInfo parseGeneration(JSONObject generationModelObj) {
		GenerationInfo generation = new GenerationInfo();
		generation.setID(generationModelObj.optInt("id"));
		generation.setGeneration(generationModelObj.optInt("generation"));
		if (generationModelObj.has("summary")) {
			generation.setSummary(generationModelObj.optString("summary"));
		}
		return generation;
	}

	/**
	 * image_url becomes the small image url and normal_image_url the normal one, with its width
	 * and height read as 0 when missing.
	 */
	public static ImageInfo parseScreenshot(JSONObject screenshotObj) {
		ImageInfo screenshot = new ImageInfo();
		screenshot.setID(screenshotObj.optInt("id"));
		screenshot.setSmallImageUrl(screenshotObj.optString("image_url"));
		screenshot.setNormalImageUrl(screenshotObj.optString("normal_image_url"));
		screenshot.setNormalImageWidth(screenshotObj.optInt("normal_image_width"));
		screenshot.setNormalImageHeight(screenshotObj.optInt("normal_image_height"));
		return screenshot;
	}

	/**
	 * Reads a theme_item object. File url, md5, size, screenshots, qr code and generation_model
	 * are set only when present; the other fields are always written with defaults for missing
	 * keys.
	 */
	public static ThemeVersion parseThemeVersion(JSONObject version) {
		ThemeVersion theme = new ThemeVersion();

		theme.setID(version.optInt("id"));

		version.has("theme");
		theme.setItemName(version.optString("item_name"));
		theme.setVersionCode(version.optInt("version_code"));
		theme.setVersionName(version.optString("version_name"));

		if (version.has("file_url")) {
			theme.setFileUrl(version.optString("file_url"));
		}
		if (version.has("file_md5")) {
			theme.setFileMD5(version.optString("file_md5"));
		}
		if (version.has("file_size")) {
			theme.setFileSize(version.optLong("file_size"));
		}

		theme.setDownloadNum(version.optInt("download_num"));
		theme.setIconUrl(version.optString("icon"));
		theme.setUpdateDesc(version.optString("update_description"));

		if (version.has("screenshots")) {
			JSONArray screenShotArray = version.optJSONArray("screenshots");
			List<ImageInfo> screenShotList = new ArrayList<ImageInfo>();
			int size = screenShotArray.length();
			for (int i = 0; i < size; ++i) {
				screenShotList.add(parseScreenshot(screenShotArray.optJSONObject(i)));
			}
			theme.setScreenShotList(screenShotList);
		}

		theme.setScreenRatio(version.optInt("screen_ratio"));

		if (version.has("qr_code")) {
			theme.setQRCodeURL(version.optString("qr_code"));
		}

		// The theme version reads its generation from generation_model, while the font version
		// reads it from generation.
		if (version.has("generation_model")) {
			JSONObject generationModelObj = version.optJSONObject("generation_model");
			theme.setGeneration(parseGeneration(generationModelObj));
		}

		theme.setCreateTime(version.optInt("create_time"));

		return theme;
	}

	/**
	 * Reads the subject's fields, attaches resWhere and initialises its set info. Each section
	 * gets the same resWhere instance. If resSetInfo has a non-negative position, it is written
	 * into that shared bean. Sections take resSetInfo when given and the subject's own set info
	 * bean otherwise.
	 */
	public static Subject parseSubject(JSONObject subjectObj, ResSetInfoBean resSetInfo, ResWhereBean resWhere) {
		Subject subject = new Subject();
        int subjectId = subjectObj.optInt("id");
        String subjectName = subjectObj.optString("subject_name");
        String subjectSummary = subjectObj.optString("summary");
        String thumbnail = subjectObj.optString("icon");
        String iconUrl = subjectObj.optString("normal_icon");
        String detailUrl = subjectObj.optString("description");
        int id = subjectObj.optInt("variety_type");
        subject.setId(subjectId);
        subject.setTitle(subjectName);
        subject.setSubtitle(subjectSummary);
        subject.setCoverUrl(thumbnail);
        subject.setBannerUrl(iconUrl);
        subject.setType(ResourceType.getType(id));
        subject.setUrl(detailUrl);
        subject.setResWhereBean(resWhere);
        subject.initResSetInfoBean();
        // Sections are read only when subject_name is present and sections is an array.
        if (subjectObj.has("subject_name")) {

            JSONArray sectionArray = subjectObj.optJSONArray("sections");
            if (sectionArray != null) {

                List<SubjectItem> sections = new ArrayList<SubjectItem>();
                int size = sectionArray.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject sectionObj = sectionArray.optJSONObject(i);
                    SubjectItem section = parseSectionItemData(sectionObj);
                    if(resSetInfo != null && resSetInfo.getPosition() >= 0) {
                    	resWhere.setPosition(resSetInfo.getPosition());
                    }
                    section.setResWhereBean(resWhere);
                   	if(resSetInfo == null) {
                   		section.setResSetInfoBean(subject.getResSetInfoBean());
                   	}else {
                   		section.setResSetInfoBean(resSetInfo);
                   	}
                    sections.add(section);
                }
                subject.setItems(sections);
            }
        }

        return subject;
    }
	
	/**
	 * Same code check as the list responses; data is parsed with a fresh where bean and no set
	 * info, so sections use the subject's own set info.
	 */
	public static Subject parseSubjectDetail(JSONObject root, String where) throws Exception {
		int errorCode = root.optInt("code");

		if (errorCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errorCode, errMessage);
		}

		return parseSubject(root.optJSONObject("data"), null, new ResWhereBean(where));
	}

	/**
	 * Copies id, name, summary and both icons; the caller attaches the where and set beans.
	 */
	public static SubjectItem parseSectionItemData(JSONObject sectionObj) {
		SubjectItem subjectItem = new SubjectItem();
		
		int id = sectionObj.optInt("id");
		String name = sectionObj.optString("section_name");
		String summary = sectionObj.optString("summary");
		String thumbnail = sectionObj.optString("icon");
		String iconUrl = sectionObj.optString("normal_icon");
		
		subjectItem.setId(id);
		subjectItem.setTitle(name);
		subjectItem.setSubtitle(summary);
		subjectItem.setCoverUrl(thumbnail);
		subjectItem.setBannerUrl(iconUrl);
		
		return subjectItem;
	}
	
	/**
	 * Like parseTheme for fonts: resWhere reaches only the nested category. The free window,
	 * lottery, favorite and sale price fields are optional. auth_information is copied into an
	 * AuthInfoBean without key and iv, which parseTheme and parseTrialInfo do read.
	 */
	public static FontInfo parseFont(JSONObject fontObj, ResWhereBean resWhere) {

		FontInfo fontInfo = new FontInfo();

		fontInfo.setFontId(fontObj.optInt("id"));
		fontInfo.setFontName(fontObj.optString("font_name"));

		if (fontObj.has("category")) {
			Category category = parseCategory(fontObj.optJSONObject("category"), resWhere);
			category.initResSetInfoBean();
			fontInfo.setCategory(category);
		}

		fontInfo.setDownloadNum(fontObj.optInt("download_num"));

		fontInfo.setVisitNum(fontObj.optInt("visit_num"));

		if (fontObj.has("font_item")) {
			JSONObject fontItemObj = fontObj.optJSONObject("font_item");
			fontInfo.setVersion(parseFontVersion(fontItemObj));
		}

		if (fontObj.has("summary")) {
			fontInfo.setSummary(fontObj.optString("summary"));
		}
		if (fontObj.has("description")) {
			fontInfo.setDescription(fontObj.optString("description"));
		}

		fontInfo.setStars((float) fontObj.optDouble("stars"));

		if (fontObj.has("designer")) {
			fontInfo.setDesigner(parseDesigner(fontObj.optJSONObject("designer")));
		}

		if (fontObj.has("company")) {
			fontInfo.setCompany(parseCompany(fontObj.optJSONObject("company")));
		}

		if (fontObj.has("tags")) {
			JSONArray tagArray = fontObj.optJSONArray("tags");
			List<TagInfo> tagList = new ArrayList<TagInfo>();
			int size = tagArray.length();
			for (int i = 0; i < size; ++i) {
				tagList.add(parseTag(tagArray.optJSONObject(i)));
			}
			fontInfo.setTagList(tagList);
		}

		// pay_type and pay_price are always written, as 0 or empty text when missing.
		fontInfo.setPayType(fontObj.optInt("pay_type"));
		fontInfo.setPayPrice(fontObj.optString("pay_price"));

		if (fontObj.has("free_begin_time")) {
			fontInfo.setFreeBeginTime(fontObj.optInt("free_begin_time"));
		}
		if (fontObj.has("free_end_time")) {
			fontInfo.setFreeEndTime(fontObj.optInt("free_end_time"));
		}
		if(fontObj.has("is_lottery")) {
			fontInfo.setIsLottery(fontObj.optInt("is_lottery"));
		}
		if(fontObj.has("is_favorite")) {
			fontInfo.setIsFavorite(fontObj.optInt("is_favorite"));
		}
		if(fontObj.has("sale_price")) {
			fontInfo.setSalePrice(fontObj.optString("sale_price"));
		}
		// The auth object must be a JSON object when the key is present.
		if(fontObj.has("auth_information")) {
			JSONObject authObj = fontObj.optJSONObject("auth_information");
			AuthInfoBean authInfo = new AuthInfoBean();
			authInfo.setIsCouldTrial(authObj.optInt("is_trial"));
			authInfo.setAuthResult(authObj.optInt("is_allowed"));
			authInfo.setPayPrice(authObj.optString("pay_price"));
			authInfo.setSalePrice(authObj.optString("sale_price"));
			authInfo.setEncryptFileMD5(authObj.optString("md5"));
			authInfo.setPayType(authObj.optInt("pay_type"));
			fontInfo.setAuthInfo(authInfo);
		}

		return fontInfo;
	}

	/**
	 * Optional fields are set only when their keys exist, so the bean's defaults hold otherwise.
	 * generations is stored as raw text, and the where bean reaches only the nested category.
	 */
	public static ThemeBean parseTheme(JSONObject themeObj, ResWhereBean where) {

		ThemeBean theme = new ThemeBean();
		theme.setID(themeObj.optInt("id"));
		theme.setThemeName(themeObj.optString("theme_name"));
		theme.setPackageName(themeObj.optString("package_name"));

		if (themeObj.has("category")) {
			Category category = parseCategory(themeObj.optJSONObject("category"), where);
			category.initResSetInfoBean();
			theme.setCategory(category);
		}
        if(themeObj.has("is_lottery")) {
            theme.setIsLottery(themeObj.optInt("is_lottery"));
        }
		theme.setDownloadNum(themeObj.optInt("download_num"));

		theme.setVisitNum(themeObj.optInt("visit_num"));

		if (themeObj.has("theme_item")) {
			JSONObject themeItemObj = themeObj.optJSONObject("theme_item");
			theme.setVersion(parseThemeVersion(themeItemObj));
		}

		if (themeObj.has("generations")) {
			theme.setGenerations(themeObj.optString("generations"));
		}

		if (themeObj.has("summary")) {
			theme.setSummary(themeObj.optString("summary"));
		}
		if (themeObj.has("description")) {
			theme.setDescription(themeObj.optString("description"));
		}

		theme.setStars((float) themeObj.optDouble("stars"));

		if (themeObj.has("designer")) {
			theme.setDesigner(parseDesigner(themeObj.optJSONObject("designer")));
		}

		if (themeObj.has("company")) {
			theme.setCompany(parseCompany(themeObj.optJSONObject("company")));
		}

		if (themeObj.has("tags")) {
			JSONArray tagArray = themeObj.optJSONArray("tags");
			List<TagInfo> tagList = new ArrayList<TagInfo>();
			int size = tagArray.length();
			for (int i = 0; i < size; ++i) {
				tagList.add(parseTag(tagArray.optJSONObject(i)));
			}
			theme.setTagList(tagList);
		}

		theme.setPayType(themeObj.optInt("pay_type"));
		theme.setPayPrice(themeObj.optString("pay_price"));

		if (themeObj.has("free_begin_time")) {
			theme.setFreeBeginTime(themeObj.optInt("free_begin_time"));
		}
		if (themeObj.has("free_end_time")) {
			theme.setFreeEndTime(themeObj.optInt("free_end_time"));
		}
		if(themeObj.has("is_trial")) {
			theme.setCouldTrial(themeObj.optInt("is_trial"));
		}
		if(themeObj.has("trial_time")) {
			theme.setTrialTime(themeObj.optInt("trial_time"));
		}
		if(themeObj.has("is_favorite")) {
			theme.setIsFavorite(themeObj.optInt("is_favorite"));
		}
		if(themeObj.has("sale_price")) {
			theme.setSalePrice(themeObj.optString("sale_price"));
		}
		// auth_information is copied with its key and iv, plus the same trial, allowance, price,
		// md5 and pay fields that parseFont reads.
		if(themeObj.has("auth_information")) {
			JSONObject authObj = themeObj.optJSONObject("auth_information");
			AuthInfoBean authInfo = new AuthInfoBean();
			authInfo.setKey(authObj.optString("key"));
			authInfo.setIv(authObj.optString("iv"));
			authInfo.setIsCouldTrial(authObj.optInt("is_trial"));
			authInfo.setAuthResult(authObj.optInt("is_allowed"));
			authInfo.setPayPrice(authObj.optString("pay_price"));
			authInfo.setSalePrice(authObj.optString("sale_price"));
			authInfo.setEncryptFileMD5(authObj.optString("md5"));
			authInfo.setPayType(authObj.optInt("pay_type"));
			theme.setAuthInfo(authInfo);
		}

		return theme;

	}

	/**
	 * Reads a font_item object. icon_big, icon_big_special and icon_show fill the big icon, the
	 * background icon and the show flag. The generation comes from the key generation.
	 */
	public static ProductInfo parseFontVersion(JSONObject versionObj) {

		ProductInfo versionInfo = new ProductInfo();

		versionInfo.setId(versionObj.optInt("id"));
		versionInfo.setItemName(versionObj.optString("item_name"));
		versionInfo.setVersionCode(versionObj.optInt("version_code"));
		versionInfo.setVersionName(versionObj.optString("version_name"));

		if (versionObj.has("file_url")) {
			versionInfo.setFileUrl(versionObj.optString("file_url"));
		}
		if (versionObj.has("file_md5")) {
			versionInfo.setFileMD5(versionObj.optString("file_md5"));
		}
		if (versionObj.has("file_size")) {
			versionInfo.setFileSize(versionObj.optLong("file_size"));
		}

		versionInfo.setDownloadNum(versionObj.optInt("download_num"));

		versionInfo.setIconUrl(versionObj.optString("icon"));
		versionInfo.setmIconUrlBig(versionObj.optString("icon_big"));
		versionInfo.setmIconUrlBg(versionObj.optString("icon_big_special"));
		versionInfo.setmIsShowBg(versionObj.optInt("icon_show"));

		versionInfo.setUpdateDesc(versionObj.optString("update_description"));

		if (versionObj.has("screenshots")) {
			JSONArray screenShotArray = versionObj.optJSONArray("screenshots");
			List<ImageInfo> screenShotList = new ArrayList<ImageInfo>();
			int size = screenShotArray.length();
			for (int i = 0; i < size; ++i) {
				screenShotList.add(parseScreenshot(screenShotArray.optJSONObject(i)));
			}
			versionInfo.setScreenShotList(screenShotList);
		}

		versionInfo.setScreenRatio(versionObj.optInt("screen_ratio"));

		if (versionObj.has("qr_code")) {
			versionInfo.setQRCodeURL(versionObj.optString("qr_code"));
		}

		if (versionObj.has("generation")) {
			JSONObject generationModelObj = versionObj.optJSONObject("generation");
			versionInfo.setGeneration(parseGeneration(generationModelObj));
		}

		versionInfo.setCreateTime(versionObj.optInt("create_time"));

		return versionInfo;
	}

    /**
     * An item that throws is logged and skipped, so the result keeps only the favorites that
     * parsed.
     */
    public static List<FavoriteModel> parseFavoriteArray(JSONArray array) {

        int size = array.length();
        List<FavoriteModel> models = new ArrayList<FavoriteModel>();
        for (int i = 0; i < size; ++i) {
            JSONObject item = array.optJSONObject(i);
            try {
                FavoriteModel model = parseFavorite(item);
                models.add(model);
            } catch (Exception e) {
                ThemeLog.warnAlways(TAG, "parseFavoriteList error: " + e.getMessage());
            }
        }
        return models;
    }

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static List<FavoriteModel> parseFavoriteList(JSONObject root) throws Exception {
		List<FavoriteModel> favoriteList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray favoriteArray = root.optJSONArray("data");
		if (favoriteArray.length() > 0) {
			favoriteList = parseFavoriteArray(favoriteArray);
		}
		return favoriteList;
	}

	/**
	 * All favorites use where code 26, through one new bean per favorite. Only THEME, FONT and
	 * WALLPAPER produce data; other types return with only id and type set. No set info is
	 * attached.
	 */
	public static FavoriteModel parseFavorite(JSONObject item) {
        FavoriteModel favorite = new FavoriteModel();

        favorite.setId(item.optInt("id"));
        ResourceType resType = ResourceType.getType(item.optInt("variety_type"));
        favorite.setResType(resType);

        ResWhereBean resWhere = new ResWhereBean();
        resWhere.setResWhere("26");

        if (item.has("res")) {
            JSONObject resObj = item.optJSONObject("res");
            Object data;
            if (resType == ResourceType.THEME) {
                ThemeBean theme = parseTheme(resObj, resWhere);
                theme.setResWhereBean(resWhere);
                theme.initResInfoBean();
                data = new WebThemeModel(theme);
            } else if (resType == ResourceType.FONT) {
                FontInfo font = parseFont(resObj, resWhere);
                font.setResWhereBean(resWhere);
                font.initResInfoBean();
                data = new FontModel(font);
            } else if (resType == ResourceType.WALLPAPER) {
                Wallpaper wallpaper = parseWallpaper(resObj, resWhere);
                wallpaper.setResWhereBean(resWhere);
                wallpaper.initResInfoBean();
                data = new WallpaperData(wallpaper);
            } else {
                return favorite;
            }
            favorite.setData(data);
        }

        return favorite;
    }

    /**
     * Null cursor returns null. Otherwise one LocalTheme is built per row after the cursor's
     * current position, since only moveToNext is used. Columns are matched by name, so unknown
     * columns are ignored and missing ones leave defaults. Text holding the literal "null" becomes
     * empty, and initResInfoBean runs after the description is attached.
     */
    public static List<LocalTheme> parseLocalThemeCursor(Cursor cursor){
		if(cursor == null)
			return null;
		
		List<LocalTheme> localThemes = new ArrayList<>();
		
		String[] columns = cursor.getColumnNames();
		
		LocalTheme localTheme = null;
		ThemeDescription descriptionXML = null;
		while(cursor.moveToNext()){
			localTheme = new LocalTheme();
			String value = "";
			descriptionXML = new ThemeDescription();
			for(int i = 0; i < cursor.getColumnCount(); i++){
				String columnName = columns[i];
				if(columnName.equals("import_time")){
					long import_time = cursor.getLong(i);
					localTheme.setmImportTime(import_time);
				}else if(columnName.equals("theme_generation")){
					value = cursor.getString(i);
					// A stored "null" string becomes "", while an SQL NULL stays null, because
					// getString returns null and the equals test is false.
					value = "null".equals(value)? "" : value;
					descriptionXML.setThemeGeneration(value);
				}else if(columnName.equals("title")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setTitle(value);
				}else if(columnName.equals("title_cn")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setTitleCn(value);
				}else if(columnName.equals("author")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setAuthor(value);
				}else if(columnName.equals("author_id")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setAuthorId(value);
				}else if(columnName.equals("version")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setVersionName(value);
				}else if(columnName.equals("description")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setDescription(value);
				}else if(columnName.equals("update_info")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setUpdateInfo(value);
				}else if(columnName.equals("source")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setSource(value);
				}else if(columnName.equals("package_size")){
					long package_size = cursor.getLong(i);
					localTheme.setThemeSize(package_size);
				}else if(columnName.equals("md5")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					localTheme.setFileMD5(value);
				}else if(columnName.equals("imported_type")){
					int resourceType = cursor.getInt(i);
					localTheme.setThemeType(resourceType);
				}else if(columnName.equals("category")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setCategory(value);
				}else if(columnName.equals("tag")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setTag(value);
				}else if(columnName.equals("resolution")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					descriptionXML.setScreen(value);
				}else if(columnName.equals("file_path")){
					value = cursor.getString(i);
					value = "null".equals(value)? "" : value;
					localTheme.setThemeInfosPath(value);
				}else if(columnName.equals("web_theme_id")){
					localTheme.setThemeId(cursor.getInt(i));
				}else if(columnName.equals("web_theme_version_id")){
					localTheme.setThemeItemId(cursor.getInt(i));
				}else if(columnName.equals("theme_lock_screen_name")){
					value = cursor.getString(i);
					value = "null".equals(value) ? "" : value;
					descriptionXML.setLockscreenPackagename(value);
				}else if(columnName.equals("theme_lock_screen_versioncode")){
					value = cursor.getString(i);
					value = "null".equals(value) ? "" : value;
					descriptionXML.setLockscreenVersioncode(value);
				}else if(columnName.equals("theme_lock_screen_support_engine")){
					value = cursor.getString(i);
					value = "null".equals(value) ? "" : value;
					descriptionXML.setAcceptKernal(value);
				}else if(columnName.equals("theme_unlock_pattern")) {
					value = cursor.getString(i);
					value = "null".equals(value) ? "" : value;
					descriptionXML.setUnlockPattern(value);
				}else if(columnName.equals("price")){
					value = cursor.getString(i);
					descriptionXML.setPrice("null".equals(value) ? "" : value);
					localTheme.setPrice(value);
				}else if(columnName.equals("sale_price")){
					value = cursor.getString(i);
					descriptionXML.setPrice("null".equals(value) ? "" : value);
					localTheme.setSalePrice(value);
				}else if(columnName.equals("theme_display_priority")) {
					localTheme.setPriority(cursor.getInt(i));
				}else if(columnName.equals("pay_type")) {
					localTheme.setPayType(cursor.getInt(i));
				}else if(columnName.equals("is_trialed")) {
					// Only the value 1 counts as trialed; 0 or any other integer gives false.
					localTheme.setIsTrialed(cursor.getInt(i) == 1? true : false);
				}else if(columnName.equals("hue")){
					localTheme.setHue(cursor.getFloat(i));
				}else if(columnName.equals("module_type")) {
					localTheme.setModuleTypes(cursor.getString(i));
				}
				
			}
			
			localTheme.setDescriptionXML(descriptionXML);
			localTheme.initResInfoBean();
			localThemes.add(localTheme);
		}
		
		return localThemes;
	}

	/**
	 * Same column-by-name walk as parseLocalThemeCursor, with font columns and web_font ids. The
	 * type-2 check runs after initResInfoBean, so a filtered font is fully built before it is
	 * dropped.
	 */
	public static List<LocalFont> parseLocalFontCursor(Cursor cursor) {
		if(cursor == null)
			return null;
		
		List<LocalFont> localFonts = new ArrayList<>();
		
		String[] columns = cursor.getColumnNames();
		
		while(cursor.moveToNext()){
			LocalFont localFont = new LocalFont();
			FontDescriptionXml descriptionXML = new FontDescriptionXml();
			for(int i = 0; i < cursor.getColumnCount(); i++){
				String columnName = columns[i];
				if(columnName.equals("import_time")){
					long import_time = cursor.getLong(i);
					localFont.setmImportTime(import_time);
				}else if(columnName.equals("ui_generation")){
					String generation = cursor.getString(i);
					generation = "null".equals(generation) ? "" : generation;
					descriptionXML.setFontGeneration(generation);
				}else if(columnName.equals("title")){
					String title = cursor.getString(i);
					title = "null".equals(title) ? "" : title;
					descriptionXML.setTitle(title);
				}else if(columnName.equals("title_cn")){
					String titleCn = cursor.getString(i);
					titleCn = "null".equals(titleCn) ? "" : titleCn;
					descriptionXML.setTitleCn(titleCn);
				}else if(columnName.equals("author")){
					String author = cursor.getString(i);
					author = "null".equals(author) ? "" : author;
					descriptionXML.setAuthor(author);
				}else if(columnName.equals("author_id")){
					String authorId = cursor.getString(i);
					authorId = "null".equals(authorId) ? "" : authorId;
					descriptionXML.setAuthorId(authorId);
				}else if(columnName.equals("version")){
					String versionName = cursor.getString(i);
					versionName = "null".equals(versionName) ? "" : versionName;
					descriptionXML.setVersionName(versionName);
				}else if(columnName.equals("description")){
					String description = cursor.getString(i);
					description = "null".equals(description) ? "" : description;
					descriptionXML.setDescription(description);
				}else if(columnName.equals("update_info")){
					String updateInfo = cursor.getString(i);
					updateInfo = "null".equals(updateInfo) ? "" : updateInfo;
					descriptionXML.setUpdateInfo(updateInfo);
				}else if(columnName.equals("source")){
					String source = cursor.getString(i);
					source = "null".equals(source) ? "" : source;
					descriptionXML.setSource(source);
				}else if(columnName.equals("package_size")){
					long packageSize = cursor.getLong(i);
					localFont.setFontSize(packageSize);
				}else if(columnName.equals("md5")){
					String md5 = cursor.getString(i);
					md5 = "null".equals(md5) ? "" : md5;
					localFont.setFileMD5(md5);
				}else if(columnName.equals("imported_type")){
					int resourceType = cursor.getInt(i);
					localFont.setFontType(resourceType);
				}else if(columnName.equals("category")){
					String category = cursor.getString(i);
					category = "null".equals(category) ? "" : category;
					descriptionXML.setCategory(category);
				}else if(columnName.equals("tag")){
					String tag = cursor.getString(i);
					tag = "null".equals(tag) ? "" : tag;
					descriptionXML.setTag(tag);
				}else if(columnName.equals("file_path")){
					String filePath = cursor.getString(i);
					filePath = "null".equals(filePath) ? "" : filePath;
					localFont.setFontInfosPath(filePath);
				}else if(columnName.equals("web_font_id")){
					localFont.setFontId(cursor.getInt(i));
				}else if(columnName.equals("web_font_version_id")){
					localFont.setFontItemId(cursor.getInt(i));
				}else if(columnName.equals("price")){
					// The description gets the cleaned price while the font keeps the raw value.
					String price = cursor.getString(i);
					descriptionXML.setPrice("null".equals(price) ? "" : price);
					localFont.setPrice(price);
				}else if(columnName.equals("font_display_priority")){
					int priority = cursor.getInt(i);
					localFont.setPriority(priority);
				}else if(columnName.equals("pay_type")){
					int payType = cursor.getInt(i);
					localFont.setPayType(payType);
				}else if(columnName.equals("font_res_md5")){
					String fontResMd5 = cursor.getString(i);
					fontResMd5 = "null".equals(fontResMd5) ? "" : fontResMd5;
					localFont.setFontResMD5(fontResMd5);
				}else if(columnName.equals("hue")){
					localFont.setHue(cursor.getFloat(i));
				}
			}
			
			localFont.setDescriptionXML(descriptionXML);
			localFont.initResInfoBean();
			// Fonts of type 2 are only listed when the device supports them
			if (!FeatureUtil.isFontTypeTwoEnabled() && 2 == localFont.getFontType()) {
				continue;
			}
			localFonts.add(localFont);
		}
		
		return localFonts;
	}

	/**
	 * Each ringtone gets a fresh where bean with the given position, while all of them share
	 * resSetInfo; every element must be an object.
	 */
	public static List<ResourceItem> parseRingtoneArray(JSONArray info, String where, int position, ResSetInfoBean resSetInfo) {
		int infoSize = info.length();
		List<ResourceItem> ringList = new ArrayList<ResourceItem>();
		for (int i = 0; i < infoSize; ++i) {
		    JSONObject item = info.optJSONObject(i);
		    ResourceItem ring = parseRingtone(item);
		    ring.setResWhereBean(new ResWhereBean(where, position));
		    ring.setResSetInfoBean(resSetInfo);
		    ring.initResInfoBean();
		    ringList.add(ring);
		}
		return ringList;

	}

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static List<ResourceItem> parseRingtoneResponse(JSONObject root, String where, int position, ResSetInfoBean resSetInfo) throws Exception {
		List<ResourceItem> ringList = null;

		int errCode = root.optInt("code");
		if(errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}
		JSONArray ringArray = root.optJSONArray("data");
		if(ringArray.length() > 0) {
		    ringList = parseRingtoneArray(ringArray, where, position, resSetInfo);
		}
		return ringList;
	}
	
    /**
     * Null cursor returns null. Values are copied without the "null" text cleanup used for themes
     * and fonts, and initResInfoBean runs once all columns of a row are read.
     */
    public static List<LocalRing> parseLocalRingtoneCursor(Cursor cursor) {
        if(cursor == null) {
            return null;
        }
        List<LocalRing> localRingList = new ArrayList<LocalRing>();
        String[] columnNames = cursor.getColumnNames();
        while(cursor.moveToNext()) {
            LocalRing ring = new LocalRing();
            for(int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = columnNames[i];
                if("import_time".equals(columnName)) {
                    ring.setImportTime(cursor.getLong(i));
                    
                } else if("resno".equals(columnName)) {
                    ring.setResNo(cursor.getString(i));
                    
                } else if("duration".equals(columnName)) {
                    ring.setRingDuration(cursor.getLong(i));
                    
                } else if("ring_name".equals(columnName)) {
                    ring.setRingName(cursor.getString(i));
                    
                } else if("file_path".equals(columnName)) {
                    ring.setRingPath(cursor.getString(i));
                    
                } else if("ring_singer".equals(columnName)) {
                    ring.setRingSinger(cursor.getString(i));
                    
                } else if("ring_size".equals(columnName)) {
                    ring.setRingSize(cursor.getLong(i));
                    
                } else if("ring_type".equals(columnName)) {
                    ring.setRingType(cursor.getInt(i));
                    
                }
            }
            ring.initResInfoBean();
            localRingList.add(ring);
        }
        return localRingList;
    }

	/**
	 * Reads the columns title, _data, duration and _size by name for every row. The cursor must be
	 * non-null and contain all four, since getColumnIndex gives -1 for a missing column. Each ring
	 * gets resNo "0", an empty singer and type 1.
	 */
	public static List<LocalRing> parseSystemRingtoneCursor(Cursor cursor) {
		List<LocalRing> ringList = new ArrayList<LocalRing>();
		while (cursor.moveToNext()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String path = cursor.getString(cursor.getColumnIndex("_data"));
			long duration = cursor.getLong(cursor.getColumnIndex("duration"));
			long size = cursor.getLong(cursor.getColumnIndex("_size"));
			LocalRing ring = new LocalRing();
			ring.setResNo("0");
			ring.setRingName(title);
			ring.setRingDuration(duration);
			ring.setRingSinger("");
			ring.setRingType(1);
			ring.setRingPath(path);
			ring.setRingSize(size);
			ring.initResInfoBean();
			ringList.add(ring);
		}
		return ringList;
	}

	/**
	 * Like parseWallpaperArray: two equal where beans per font, one for the nested category and
	 * one attached to the font, and a shared resSetInfo.
	 */
	public static List<FontInfo> parseFontArray(JSONArray themeArray, String where, int position, ResSetInfoBean resSetInfo) {
		int themeSize = themeArray.length();

		List<FontInfo> themeList = new ArrayList<FontInfo>();
		for (int i = 0; i < themeSize; ++i) {
			FontInfo theme = parseFont(themeArray.optJSONObject(i), new ResWhereBean(where, position));
			theme.setResWhereBean(new ResWhereBean(where, position));
			theme.setResSetInfoBean(resSetInfo);
			theme.initResInfoBean();
			themeList.add(theme);
		}

		return themeList;

	}

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static List<FontInfo> parseFontResponse(JSONObject root, String where, int position, ResSetInfoBean resSetInfo) throws Exception {
		List<FontInfo> categoryList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray themeArray = root.optJSONArray("data");
		if (themeArray.length() > 0) {
			categoryList = parseFontArray(themeArray, where,position,resSetInfo);
		}

		return categoryList;
	}

	/**
	 * Null cursor logs and returns null. Text values holding "null" become empty, and the web
	 * wallpaper id becomes the wallpaper id.
	 */
	public static List<LocalWallpaper> parseLocalWallpaperCursor(Cursor cursor) {
		if (cursor == null) {
			ThemeLog.infoAlways(TAG, "parseLocalWallpaperCursor  cursor is null");
			return null;
		}
		List<LocalWallpaper> wallpapers = new ArrayList<LocalWallpaper>();
		String[] columnNames = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			LocalWallpaper wallpaper = new LocalWallpaper();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String columnName = columnNames[i];
				if (columnName.equals("import_time")) {
					wallpaper.setImportTime(cursor.getLong(i));
				} else if (columnName.equals("md5")) {
					String md5 = cursor.getString(i);
					md5 = "null".equals(md5) ? "" : md5;
					wallpaper.setFileMd5(md5);
				} else if (columnName.equals("imported_type")) {
					wallpaper.setWallpaperType(cursor.getInt(i));
				} else if (columnName.equals("tag")) {
					String tag = cursor.getString(i);
					tag = "null".equals(tag) ? "" : tag;
					wallpaper.setTag(tag);
				} else if (columnName.equals("file_path")) {
					String filePath = cursor.getString(i);
					filePath = "null".equals(filePath) ? "" : filePath;
					wallpaper.setFilePath(filePath);
				} else if (columnName.equals("web_wallpaper_id")) {
					wallpaper.setId(cursor.getInt(i));
				} else if (columnName.equals("wallpaper_display_priority")) {
					wallpaper.setPriority(cursor.getInt(i));
				}
			}
			wallpaper.initResInfoBean();
			wallpapers.add(wallpaper);
		}
		return wallpapers;
	}

	/**
	 * Builds local wallpapers from the _data column with id 0 and type 1; a null cursor gives an
	 * empty list. Device checks may then trim the list: on the first model the last entry is
	 * dropped; on the second, with more than two entries, the first three are dropped.
	 */
	public static List<LocalWallpaper> parseLocalWallpaperList(Cursor cursor) {
		List<LocalWallpaper> lWallpapers = new ArrayList<LocalWallpaper>();
		if (cursor != null) {
			while(cursor.moveToNext()) {
				String modelId = cursor.getString(cursor.getColumnIndex("_data"));
				LocalWallpaper lWallpaper = new LocalWallpaper();
				lWallpaper.setId(0);
				lWallpaper.setFilePath(modelId);
				lWallpaper.setWallpaperType(1);
				lWallpaper.initResInfoBean();
				lWallpapers.add(lWallpaper);
			}
		}

		// Some device models hide a few of the built-in wallpapers
		if (lWallpapers.size() > 0 && SystemUtil.isNx606j() && !SystemUtil.isNx606VarietyLockScreen()) {
			// The early return keeps the second device check from also applying.
			lWallpapers.remove(lWallpapers.size() - 1);
			return lWallpapers;
		}
		
		if (lWallpapers.size() > 2 && SystemUtil.isNx616j() && !SystemUtil.isNx616VarietyLockScreen()) {
			// Removing from the highest index down keeps each index pointing at its original
			// entry. For example, [a, b, c, d] becomes [d].
			lWallpapers.remove(2);
			lWallpapers.remove(1);
			lWallpapers.remove(0);
		}
		return lWallpapers;
	}

	/**
	 * id and name are always written. Thumbnail, file fields, category, summary, description,
	 * designer, company, tags and favorite flag are set only when present, and resWhere reaches
	 * only the nested category.
	 */
	public static Wallpaper parseWallpaper(JSONObject wallpaperObj, ResWhereBean resWhere) {

		Wallpaper wallpaper = new Wallpaper();
		wallpaper.setId(wallpaperObj.optInt("id"));
		wallpaper.setName(wallpaperObj.optString("name"));

		if (wallpaperObj.has("thumbnail")) {
			wallpaper.setThumbNail(wallpaperObj.optString("thumbnail"));
		}

		if(wallpaperObj.has("file_url")){
			wallpaper.setAddress(wallpaperObj.optString("file_url"));
		}
		if(wallpaperObj.has("file_md5")){
			wallpaper.setFileMd5(wallpaperObj.optString("file_md5"));
		}
		if(wallpaperObj.has("file_size")){
			wallpaper.setFileSize(wallpaperObj.optLong("file_size"));
		}
		
		if(wallpaperObj.has("category")) {
			Category category = parseCategory(wallpaperObj.optJSONObject("category"), resWhere);
			category.initResSetInfoBean();
			wallpaper.setCategory(category);
		}
		
		wallpaper.setDownloadNum(wallpaperObj.optInt("download_num"));
		wallpaper.setVisitNum(wallpaperObj.optInt("visit_num"));
		if (wallpaperObj.has("summary")) {
			wallpaper.setSummary(wallpaperObj.optString("summary"));
		}
		if (wallpaperObj.has("description")) {
			wallpaper.setDescription(wallpaperObj.optString("description"));
		}
		wallpaper.setStars((float) wallpaperObj.optDouble("stars"));
		if (wallpaperObj.has("designer")) {
			wallpaper.setDesigner(parseDesigner(wallpaperObj.optJSONObject("designer")));
		}
		if (wallpaperObj.has("company")) {
			wallpaper.setCompany(parseCompany(wallpaperObj.optJSONObject("company")));
		}
		if (wallpaperObj.has("tags")) {
			JSONArray tagArray = wallpaperObj.optJSONArray("tags");
			List<TagInfo> tagList = new ArrayList<TagInfo>();
			int size = tagArray.length();
			for (int i = 0; i < size; ++i) {
				tagList.add(parseTag(tagArray.optJSONObject(i)));
			}
			wallpaper.setTagList(tagList);
		}
		
		if(wallpaperObj.has("is_favorite")) {
		    int isFavorite = wallpaperObj.optInt("is_favorite");
		    wallpaper.setIsFavorite(isFavorite);
		}
		return wallpaper;
	}

    /**
     * Purchases use where code 27, with one bean shared by every model built in the call. Only
     * THEME and FONT produce models, so any other type gives an empty list; an item that throws is
     * logged and skipped.
     */
    public static ArrayList<Object> parsePurchaseArray(JSONArray array, ResourceType resType) {

        int size = array.length();
        ArrayList<Object> models = new ArrayList<Object>();
        ResWhereBean resWhere = new ResWhereBean();
        resWhere.setResWhere("27");
        for (int i = 0; i < size; ++i) {
            JSONObject item = array.optJSONObject(i);
            try {
				Object model = null;
				if (ResourceType.THEME == resType) {
					ThemeBean theme = parseTheme(item, resWhere);

					theme.setResWhereBean(resWhere);
					theme.initResInfoBean();
					model = new WebThemeModel(theme);

				} else if (ResourceType.FONT == resType) {
					FontInfo font = parseFont(item, resWhere);

					font.setResWhereBean(resWhere);
					font.initResInfoBean();
					model = new FontModel(font);
				}
	            if(model != null) {
	            	models.add(model);
	            }
			}catch (Exception e) {
				ThemeLog.infoAlways(TAG, "parsePurchaseList  Exception: " + e.getMessage());
			}
        }
        return models;
    }

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static ArrayList<Object> parsePurchaseResponse(JSONObject root,ResourceType type) throws Exception {

		ArrayList<Object> purchaseList = null;
		int errCode = root.optInt("code");

		if (errCode != 0) {
			String errMessage = root.optString("message");
			errMessage = TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage;
			throw ThemeException.exception(errCode, errMessage);
		}

		JSONArray purchaseArray = root.optJSONArray("data");
		if (purchaseArray.length() > 0) {
			purchaseList = parsePurchaseArray(purchaseArray,type);
		}

		return purchaseList;
	}

	/**
	 * Null response returns null and a non-zero code throws. On code 0 a list is returned, empty
	 * when the array is missing or empty; data must be an object and each element an object.
	 */
	public static List<KeyWordBean> parseHotKeywords(JSONObject response) throws ThemeException {
		List<KeyWordBean> hotKeywords = null;
		if(response != null) {
			int errCode = response.optInt("code");
			if(errCode == 0) {
				hotKeywords = new ArrayList<>();
				JSONObject data = response.optJSONObject("data");
				JSONArray hotKeywordArray = data.optJSONArray("hot_keyword_list");
				if(hotKeywordArray != null && hotKeywordArray.length() > 0) {
					for(int i = 0; i < hotKeywordArray.length(); i++) {
						JSONObject json = hotKeywordArray.optJSONObject(i);
						KeyWordBean keyWord = new KeyWordBean();
						keyWord.setKeyWord(json.optString("keyword"));
						keyWord.setResType(ResourceType.getType(json.optInt("variety_type")));
						hotKeywords.add(keyWord);
					}
				}
			}else {
				throw ThemeException.exception(errCode, response.optString("message"));
			}
		}
		return hotKeywords;
	}
	
	/**
	 * Same null and code rules as parseHotKeywords. Elements are read with optString, so a numeric
	 * entry becomes its text and a null one becomes empty.
	 */
	public static List<String> parseDefaultKeywords(JSONObject response) throws ThemeException {
		List<String> defaultKeywords = null;
		if(response != null) {
			int errCode = response.optInt("code");
			if(errCode == 0) {
				defaultKeywords = new ArrayList<String>();
				JSONObject data = response.optJSONObject("data");
				JSONArray defaultKeywordArray = data.optJSONArray("default_keyword_list");
				if(defaultKeywordArray != null && defaultKeywordArray.length() > 0) {
					for(int i = 0; i < defaultKeywordArray.length(); i++) {
						defaultKeywords.add(defaultKeywordArray.optString(i));
					}
				}
				
			}else {
				throw ThemeException.exception(errCode, response.optString("message"));
			}
		}
		return defaultKeywords;
	}

	/**
	 * Same null and code rules as parseHotKeywords, but non-object elements are skipped instead of
	 * being read.
	 */
	public static List<KeyWordBean> parseSuggestKeywords(JSONObject response) throws ThemeException {
		List<KeyWordBean> suggestKeywords = null;
		if(response != null) {
			int errCode = response.optInt("code");
			if(errCode == 0) {
				suggestKeywords = new ArrayList<KeyWordBean>();
				JSONObject data = response.optJSONObject("data");
				JSONArray suggeetKeywordArray = data.optJSONArray("suggest_keyword_list");
				if(suggeetKeywordArray != null && suggeetKeywordArray.length() > 0) {
					for(int i = 0; i < suggeetKeywordArray.length(); i++) {
						JSONObject json = suggeetKeywordArray.optJSONObject(i);
						if(json != null) {
							KeyWordBean keywordBean = new KeyWordBean();
							keywordBean.setKeyWord(json.optString("keyword"));
							keywordBean.setResType(ResourceType.getType(json.optInt("variety_type")));
							suggestKeywords.add(keywordBean);
						}
					}
				}
				
			}else {
				throw ThemeException.exception(errCode, response.optString("message"));
			}
		}
		
		return suggestKeywords;
	}

	/**
	 * Builds one TypedData per object element, typed from variety_type, with its resource parsed
	 * by that type. An unknown type still adds an entry with its type and no data. Resources get a
	 * null where bean and no initResInfoBean, and for THEME the resource must be an object.
	 */
	public static List<TypedData> parseDownloadList(JSONObject response) throws ThemeException {
		List<TypedData> downloadList = null;
		if(response != null) {
			int errCode = response.optInt("code");
			if(errCode == 0) {
				downloadList = new ArrayList<>();
				JSONArray dataArray = response.optJSONArray("data");
				if(dataArray != null && dataArray.length() > 0) {
					for(int i = 0; i < dataArray.length(); i++) {
						JSONObject json = dataArray.optJSONObject(i);
						if(json != null) {
							TypedData data = new TypedData();
							ResourceType type = ResourceType.getType(json.optInt("variety_type"));
							data.setType(type);
							JSONObject resource = json.optJSONObject("resource");
							if(ResourceType.THEME == type) {
								ThemeBean theme = parseTheme(resource, null);
								data.setData(theme);
							}else if(ResourceType.FONT == type) {
								FontInfo font = parseFont(resource, null);
								if(font != null) {
									data.setData(font);
								}else {
									continue;
								}
							}else if(ResourceType.WALLPAPER == type) {
								Wallpaper wallpaper = parseWallpaper(resource, null);
								if(wallpaper != null) {
									data.setData(wallpaper);
								}else {
									continue;
								}
							}else if(ResourceType.RINGTONE == type) {
								ResourceItem ringtone = parseRingtone(resource);
								if(ringtone != null) {
									data.setData(ringtone);
								}else {
									continue;
								}
							}
							
							downloadList.add(data);
						}
						
					}
				}
				
			}else {
				throw ThemeException.exception(errCode, response.optString("message"));
			}
		}
		return downloadList;
	}

	/**
	 * Throws on a non-zero code and otherwise returns a list, empty when data is missing. The type
	 * is read once from data and applies to every element. Themes and fonts are marked with
	 * lottery flag 1 and wallpapers are not. An unsupported type still adds a pair carrying only
	 * its type.
	 */
	public static List<ResDataPair> parseLotteryResourceList(JSONObject response) throws ThemeException {
		List<ResDataPair> resourceList = null;
		if (response != null) {
			int errCode = response.optInt("code");
			if (errCode != 0) {
				throw ThemeException.exception(errCode, response.optString("message"));
			}
			resourceList = new ArrayList<>();
			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				ResourceType type = ResourceType.getType(data.optInt("variety_type"));
				// resources must be an array whenever data is present.
				JSONArray resArray = data.optJSONArray("resources");
				for (int i = 0; i < resArray.length(); i++) {
					JSONObject json = resArray.optJSONObject(i);
					if (json != null) {
						ResDataPair lotteryResource = new ResDataPair();
						lotteryResource.setDetailInfo(type);
						ResInfoHolder detail;
						if (ResourceType.THEME == type) {
							ThemeBean theme = parseTheme(json, null);
							detail = theme;
							theme.setIsLottery(1);
							lotteryResource.setResData(detail);
						} else if (ResourceType.FONT == type) {
							FontInfo font = parseFont(json, null);
							detail = font;
							if (detail == null) {
								continue;
							}
							font.setIsLottery(1);
							lotteryResource.setResData(detail);
						} else if (ResourceType.WALLPAPER == type) {
							detail = parseWallpaper(json, null);
							if (detail == null) {
								continue;
							}
							lotteryResource.setResData(detail);
						}
						resourceList.add(lotteryResource);
					}
				}
			}
		}
		return resourceList;
	}

	/**
	 * Returns data as an int, or -1 when the key is absent. optInt accepts numeric text and gives
	 * 0 for anything else, so {"code":0,"data":"7"} returns 7 and {"code":0,"data":"x"} returns 0.
	 */
	public static int parseIntResult(JSONObject root) throws Exception {
		int errCode = root.optInt("code");
		if (errCode != 0) {
			String errMessage = root.optString("message");
			throw ThemeException.exception(errCode, TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage);
		}
		if (root.has("data")) {
			return root.optInt("data");
		}
		return -1;
	}

	/**
	 * is_config is stored as an integer level; a missing data object leaves the bean's default.
	 */
	public static IdentityLevelConfig parseIdentityConfig(JSONObject root) throws Exception {
		int errCode = root.optInt("code");
		if (errCode != 0) {
			String errMessage = root.optString("message");
			throw ThemeException.exception(errCode, TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage);
		}
		JSONObject data = root.optJSONObject("data");
		IdentityLevelConfig config = new IdentityLevelConfig();
		if (data != null) {
			config.setIdentityLevel(data.optInt("is_config"));
		}
		return config;
	}

	/**
	 * mobile sets verified and real_name sets identified. optBoolean gives false when a key is
	 * missing, and a missing data object leaves both at the bean's defaults.
	 */
	public static IdentityResult parseIdentityResult(JSONObject root) throws Exception {
		int errCode = root.optInt("code");
		if (errCode != 0) {
			String errMessage = root.optString("message");
			throw ThemeException.exception(errCode, TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage);
		}
		JSONObject data = root.optJSONObject("data");
		IdentityResult result = new IdentityResult();
		if (data != null) {
			boolean mobile = data.optBoolean("mobile");
			boolean realName = data.optBoolean("real_name");
			result.setVerified(mobile);
			result.setIdentified(realName);
		}
		return result;
	}

	/**
	 * Enabled only when is_config equals 1; 0, 2 or a missing value all give disabled.
	 */
	public static IdentityConfig parseFeatureConfig(JSONObject root) throws Exception {
		int errCode = root.optInt("code");
		if (errCode != 0) {
			String errMessage = root.optString("message");
			throw ThemeException.exception(errCode, TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage);
		}
		JSONObject data = root.optJSONObject("data");
		IdentityConfig config = new IdentityConfig();
		if (data != null) {
			config.setEnabled(data.optInt("is_config") == 1);
		}
		return config;
	}

	/**
	 * Null cursor returns null. Columns are matched by name and copied without "null" text
	 * cleanup; only price is converted, and a bad price leaves that entry's price unset.
	 */
	public static List<UpdateInfo> parseUpdateInfoCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		List<UpdateInfo> updateList = new ArrayList<UpdateInfo>();
		String[] columnNames = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			UpdateInfo info = new UpdateInfo();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String columnName = columnNames[i];
				if (columnName.equals("file_md5")) {
					info.setFileMD5(cursor.getString(i));
				} else if (columnName.equals("file_size")) {
					info.setFileSize(cursor.getLong(i));
				} else if (columnName.equals("file_url")) {
					info.setFileUrl(cursor.getString(i));
				} else if (columnName.equals("from_version")) {
					info.setFromVersion(cursor.getString(i));
				} else if (columnName.equals("to_version")) {
					info.setToVersion(cursor.getString(i));
				} else if (columnName.equals("version")) {
					info.setVersion(cursor.getString(i));
				} else if (columnName.equals("res_id")) {
					info.setID(cursor.getInt(i));
				} else if (columnName.equals("res_item_id")) {
					info.setItemID(cursor.getInt(i));
				} else if (columnName.equals("res_type")) {
					info.setResType(cursor.getInt(i));
				} else if (columnName.equals("res_name")) {
					info.setResName(cursor.getString(i));
				} else if (columnName.equals("price")) {
					// Float.parseFloat throws NumberFormatException on a non-numeric price and
					// NullPointerException on a null one. Either leaves this entry's price unset.
					try {
						info.setPrice(Float.parseFloat(cursor.getString(i)));
					} catch (NumberFormatException | NullPointerException e) {
						ThemeLog.warnAlways(TAG, "parseUpdateInfoCursor price error: " + e.getMessage());
					}
				} else if (columnName.equals("icon_url")) {
					info.setIconUrl(cursor.getString(i));
				} else if (columnName.equals("pay_type")) {
					info.setPayType(cursor.getInt(i));
				}
			}
			updateList.add(info);
		}
		return updateList;
	}

	/**
	 * Each element must be an object; there is no per-item catch.
	 */
	public static List<Comment> parseCommentArray(JSONArray array) {
		int size = array.length();
		List<Comment> comments = new ArrayList<Comment>();
		for (int i = 0; i < size; i++) {
			comments.add(parseComment(array.optJSONObject(i)));
		}
		return comments;
	}

	/**
	 * Same code check as the other list responses; an empty data array returns null.
	 */
	public static List<Comment> parseCommentList(JSONObject root) throws Exception {
		int errCode = root.optInt("code");
		if (errCode != 0) {
			String errMessage = root.optString("message");
			throw ThemeException.exception(errCode, TextUtils.isEmpty(errMessage) ? "unknown error" : errMessage);
		}
		JSONArray commentArray = root.optJSONArray("data");
		if (commentArray.length() > 0) {
			return parseCommentArray(commentArray);
		}
		return null;
	}

	/**
	 * is_wonderful and is_offical become true only when equal to 1. The user is optional: without
	 * it the comment is returned with no user and an info log. Both paths return the same fully
	 * filled comment.
	 */
	public static Comment parseComment(JSONObject json) {
		Comment comment = new Comment();
		int commentId = json.optInt("comment_id");
		String content = json.optString("content");
		int stars = json.optInt("stars");
		String relay = json.optString("relay");
		int upNum = json.optInt("up");
		int downNum = json.optInt("down");
		int interestNum = json.optInt("interest");
		int varietyType = json.optInt("variety_type");
		int resId = json.optInt("res_id");
		int resItemId = json.optInt("res_item_id");
		String resName = json.optString("res_name");
		int versionCode = json.optInt("version_code");
		String versionName = json.optString("version_name");
		long createTime = json.optLong("create_time");
		boolean wonderful = json.optInt("is_wonderful") == 1;
		boolean official = json.optInt("is_offical") == 1;
		comment.setCommentId(commentId).setContent(content).setStars(stars).setRelay(relay).setUpNum(upNum).setDownNum(downNum)
				.setInterestNum(interestNum).setVarietyType(varietyType).setResId(resId).setResItemId(resItemId).setResName(resName)
				.setVersionCode(versionCode).setVersionName(versionName).setCreateTime(createTime).setWonderful(wonderful).setOfficial(official);
		// When the key is present, user must be an object; missing user fields read as 0 or empty
		// text.
		if (json.has("user")) {
			JSONObject userObj = json.optJSONObject("user");
			UserBean user = new UserBean();
			int userId = userObj.optInt("user_id");
			String avatar = userObj.optString("avatar");
			String nickname = userObj.optString("user_nick");
			user.setUserId(userId);
			user.setAvatar(avatar);
			user.setNickname(nickname);
			comment.setUser(user);
			return comment;
		}
		ThemeLog.infoAlways(TAG, "parseComment userData = null");
		return comment;
	}

	/**
	 * Null cursor returns null. Columns are matched by name and copied raw; import_time is read
	 * with getInt here, while the theme and font cursors use getLong.
	 */
	public static List<LocalAod> parseLocalAodCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		List<LocalAod> localAods = new ArrayList<LocalAod>();
		String[] columnNames = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			LocalAod aod = new LocalAod();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String columnName = columnNames[i];
				if ("id".equals(columnName)) {
					aod.setId(cursor.getInt(i));
				} else if ("aod_id".equals(columnName)) {
					aod.setAodId(cursor.getInt(i));
				} else if ("title".equals(columnName)) {
					aod.setTitle(cursor.getString(i));
				} else if ("title_cn".equals(columnName)) {
					aod.setTitleCn(cursor.getString(i));
				} else if ("description".equals(columnName)) {
					aod.setDescription(cursor.getString(i));
				} else if ("author_id".equals(columnName)) {
					aod.setAuthorId(cursor.getString(i));
				} else if ("author".equals(columnName)) {
					aod.setAuthor(cursor.getString(i));
				} else if ("aod_type".equals(columnName)) {
					aod.setAodType(cursor.getInt(i));
				} else if ("aod_style".equals(columnName)) {
					aod.setAodStyle(cursor.getInt(i));
				} else if ("aod_time_setting".equals(columnName)) {
					aod.setAodTimeSetting(cursor.getInt(i));
				} else if ("version_id".equals(columnName)) {
					aod.setAodVersionId(cursor.getInt(i));
				} else if ("file_path".equals(columnName)) {
					aod.setFilePath(cursor.getString(i));
				} else if ("file_md5".equals(columnName)) {
					aod.setFileMD5(cursor.getString(i));
				} else if ("file_size".equals(columnName)) {
					aod.setFileSize(cursor.getLong(i));
				} else if ("import_time".equals(columnName)) {
					aod.setImportTime(cursor.getInt(i));
				} else if ("display_priority".equals(columnName)) {
					aod.setDisplayPriority(cursor.getInt(i));
				} else if ("hue".equals(columnName)) {
					aod.setHue(cursor.getFloat(i));
				} else if ("source_md5".equals(columnName)) {
					aod.setSourceMD5(cursor.getString(i));
				}
			}
			aod.initResInfoBean();
			localAods.add(aod);
		}
		return localAods;
	}

	/**
	 * A non-zero code throws and data must be an object. getInt and getString throw JSONException
	 * on a value of the wrong type, unlike the opt calls elsewhere. The login status is set true
	 * whenever parsing succeeds.
	 */
	public static UserBean parseUserInfo(JSONObject root) throws Exception {
		int errCode = root.optInt("code");
		if (errCode != 0) {
			throw ThemeException.exception(errCode, root.optString("message"));
		}
		JSONObject data = root.optJSONObject("data");
		UserBean user = new UserBean();
		if (data.has("user_id")) {
			user.setUserId(data.getInt("user_id"));
		}
		if (data.has("token_id")) {
			user.setTokenId(data.getString("token_id"));
		}
		if (data.has("avatar")) {
			user.setAvatar(data.getString("avatar"));
		}
		if (data.has("nickname")) {
			user.setNickname(data.getString("nickname"));
		}
		user.setLoginStatus(true);
		return user;
	}

	/**
	 * Null cursor returns null. event_id becomes the kind, event_time the timestamp, event_data
	 * the name and user_info the path.
	 */
	public static ArrayList<DialRecordBean> parseEventCursor(Cursor cursor) {
		if (cursor != null) {
			ArrayList<DialRecordBean> events = new ArrayList<DialRecordBean>();
			String[] columnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				DialRecordBean event = new DialRecordBean();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String columnName = columnNames[i];
					if (columnName.equals("event_id")) {
						event.setKind(cursor.getInt(i));
					} else if (columnName.equals("event_time")) {
						event.setTimestamp(cursor.getLong(i));
					} else if (columnName.equals("event_data")) {
						event.setName(cursor.getString(i));
					} else if (columnName.equals("user_info")) {
						event.setPath(cursor.getString(i));
					}
				}
				events.add(event);
			}
			return events;
		}
		return null;
	}

	/**
	 * There is no code check. getJSONObject throws on a non-object element, which fails the whole
	 * call; question and answer default to empty text.
	 */
	public static List<HotIssue> parseHotIssueArray(JSONArray array) throws Exception {
		List<HotIssue> issues = new ArrayList<HotIssue>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			String question = jsonObject.optString("question");
			String answer = jsonObject.optString("answer");
			issues.add(new HotIssue(question, answer));
		}
		return issues;
	}

	/**
	 * Null cursor returns null. Columns are matched by name, transferred is true only for 1, and
	 * initResInfoBean runs after each row is read.
	 */
	public static List<LocalDial> parseLocalDialCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		List<LocalDial> localDials = new ArrayList<LocalDial>();
		String[] columnNames = cursor.getColumnNames();
		while (cursor.moveToNext()) {
			LocalDial dial = new LocalDial();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String columnName = columnNames[i];
				if ("id".equals(columnName)) {
					dial.setId(cursor.getInt(i));
				} else if ("dial_id".equals(columnName)) {
					dial.setDialId(cursor.getInt(i));
				} else if ("title".equals(columnName)) {
					dial.setTitle(cursor.getString(i));
				} else if ("name".equals(columnName)) {
					dial.setName(cursor.getString(i));
				} else if ("description".equals(columnName)) {
					dial.setDescription(cursor.getString(i));
				} else if ("author_id".equals(columnName)) {
					dial.setAuthorId(cursor.getString(i));
				} else if ("author".equals(columnName)) {
					dial.setAuthor(cursor.getString(i));
				} else if ("version_id".equals(columnName)) {
					dial.setDialVersionId(cursor.getInt(i));
				} else if ("file_path".equals(columnName)) {
					dial.setFilePath(cursor.getString(i));
				} else if ("file_md5".equals(columnName)) {
					dial.setFileMD5(cursor.getString(i));
				} else if ("file_size".equals(columnName)) {
					dial.setFileSize(cursor.getLong(i));
				} else if ("import_time".equals(columnName)) {
					dial.setImportTime(cursor.getInt(i));
				} else if ("display_priority".equals(columnName)) {
					dial.setDisplayPriority(cursor.getInt(i));
				} else if ("hue".equals(columnName)) {
					dial.setHue(cursor.getFloat(i));
				} else if ("transferred".equals(columnName)) {
					dial.setTransferred(cursor.getInt(i) == 1 ? true : false);
				}
			}
			dial.initResInfoBean();
			localDials.add(dial);
		}
		return localDials;
	}
}
