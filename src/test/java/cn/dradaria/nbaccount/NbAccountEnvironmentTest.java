package cn.dradaria.nbaccount;

import static org.junit.Assert.assertEquals;

import cn.dradaria.accountsdk.http.util.HttpApis;
import cn.dradaria.oauthsdk.api.NetConfig;

import com.dradaria.analytics.upload.AnalyticsSdk;
import com.dradaria.analytics.upload.StatisticsUtil;

import org.junit.After;
import org.junit.Test;

public class NbAccountEnvironmentTest {

    @After
    public void release() {
        NbAccountEnvironment.setEnvironment(NbAccountEnvironment.Environment.RELEASE);
    }

    /** Each environment sets the account server, the OAuth host and the analytics mode together. */
    @Test
    public void environmentSetsServerOAuthHostAndAnalyticsMode() {
        NbAccountEnvironment.setEnvironment(NbAccountEnvironment.Environment.TEST);
        assertEquals(1, HttpApis.getServerEnv());
        assertEquals("https://sdk-account-test.accounts.example", NetConfig.getBaseUrl());
        assertEquals(AnalyticsSdk.RunMode2.Test, StatisticsUtil.getRunMode());

        NbAccountEnvironment.setEnvironment(NbAccountEnvironment.Environment.DEV);
        assertEquals(0, HttpApis.getServerEnv());
        assertEquals("https://sdk-account-dev.accounts.example", NetConfig.getBaseUrl());
        assertEquals(AnalyticsSdk.RunMode2.Dev, StatisticsUtil.getRunMode());

        NbAccountEnvironment.setEnvironment(NbAccountEnvironment.Environment.RELEASE);
        assertEquals(2, HttpApis.getServerEnv());
        assertEquals(AnalyticsSdk.RunMode2.Release, StatisticsUtil.getRunMode());
    }
}
