package cn.dradaria.accountsdk.http.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.dradaria.accountsdk.http.HttpApiConstants;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.standin.account.AccountServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpApisTest {
    private AccountServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServerStandIn("client-id-1", "client-secret-0123456789");
        System.setProperty(HttpApiConstants.HOST_PROPERTY, server.getUrl());
        Map<String, String> device = new HashMap<String, String>();
        device.put("unique_id", "u1");
        device.put("mobile_mac", "m1");
        device.put("apk_version", "1.0");
        device.put("lang", "en_US");
        HttpApis.configure("client-id-1", "client-secret-0123456789", null, device, 2, "nubia");
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpApiConstants.HOST_PROPERTY);
        server.stop();
    }

    /** The sealed call reaches the server (key = secret, iv = id) and its code comes back. */
    @Test
    public void checkAccountExistsAnswersTheServersCode() {
        server.addAccount("13800000000");
        assertEquals(0, HttpApis.checkAccountExists("13800000000").getCode());
        assertEquals(1, HttpApis.checkAccountExists("13900000000").getCode());
    }

    /** No server: the call ends in the network error code -1. */
    @Test
    public void unreachableServerGivesNetworkError() {
        server.stop();
        CommonResponse response = HttpApis.checkAccountExists("13800000000");
        assertEquals(-1, response.getCode());
    }

    /** The sealed request holds only the cipher text and the token id; the cipher text opens
     * with the padded secret and id and starts with the parameters. */
    @Test
    public void aesParametersAreSecretAndIdPadded() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", "a b");
        params.put("auth_token_id", "id");
        new AesFormatDataImpl().encryptParams(params, "secret", "client");
        assertEquals(2, params.size());
        String plain = new AesCbc128().decrypt("secret0000000000", "client0000000000",
                (String) params.get("format_data_result"));
        assertTrue(plain, plain.contains("username=a+b"));
        assertTrue(plain, plain.contains("format_data_timestamp="));
    }
}
