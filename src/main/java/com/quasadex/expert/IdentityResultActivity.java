/*
 * Reads the identity check result from the JSON string extra "jbResult" and records it in
 * WKManager, which also rebinds to this activity. The result is true only when returnCode equals
 * "0000", and a missing extra or unparsable JSON records false.
 */
package com.quasadex.expert;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;

public class IdentityResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_result);
        try {
            JSONObject jbResult = new JSONObject(getIntent().getStringExtra("jbResult"));
            WKManager.getInstance(this).setIdentityResult("0000".equals(jbResult.optString("returnCode")));
        } catch (Exception e) {
            WKManager.getInstance(this).setIdentityResult(false);
        }
    }
}
