package com.quasadex.expert;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class IdentityResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_result);
    }
}
