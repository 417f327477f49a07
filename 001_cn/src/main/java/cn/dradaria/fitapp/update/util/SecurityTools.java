package cn.dradaria.fitapp.update.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SyncML HMAC of a message: B64(H(B64(H(user:password)) ":" nonce ":" B64(H(body)))).
 */
public class SecurityTools {

    public static String getHMACValue(String algorithm, byte[] body, String userName,
            String password, byte[] nonce) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] credentials = Base64.encode(digest.digest((userName + ":" + password).getBytes()));
        byte[] bodyHash = Base64.encode(digest.digest(body));
        digest.update(credentials);
        digest.update((byte) ':');
        digest.update(nonce);
        digest.update((byte) ':');
        digest.update(bodyHash);
        return new String(Base64.encode(digest.digest()));
    }
}
