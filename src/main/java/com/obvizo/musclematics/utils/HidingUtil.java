/*
 * Splits a secret into two random byte parts whose xor gives back the secret bytes, and xors
 * buffers with a repeating key.
 */
package com.obvizo.musclematics.utils;

import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Helpers for hiding a secret token by splitting it into parts
 * and combining them with a bitwise xor.
 */
public class HidingUtil {
    private static final String TAG = "HidingUtil";

    /**
     * Changes value in place, reusing the secret cyclically. A 5-byte value with a 2-byte secret
     * uses key bytes 0, 1, 0, 1, 0. An empty secret with a non-empty value throws
     * ArithmeticException.
     */
    public static String xorValues(byte[] value, byte[] secret){
        for (int x = 0; x < value.length; x++) {
            value[x] = (byte) (value[x] ^ secret[x % secret.length]);
        }
        return new String(value);
    }


    /**
     * With decrypt false the message is xored and logged, then the recursive call xors it again
     * and logs it, so the buffer ends up as it started. With decrypt true it is xored only once.
     */
    public static void doHiding(byte[] message, byte[] key, boolean decrypt){
        xorValues(message, key);
        if (! decrypt){
            Log.i(TAG, String.format("Hidden Message: %s", Base64.encodeToString(message, Base64.DEFAULT)));
            doHiding(message, key, true);
        }
        else
            Log.i(TAG, String.format("Unhidden Message: %s", new String(message)));
    }

    public static String[] generateKeyXorParts(String value){
        String[] keyArray = new String[2];
        byte[] key1 = new byte[value.length()];
        byte[] key2 = new byte[value.length()];
        byte[] secret = value.getBytes();
        SecureRandom random = new SecureRandom();
        for (int x = 0; x < value.length(); x++){
            key1[x] = (byte) random.nextInt(256);
            // key1 is random, so key1 xor key2 gives the secret bytes back.
            key2[x] = (byte)(key1[x] ^ secret[x]);
        }
        keyArray[0] = Base64.encodeToString(key1, Base64.DEFAULT);
        keyArray[1] = Base64.encodeToString(key2, Base64.DEFAULT);

        return keyArray;
    }
}
