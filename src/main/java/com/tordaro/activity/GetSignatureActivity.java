/*
 * Activity that reads a package name from a text field and shows that package's signature, plain
 * or SHA, as reported by ApkUtils. Each button's click goes through onClick to get_sign with the
 * matching SIGN_TYPE, which writes the text into the result view.
 */
package com.tordaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tordaro.R;
import com.tordaro.utils.ApkUtils;

public class GetSignatureActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "SignatureActivity_xyz";

    Button get_sign_btn;
    Button get_SHA_sign_btn;
    EditText package_name_et;
    TextView get_sign_result_tv;

    //0 普通签名 1 SHA签名
    public enum SIGN_TYPE { NORMAL, SHA };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init_view must follow setContentView, since findViewById looks up views in the layout
        // set there.
        init_view();
    }

    void init_view(){
        get_sign_btn = findViewById(R.id.get_sign_btn);
        get_sign_btn.setOnClickListener(this);

        get_SHA_sign_btn = findViewById(R.id.get_SHA_sign_btn);
        get_SHA_sign_btn.setOnClickListener(this);

        package_name_et = findViewById(R.id.package_name_et);
        get_sign_result_tv = findViewById(R.id.get_sign_result_tv);
    }

    void get_sign(SIGN_TYPE sign_type){
        String package_name = package_name_et.getText().toString().trim();

        // Names of three characters or fewer after trimming are ignored, and the previous result
        // stays on screen.
        if (package_name.length() > 3) {
            String appSignature = "";

            if (sign_type == SIGN_TYPE.NORMAL) {
                // Concatenating with "" turns a null result into the text "null".
                appSignature = "" + ApkUtils.getAppSignature(this, package_name);
            } else {
                // Only the first entry of the returned array is shown.
                appSignature = "" + ApkUtils.getCertificateSignaturesSHA(this, package_name)[0];
            }

            Log.d(TAG,"appSignature.length() ==> " + appSignature.length());
            Log.d(TAG,"appSignature ==> " + appSignature);

            get_sign_result_tv.setText(appSignature);
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.get_sign_btn:
                get_sign(SIGN_TYPE.NORMAL);
                break;
            case R.id.get_SHA_sign_btn:
                get_sign(SIGN_TYPE.SHA);
                break;
        }
    }

}
