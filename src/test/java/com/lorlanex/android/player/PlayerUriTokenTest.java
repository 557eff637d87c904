/*
 * Checks the token that PlayerUriToken appends to URLs carrying a MtsHlsUriToken. The URL gains an
 * underscore and a hex string. Decrypted with AES/ECB/PKCS5Padding, that string splits on
 * underscores into uid, device id and a millisecond time taken during the call.
 */
package com.lorlanex.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerUriTokenTest {

    @Test
    public void appendsTokenThatDecryptsToUidDeviceAndTime() throws Exception {
        PlayerUriToken.INSTANCE.setDeviceId("device1");
        String url = "http://host/v.m3u8?MtsHlsUriToken=abcdefgh123";
        long before = System.currentTimeMillis();
        String tokened = PlayerUriToken.INSTANCE.getMtsHlsUriToken(url);
        assertTrue(tokened.startsWith(url + "_"));

        String hex = tokened.substring(url.length() + 1);
        // Two hex digits make one byte, so "a1ff" gives 0xa1 and 0xff.
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the token's first eight characters followed by eight X characters.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("abcdefghXXXXXXXX".getBytes(StandardCharsets.UTF_8), "AES"));
        String[] parts = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8).split("_");
        // Only the device id is set in this test, and the uid part reads 0.
        assertEquals("0", parts[0]);
        assertEquals("device1", parts[1]);
        long time = Long.parseLong(parts[2]);
        assertTrue(time >= before && time <= System.currentTimeMillis());

        // A URL without a token longer than eight characters is left as it is.
        assertEquals("http://host/v.mp4?MtsHlsUriToken=abcdefgh", PlayerUriToken.INSTANCE.getMtsHlsUriToken("http://host/v.mp4?MtsHlsUriToken=abcdefgh"));
        // A URL with no token at all also comes back unchanged.
        assertEquals("http://host/v.mp4", PlayerUriToken.INSTANCE.getMtsHlsUriToken("http://host/v.mp4"));
    }
}
