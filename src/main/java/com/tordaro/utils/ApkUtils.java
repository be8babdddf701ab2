/*
 * Looks up a package's signatures through PackageManager, hashes each one's bytes with
 * MessageDigest and formats the digest as hex.
 */
package com.tordaro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Reads an installed package's signing certificates and formats their digests.
 */
public class ApkUtils {

    /** MD5 of the package's first signature as 32 lowercase hex digits; null if the package is not installed. */
    public static String getAppSignature(Context context, String packageName) {
        Signature[] signatures = getSignatures(context, packageName);
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest("MD5", signatures[0].toByteArray())) {
            // Masking turns the signed byte into 0 to 255, so -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** SHA-1 of each signature as uppercase hex pairs joined by colons; {null} if the package is not installed. */
    public static String[] getCertificateSignaturesSHA(Context context, String packageName) {
        Signature[] signatures = getSignatures(context, packageName);
        if (signatures == null || signatures.length == 0) {
            // A one-element array holding null, not an empty array.
            return new String[]{null};
        }
        String[] result = new String[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            StringBuilder sb = new StringBuilder();
            for (byte b : digest("SHA-1", signatures[i].toByteArray())) {
                // A colon goes before every pair but the first: a 20-byte SHA-1 gives 59
                // characters.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xff));
            }
            result[i] = sb.toString();
        }
        return result;
    }

    private static Signature[] getSignatures(Context context, String packageName) {
        try {
            // GET_SIGNATURES fills the signatures field; a missing package gives null, which both
            // callers treat like an empty array.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            // Java platforms must provide MD5 and SHA-1, so the checked exception is wrapped
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
