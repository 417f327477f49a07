package cn.dradaria.oauthsdk.api;

public class NetConfig {
    private static Environment environment = Environment.RELEASE;

    public enum Environment {
        RELEASE,TEST,DEBUG
    }

    /**
     * Any environment other than TEST or DEBUG, null included, maps to the release host. The
     * system property "cn.dradaria.oauthsdk.host" points every environment at another host.
     */
    public static String getBaseUrl(){
        String host = System.getProperty("cn.dradaria.oauthsdk.host");
        if (host != null) {
            return host;
        }
        if(Environment.RELEASE==environment){
            return "https://sdk-account.accounts.example";
        }else if(Environment.TEST==environment){
            return "https://sdk-account-test.accounts.example";
        }else if(Environment.DEBUG==environment){
            return "https://sdk-account-dev.accounts.example";
        }else{
            return "https://sdk-account.accounts.example";
        }
    }

    /**
     * Process-wide setting; every later request uses the new base URL.
     */
    public static void setEnvironment(Environment env){
        environment = env;
    }

}
