/*
 * Installs a fake package with a four-byte certificate and drives GetSignatureActivity through its
 * name field and two buttons. Each result is compared with a digest that MessageDigest computes
 * here.
 */
package com.tordaro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.TextView;

import com.tordaro.R;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetSignatureActivityTest {
    private GetSignatureActivity activity;

    /**
     * Returns whatever the result view shows after the click, so a click that changes nothing
     * returns the earlier text.
     */
    private String show(String name, int button) {
        ((EditText) activity.findViewById(R.id.package_name_et)).setText(name);
        activity.findViewById(button).performClick();
        return ((TextView) activity.findViewById(R.id.get_sign_result_tv)).getText().toString();
    }

    /**
     * Puts the separator only between bytes. The formatter adds 256 to a negative byte for %x, so
     * 0xfe prints as fe, always two digits.
     */
    private static String hex(String algorithm, byte[] data, String format, String separator) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(sb.length() > 0 ? separator : "").append(String.format(format, b));
        }
        return sb.toString();
    }

    @Test
    public void buttonsShowDigestsOfTheNamedPackage() throws Exception {
        byte[] cert = {0x30, 0x01, (byte) 0xfe, 0x7f};
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        info.signatures = new Signature[]{new Signature(cert)};
        activity = Robolectric.setupActivity(GetSignatureActivity.class);
        shadowOf(activity.getPackageManager()).installPackage(info);

        // The MD5 button is expected to give lowercase hex with no separators; the SHA button
        // gives uppercase pairs joined by colons.
        String md5 = hex("MD5", cert, "%02x", "");
        String sha = hex("SHA-1", cert, "%02X", ":");
        assertEquals(md5, show("com.example.signed", R.id.get_sign_btn));
        assertEquals(sha, show("com.example.signed", R.id.get_SHA_sign_btn));
        // The spaced name is expected to leave the earlier SHA-1 text in place, while an unknown
        // package shows null whichever button is pressed.
        assertEquals(sha, show(" abc ", R.id.get_sign_btn));
        assertEquals("null", show("com.example.missing", R.id.get_sign_btn));
        assertEquals(md5, show("com.example.signed", R.id.get_sign_btn));
        assertEquals("null", show("com.example.missing", R.id.get_SHA_sign_btn));
    }
}
