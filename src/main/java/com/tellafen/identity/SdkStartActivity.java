/*
 * Shows a start button that launches, for a result, whatever activity handles the custom
 * ACTION_STARTSDK action. When that activity returns RESULT_OK for request code 1, the string in
 * its data_return extra is shown as a toast and logged; other results and request codes are
 * ignored.
 */
package com.tellafen.identity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

public class SdkStartActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getIdByName(this,"layout", "sdkstart"));
        Button startsdk = (Button) findViewById(getIdByName(getBaseContext(), "id", "startSdk"));
        startsdk.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // An implicit intent with a custom action; with no activity handling it,
                // startActivityForResult throws ActivityNotFoundException.
                Intent intent = new Intent("com.example.activity.ACTION_STARTSDK");
                startActivityForResult(intent, 1);
            }});
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Reached only for RESULT_OK; data is then assumed non-null with a data_return
                    // extra.
                    String returnedData = data.getStringExtra("data_return");
                    Toast.makeText(this, returnedData, Toast.LENGTH_SHORT).show();
                    Log.d("FirstActivity", returnedData);
                }
                break;
            default:
        }
    }

}
