/*
 * Static helpers for the screen tests: one polls a condition while running the main looper, the
 * other signs in a VIP user with encrypted rules.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvevia.manager.LoginUserManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// helpers the screen tests share
final class TestSupport {

    // idles the main looper until done, for at most 30 s; fails if it never is
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 s; each sleep lets other threads work, and the idle then
        // runs what they posted.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // signs in a VIP user whose rules arrive encrypted with the web token, as SecurityUtil.decrypt reads them
    static void signInVip(String rules) throws Exception {
        String token = "web-token";
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the SHA-256 digest of the token, 32 bytes, so this is AES-256 with a
        // fresh random IV per call.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(token.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(rules.getBytes(StandardCharsets.UTF_8));
        // The IV goes first, then the ciphertext, all Base64 encoded; 5 bytes of rules pad to 16,
        // giving 32 bytes before encoding.
        byte[] data = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(sealed, 0, data, 16, sealed.length);
        LoginUserManager.setLoginUser(new LoginUserManager.LoginUser(true, Base64.getEncoder().encodeToString(data), token));
    }
}
