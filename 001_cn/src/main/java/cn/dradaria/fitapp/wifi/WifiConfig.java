package cn.dradaria.fitapp.wifi;

import java.util.Arrays;

/**
 * Holder for Wi-Fi configuration information.
 */
public class WifiConfig {
    /**
     * security holds an index into this array, so the order must stay fixed. For example, security
     * 2 means "PSK".
     */
    public static final String[] SECURITY_TYPES = {"NONE", "WEP", "PSK",
            "EAP",
            "WAPI_PSK",
            "WAPI_CERT"
    };

    public static final String[] EAP_METHODS = {"PEAP", "TLS", "TTLS", "PWD", "SIM", "AKA",
            "AKA_PRIME"
    };
    /**
     * A prefix of EAP_METHODS, so indices 0 to 3 mean the same method in both lists.
     */
    public static final String[] EAP_METHODS_NO_SIM = {"PEAP", "TLS", "TTLS", "PWD"};

    public static final String[] PHASE2_METHODS = {
            "NONE",
            "PAP",
            "MSCHAP",
            "MSCHAPV2",
            "GTC"
    };
    /**
     * Not a prefix of PHASE2_METHODS. Index 1 is "MSCHAPV2" here but "PAP" in the full list, so a
     * phase2Method index only has meaning together with the list it was taken from.
     */
    public static final String[] PHASE2_METHODS_NO_SIM = {"NONE", "MSCHAPV2", "GTC"};

    public static final String[] KEY_TYPES = {
            "ASCII",
            "HEX"
    };

    /**
     * SSID of target AP.
     */
    public String ssid;

    /**
     * Index of wifi security types.
     */
    public int security;

    /**
     * Wifi network password.
     */
    public String password;

    /**
     * The method of EAP auth, including TLS, TTLS, etc.
     */
    public int eapMethod;

    /**
     * Index of phase 2 methods.
     */
    public int phase2Method;

    /**
     * Contains all CA certificate keystore aliases.
     */
    public String[] caCerts = new String[0];

    /**
     * Index of CA certificate keystore alias.
     */
    public int selectedCaCert;

    public String domain;

    /**
     * Contains all client certificate keystore aliases.
     */
    public String[] clientCerts = new String[0];

    /**
     * Index of client certificate keystore alias.
     */
    public int selectedClientCert;

    public String unspecified;

    public String useSystemCerts;

    public String doNotValidate;

    public String multipleCertSet;

    public String doNotProvide;

    /**
     * The identity of client.
     */
    public String identity;

    /**
     * Anonymous identity of client.
     */
    public String anonymousIdentity;

    /**
     * Contains all SIM card names.
     */
    public String[] simCards = new String[0];

    /**
     * The index of chosen SIM card.
     */
    public int selectedSimCard;

    public int wapiPskType;

    /**
     * Contains all WAPI certificate keystore aliases.
     */
    public String[] wapiCertPaths = new String[0];

    /**
     * Index of the chosen WAPI certificate keystore alias.
     */
    public int selectedWapiCertPath;

    public boolean eapMethodNoSim;

    /**
     * Arrays.toString prints each alias array's elements, and prints "null" if a field has been
     * set to null.
     */
    @Override
    public String toString() {
        return "WifiConfig [SSID=" + ssid + ", security=" + security
                + ", password=" + password + ", eapMethod=" + eapMethod +
                ", eapMethodNoSim=" + eapMethodNoSim
                + ", phase2Method=" + phase2Method + ", caCerts=" + Arrays.toString(caCerts)
                + ", selectedCaCert=" + selectedCaCert + ", domain=" + domain
                + ", clientCerts=" + Arrays.toString(clientCerts)
                + ", selectedClientCert=" + selectedClientCert + ", unspecified="
                + unspecified + ", useSystemCerts=" + useSystemCerts + ", doNotValidate="
                + doNotValidate + ", multipleCertSet=" + multipleCertSet + ", doNotProvide="
                + doNotProvide + ", identity=" + identity + ", anonymousIdentity="
                + anonymousIdentity + ", simCards=" + Arrays.toString(simCards) + ", selectedSimCard="
                + selectedSimCard + ", wapiPskType=" + wapiPskType + ", wapiCertPaths="
                + Arrays.toString(wapiCertPaths) + ", selectedwapiCertPath="
                + selectedWapiCertPath + "]";
    }
}
