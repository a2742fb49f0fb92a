/*
 * putSecure and getSecure are inverses over the default SharedPreferences. A value is turned into
 * UTF-8 bytes, encrypted with Crypto using cipherKey joined with salt, then Base64 encoded without
 * line wrapping; reading reverses each step. Both calls must pass the same key, cipher key and
 * salt, or the read yields the empty string.
 */
package com.norratro.utils.android;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.norratro.utils.Crypto;

import java.nio.charset.StandardCharsets;

/**
 * Values kept encrypted (Crypto, key = cipherKey + salt) and Base64 encoded in the default
 * SharedPreferences.
 */
@SuppressWarnings("deprecation")
public final class PreferenceStorage {

    public static void putSecure(Context ctx, String key, String value, String cipherKey, String salt) {
        // The key bytes are just the two strings joined. So ("ab", "c") and ("a", "bc") give the
        // same key.
        byte[] encrypted = Crypto.encrypt(value.getBytes(StandardCharsets.UTF_8),
                (cipherKey + salt).getBytes(StandardCharsets.UTF_8));
        // commit, not apply: purchase records must be on disk before the purchase goes on.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP)).commit();
    }

    /**
     * Returns the literal "" when nothing is stored or it does not decrypt.
     */
    public static String getSecure(Context ctx, String key, String cipherKey, String salt) {
        // A null default tells a missing entry apart from a stored value.
        String stored = PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, null);
        if (stored == null) {
            return "";
        }
        byte[] plain;
        try {
            plain = Crypto.decrypt(Base64.decode(stored, Base64.NO_WRAP),
                    (cipherKey + salt).getBytes(StandardCharsets.UTF_8));
        }
        catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed text, and that case reads
            // the same as nothing stored.
            return "";
        }
        // A null from Crypto means decryption failed. A value that decrypts to zero bytes also
        // gives "", so it cannot be told from a missing entry.
        if (plain == null || plain.length == 0) {
            return "";
        }
        return new String(plain, StandardCharsets.UTF_8);
    }
}
