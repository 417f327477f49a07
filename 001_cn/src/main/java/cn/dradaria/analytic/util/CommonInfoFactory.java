/*
 * Packs a list of JSON strings into report batches that share one batch id, app id and start time.
 * Strings up to 2048 chars are gathered into groups marked slice 0. A longer string first closes
 * the open group, then becomes a run of single-report lists numbered from 1 and tagged with a
 * slice position. Nothing is produced unless NubiaConfig.sAppId is already set.
 */
package cn.dradaria.analytic.util;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.analytic.sdk.NubiaConfig;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;
import java.util.List;

public class CommonInfoFactory {

    /**
     * Returns a three-digit string from 100 to 999: Math.random() lies in [0,1), so the scaled
     * value lies in [100,1000) and the int cast truncates.
     */
    private static String random() {
        double value = Math.random() * 900.0D + 100.0D;
        return String.valueOf((int)value);
    }

    public static ArrayList<ArrayList<ReportInfoBean>> splitContexts(Context context, List<String> jsonObjects) {
        ArrayList result = new ArrayList();
        if (jsonObjects != null) {
            if (jsonObjects.size() <= 0) {
                return result;
            }

            String appId = NubiaConfig.sAppId;
            if (TextUtils.isEmpty(appId)) {
                return result;
            }

            long currentTimeMillis = System.currentTimeMillis();
            // Batch id is the millisecond time, an underscore and the random suffix, so every
            // report built in this call carries the same id.
            String bigDataId = currentTimeMillis + "" + "_" + random();
            ArrayList zero = new ArrayList();
            int totalSize = 0;
            for (int i = 0; i < jsonObjects.size(); ++i) {
                String json = jsonObjects.get(i);
                int rpSize = json.length();
                totalSize += rpSize;
                if (rpSize > 2048) {
                    if (zero.size() > 0) {
                        result.add(zero);
                        zero = new ArrayList();
                    }

                    // Oversized entries are split into 2048-char slices, one report each
                    int packNum = rpSize / 2048;
                    // Rounds up: 5000 chars gives 2 full slices plus one of 904, so packNum is 3;
                    // because rpSize exceeds 2048, packNum is at least 2, so the first and last
                    // slice never coincide.
                    packNum = rpSize % 2048 > 0 ? packNum + 1 : packNum;
                    for (int j = 0; j < packNum; ++j) {
                        ReportInfoBean rp = new ReportInfoBean();
                        rp.setBigDataId(bigDataId);
                        rp.setAppId(appId);
                        rp.setStartTime(currentTimeMillis);
                        rp.setSeqNumber(j + 1);
                        rp.setSlice(1);
                        String value;
                        if (j == 0) {
                            rp.setSlicePos(0);
                            value = json.substring(j * 2048, (j + 1) * 2048);
                        } else if (j == packNum - 1) {
                            rp.setSlicePos(2);
                            value = json.substring(j * 2048);
                        } else {
                            rp.setSlicePos(1);
                            value = json.substring(j * 2048, (j + 1) * 2048);
                        }

                        rp.setValue(value);
                        ArrayList rps = new ArrayList();
                        rps.add(rp);
                        result.add(rps);
                        if (j == packNum - 1) {
                            zero.clear();
                            totalSize = 0;
                        }
                    }
                } else {
                    ReportInfoBean rp = new ReportInfoBean();
                    // totalSize already includes this entry, so when it passes 2048 the open group
                    // is closed without it and this entry starts the next group; each flushed
                    // group thus holds at most 2048 chars in total.
                    if (totalSize > 2048) {
                        result.add(zero);
                        zero = new ArrayList();
                        totalSize = rpSize;
                    }

                    rp.setBigDataId(bigDataId);
                    rp.setAppId(appId);
                    rp.setStartTime(currentTimeMillis);
                    rp.setSlice(0);
                    rp.setValue(json);
                    zero.add(rp);
                }
            }

            if (zero.size() > 0) {
                result.add(zero);
            }
        }

        return result;
    }
}
