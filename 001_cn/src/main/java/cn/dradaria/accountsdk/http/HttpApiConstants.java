package cn.dradaria.accountsdk.http;

/**
 * Account server hosts by server environment (HttpApis.setServerEnv: 0 dev, 1 test, 2 release).
 * The system property "cn.dradaria.accountsdk.host" points every environment at another host.
 */
public interface HttpApiConstants {
    String HOST_PROPERTY = "cn.dradaria.accountsdk.host";
    String[] SERVER_HOSTS = {"https://account-dev.accounts.example",
            "https://account-test.accounts.example", "https://account.accounts.example"};
}
