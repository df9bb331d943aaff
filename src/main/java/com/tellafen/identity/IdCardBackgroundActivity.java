/*
 * Camera step with no layout of its own: onCreate starts the capture at once and onActivityResult
 * hands over to FaceLiveActivity.
 */
package com.tellafen.identity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tellafen.identity.util.BitmapManager;

/**
 * 拍摄身份证背面，再带着收到的全部参数和cardback进入人脸认证
 */
public class IdCardBackgroundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, FaceLiveActivity.class);
            // Copies all extras of the launching Intent, so fields such as name, num and cardhead
            // that FaceLiveActivity reads pass through unchanged.
            intent.putExtras(getIntent());
            intent.putExtra("cardback", BitmapManager.bitmapToBase64(data.getParcelableExtra("data")));
            startActivity(intent);
        }
        // Runs on both outcomes, so a cancelled capture closes this screen without moving to the
        // face step.
        finish();
    }
}
