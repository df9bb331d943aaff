/*
 * Stand-in for the OCR SDK's camera scanner (a device that can't be had here; the engine has
 * expired): it finishes at once with its cancel result.
 */
package com.turui.bank.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.idcard.TengineID;

public class CaptureActivity extends Activity {
    public static final int RESULT_SCAN_BANK_OK = 10;
    public static final int RESULT_SCAN_IDCAD_OK = 11;
    public static final int RESULT_SCAN_CANCLE = 12;

    public static TengineID tengineID = TengineID.TUNCERTAIN;
    public static String ShowCopyRightTxt = "";
    public static Bitmap SmallBitmap;
    public static Bitmap TakeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_SCAN_CANCLE, new Intent());
        finish();
    }
}
