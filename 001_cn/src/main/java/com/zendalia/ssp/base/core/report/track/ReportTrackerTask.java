/*
 * Sends each URL of a set in turn through the base network task, reusing one task object and
 * swapping in a new DnsBean before every send. The request type, body and gzip flag are shared by
 * all URLs in the set. When the adhub flag is set, requests carry the device's default browser
 * User-Agent. The processor calls isLastRequest and getUrl from its callbacks to learn which URL a
 * result belongs to and when the batch ends.
 */
package com.zendalia.ssp.base.core.report.track;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Set;

class ReportTrackerTask extends AbsNetTask {
    private Set<String> mTracks;

    private boolean mIsAdhub = false;

    private boolean isLastRequest = false;

    private byte[] entity = null;

    ReportTrackerTask(Set<String> trackers) {
        super(ReqType.Get);
        mTracks = trackers;
        setReTry(true);
    }

    ReportTrackerTask(Set<String> trackers, boolean isAdhub) {
        super(ReqType.Get);
        mIsAdhub = isAdhub;
        mTracks = trackers;
        setReTry(true);
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected String getUrl() {
        // Returns whichever URL run is currently sending.
        return mDnsBean.url;
    }

    @Override
    public ITask.LaunchMode getLaunchMode() {

        return ITask.LaunchMode.ADD_NEW;
    }

    boolean isLastRequest() {
        return isLastRequest;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection conn) {
        if (mIsAdhub) {
            String userAgent = "";
            // WebSettings.getDefaultUserAgent exists from API 17. Older devices, or any exception,
            // fall back to the http.agent system property, and an empty result sets no header.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Context context = Utils.getContext();
                    userAgent = WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }

            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("user-agent", userAgent);
            }

        }

        // The Host header is sent only when the bean carries a host.
        if (!TextUtils.isEmpty(mDnsBean.host)) {
            conn.setRequestProperty("Host", mDnsBean.host);
        }

    }

    @Override
    protected byte[] getEntity() {
        if (entity != null) {
            return entity;
        }
        // Without a body set, an empty array is sent.
        return new byte[] { };
    }

    @Override
    public void run() {
        Iterator<String> iterator = mTracks.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            String track = iterator.next();
            mDnsBean = new DnsBean();
            // Whitespace around stored URLs is trimmed before sending.
            mDnsBean.url = track.trim();
            LogUtils.i("send url:" + mDnsBean.url);
            i++;
            // Counting sent URLs against the set size flags the final one before super.run, so its
            // callbacks already see isLastRequest as true. For three URLs the flag is set on the
            // third. An empty set sends nothing and never sets the flag.
            if (i == mTracks.size()) {
                isLastRequest = true;
            }
            super.run();
        }

    }

    public void setEntity(byte[] body) {
        entity = body;
    }

    public void setIsGzip(boolean isGzip) {
        super.isGzipRequest = isGzip;
    }
    
    //设置请求类型
    public void setReqType(ReqType reqType){
        super.reqType = reqType;
    }
}
