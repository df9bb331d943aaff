/*
 * Stand-in for the OCR SDK's card photo scanner (a device that can't be had here; the engine has
 * expired): it finishes at once with its cancel result.
 */
package com.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.idcard.TengineID;

public class TRCardScan extends Activity {
    public static final int RESULT_GET_CARD_OK = 20;
    public static final int RESULT_GET_CARD_CANCLE = 21;

    public static boolean isOpenProgress;
    public static String ShowCopyRightTxt = "";
    public static Bitmap HeadImgBitmap;
    public static Bitmap TakeBitmap;
    private static TengineID engineType = TengineID.TUNCERTAIN;

    public static void SetEngineType(TengineID tengineID) {
        engineType = tengineID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_GET_CARD_CANCLE, new Intent());
        finish();
    }
}
