/*
 * Decrypts a file with AES in CBC mode with PKCS5 padding, where the file key arrives
 * Base64-encoded and itself AES-encrypted. decryptFile first unwraps that key through decryptKey,
 * which Base64-decodes it and decrypts it with a built-in key and IV through the same
 * createCipher. It then streams the source file through a decrypting CipherOutputStream into the
 * target. Failures are logged and reported as false rather than thrown.
 */
package cn.dradaria.thememanager.model.business.payment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.dradaria.thememanager.util.ThemeLog;

public class AesUtils {

    /**
     * Returns a cipher set up for decryption only; init throws unless the key is 16, 24 or 32
     * bytes and the IV is 16 bytes.
     */
    public static Cipher createCipher(byte[] keyByte, byte[] ivByte) throws Exception{
        SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivByte);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher;
    }

    public static boolean decryptFile(String srcFile, String dstFile, String encodeKey, String iv) {
        File sourceFile = new File(srcFile);
        File targetFile = new File(dstFile);
        FileInputStream in = null;
        FileOutputStream out = null;
        CipherOutputStream cout = null;
        boolean isSuccess = true;
        try {
            if(!targetFile.exists()) {
               targetFile.createNewFile();
            }
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(targetFile);
            // The IV string is used as its raw UTF-8 bytes, not Base64-decoded like the key, so it
            // must encode to exactly 16 bytes.
            Cipher cipher = createCipher(decryptKey(encodeKey), iv.getBytes("UTF-8"));
            cout = new CipherOutputStream(out, cipher);

            byte buf[] = new byte[1024 * 32];
            for (int number = in.read(buf); number != -1; number = in.read(buf)) {
                cout.write(buf, 0, number);
                cout.flush();
            }
        } catch (Exception e) {
            isSuccess = false;
            ThemeLog.warnAlways("AESUtils", "Exception: e = " + e.getMessage());
        } finally{
            try {
                // Closing cout writes the last decrypted block into out and closes it, so it has
                // to happen before out is closed.
                if ( cout != null  ) {
                    cout.close();
                }
                if ( out != null ) {
                    out.close();
                }
                if ( in != null )
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return isSuccess;
        
    }

    private static byte[] decryptKey(String encryptedKey) throws  Exception{
        byte[] decodedKey = Base64Decoder.decode(encryptedKey);
        Cipher cipher = createCipher("YOUR_AES_KEY_16B".getBytes("UTF-8"), "abcdefgh12345678".getBytes("UTF-8"));
        return cipher.doFinal(decodedKey);
        
    }

}
