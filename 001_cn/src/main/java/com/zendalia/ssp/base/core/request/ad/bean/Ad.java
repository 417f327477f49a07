package com.zendalia.ssp.base.core.request.ad.bean;

import android.util.SparseArray;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Bean for one ad response. The interaction_type, ad_type, ctop, rqto and rdto fields are linked
 * through the setters below, so set them through those methods.
 */
public class Ad {
    public static final int CRE_TYPE_DEFAULT = 5;
    public static final int CRE_TYPE_H5 = 4;
    public static final int CRE_TYPE_IMAGE = 2;
    public static final int CRE_TYPE_MIX = 3;
    /**
     * Assigned once per instance, so every Ad object, even one built from the same response, gets
     * its own id.
     */
    public final String adUUID = UUID.randomUUID().toString();
    public int ad_identify;                 // 返回的字段 ad_identify 唯一标识
    public int creative_type;               // 返回的字段 creative_type 广告类型
    public int interaction_type;            // 返回的字段 interaction_type 回调触发
    public int ad_type;                     // 接口请求的字段 ad_type 广告类型
    public long rqto;                       // 接口请求的字段 请求超时
    public long ctop;                       // 接口请求的字段 计费触发
    public long rdto;                       // 接口请求的字段 呈现超时
    public String clkurl = "";
    public SparseArray<String[]> trackerGroup;
    public String dplk;
    public int is_activate;
    public String bundle;
    public int dl_type;                     // 返回的字段 dl_type 下载类型

    public String app_name = "";            // 返回的字段 app名称
    public String dl_url = "";              // 返回的字段 下载url
    public String campaign_id = "";         // 返回的字段 活动id
    public String soft_src = "";
    public String adSlotId;                 // 请求的字段 代码位id
    public String adJson = "";              // 广告的源数据
    public Native nativ;
    public byte[] img;
    public int is_brand_pormotion = 0;      // 是否是品牌广告
    public int down_x = 0, down_y = 0, up_x = 0, up_y = 0;
    public String clickid = "";
    public String mSourceData = "";
    public int w;
    public int h;
    public int req_w;
    public int req_h;

    public String imgurl;//多图
    public Mix mix;
    public Search search;
    public boolean hasreplace = false;
    public boolean isCarousel = false;

    public String lgsrc; // 品牌广告 来源
    public int lg; // 品牌广告 类型

    // 标记当前曝光是否下发
    public boolean isSubDisTrk;

    // 标记当前点击是否下发
    public boolean isSubmitClkTrk;

    public String downloadName = "";

    /**
     * Builds the tracker URLs stored under key type. Duplicates collapse because the result is a
     * Set. A missing entry or any exception, including a null trackerGroup, gives an empty set and
     * never null.
     */
    public Set<String> getTracks(int type) {
        int adType;
        // Value for __ACTION_ID__: type 2 gives 5, 3 gives 7, 4 gives 6, and every other type
        // gives 0.
        if (type == 2) {
            adType = 5;
        } else {
            adType = 0;
        }
        if (type == 3) {
            adType = 7;
        }
        if (type == 4) {
            adType = 6;
        }
        String ua = "";
        try {
            // The stored UA is URL-encoded because it is pasted into URLs. If encoding fails, ua
            // stays "" and ${User-Agent} is replaced with nothing.
            ua = URLEncoder.encode(Utils.getSp().getString("UA_KEY", ""),
                    "utf-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        try {
            String[] trk_array = trackerGroup.get(type);
            if (trk_array == null)
                return new HashSet<String>();

            // Only types 1 to 4 get macro substitution. Any other type returns the URLs unchanged.
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                // ctrk & ftrk & clkthrough data is runtime-need
                Set<String> set = new HashSet<String>();
                for (String tracker : trk_array) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(",");
                    builder.append("ad");
                    builder.append(toString());
                    builder.append("ad." + "down_x: ");
                    builder.append(down_x);
                    builder.append(",ad." + "down_y:");
                    builder.append(down_y);
                    builder.append(",ad." + "up_x:");
                    builder.append(up_x);
                    builder.append(",ad." + "up_y:");
                    builder.append(up_y);
                    LogUtils.i(builder.toString());
                    // Both macro styles are filled in. With down_x=120, "${down_x}" and
                    // "__DOWN_X__" both become "120". For type 2, "__ACTION_ID__" becomes "5".
                    // Click coordinates are read now, so they must be set before this call.
                    set.add(tracker.replace("${down_x}", down_x + "")
                            .replace("${down_y}", down_y + "")
                            .replace("${up_x}", up_x + "")
                            .replace("${up_y}", up_y + "")
                            .replace("${User-Agent}", ua)
                            .replace("__REQ_WIDTH__", req_w + "")
                            .replace("__REQ_HEIGHT__", req_h + "")
                            .replace("__WIDTH__", w + "")
                            .replace("__HEIGHT__", h + "")
                            .replace("__DOWN_X__", down_x + "")
                            .replace("__DOWN_Y__", down_y + "")
                            .replace("__UP_X__", up_x + "")
                            .replace("__UP_Y__", up_y + "")
                            .replace("__ACTION_ID__", adType + "")
                            .replace("__CLICK_ID__", clickid + ""));
                }
                return set;
            } else
                return new HashSet<String>(Arrays.asList(trk_array));

        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<String>();
        }
    }

    /**
     * ad_type is stored first so the reset timeouts below are looked up against the new value. Any
     * earlier rqto or rdto is overwritten with the default, 3000 ms and 2000 ms.
     */
    public void setAdType(int ad_type) {
        this.ad_type = ad_type;
        // 当 ad_type 修改后，rqto 也跟着修改
        setRqto(0);
        // 当 ad_type 修改后，rdto 也跟着修改
        setRdto(0);
    }

    /**
     * 0 means derive ctop from interaction_type: 0 or 1 gives 2, 2 gives 4, 3 gives 3. Any other
     * interaction_type leaves ctop unchanged. A non-zero argument is stored as given.
     */
    public void setCtop(int ctop) {
        switch (ctop) {
            case 0:
                // ctop 值，根据不同的 interaction_type 进行调整处理
                switch (interaction_type) {
                    case 0:
                    case 1:
                        this.ctop = 2;
                        break;
                    case 2:
                        this.ctop = 4;
                        break;
                    case 3:
                        this.ctop = 3;
                        break;
                }
                break;
            default:
                this.ctop = ctop;
                break;
        }
    }

    /**
     * interaction_type is assigned before setCtop(0) so the derived ctop matches it. This replaces
     * any ctop set earlier.
     */
    public void setInteractionType(int interaction_type) {
        this.interaction_type = interaction_type;
        // 当 interaction_type 修改后，ctop 也跟着修改
        setCtop(0);
    }

    /**
     * 0 selects the default of 2000 ms for every ad_type. Other values are seconds and are stored
     * in milliseconds, so 5 becomes 5000.
     */
    public void setRdto(int rdto) {
        switch (rdto) {
            case 0:
                // rdto 值，根据不同的 ad_type 进行调整处理
                switch (ad_type) {
                    case 1:
                    case 2:
                        this.rdto = 2000;
                        break;
                    default:
                        this.rdto = 2000;
                        break;
                }
                break;
            default:
                this.rdto = rdto * 1000;
        }
    }

    /**
     * 0 selects the default of 3000 ms for every ad_type. Other values are seconds and are stored
     * in milliseconds, so 4 becomes 4000.
     */
    public void setRqto(int rqto) {
        switch (rqto) {
            case 0:
                // rqto 值，根据不同的 ad_type 进行调整处理
                switch (ad_type) {
                    case 1:
                    case 2:
                    case 3:
                        this.rqto = 3000;
                        break;
                    default:
                        this.rqto = 3000;
                        break;
                }
                break;
            default:
                this.rqto = rqto * 1000;
        }
    }

    public static class Native {
        public int type;
        public String title;
        public String sub_title;
        public String source;
        public String[] imgurl;
    }

    public static class Mix {
        public String title;
        public String text_color;
        public String bg_color;
        public String sub_title;
        public String imgurl;
        public String acimgurl;
        public byte[] icon;
        public byte[] acicon;
    }

    public static class Search {
        public int type;
        public String source;
        public String sub_title;
        public String title;
        public String[] imgurl;
        public Soft soft;
        public int search_ad_type;
    }

    public static class Soft {
        public String package_name;
        public String apk_size;
        public String channel_id;
        public String app_name;
        public int app_type;
        public int download_number;
    }
}
