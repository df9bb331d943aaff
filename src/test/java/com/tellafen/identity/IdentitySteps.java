/*
 * Test helpers that drive an identity check through its activities under Robolectric, standing in
 * for the card scanner and the camera. scanCard takes TxSDKActivity to the scanner and feeds back
 * a recognised card. faceCheckIntent calls scanCard, builds OCRMessageActivity from its answer and
 * presses next. faceCheck answers FaceLiveActivity's camera request and waits for what it starts.
 * Each step returns the Intent that the next activity is built from. Started intents are queued on
 * the application and cleared after use, so a later step does not take an earlier step's
 * leftovers.
 */
package com.tellafen.identity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Button;

import com.idcard.CardInfo;
import com.quasadex.expert.TestUtil;
import com.ui.card.TRCardScan;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/** Plays the scanner and the camera app, which are a device and another program. */
public class IdentitySteps {
    /**
     * This is the recognised text the scanner hands back inside the CardInfo. It holds one
     * label:value field per CRLF-separated line.
     */
    public static final String CARD_TEXT = "姓名:张三\r\n性别:男\r\n民族:汉\r\n出生:1990-01-01\r\n地址:北京市东城区\r\n"
            + "号码:110101199001011234\r\n签发:北京市公安局东城分局";

    /** Scans a card in TxSDKActivity started by txIntent; answers the intent for OCRMessageActivity. */
    public static Intent scanCard(Intent txIntent) {
        // The storage state is set before buildActivity, so it already reads as mounted while the
        // activity's setup runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TxSDKActivity tx = Robolectric.buildActivity(TxSDKActivity.class, txIntent).setup().get();
        Button scan = (Button) tx.findViewById(BaseActivity.getIdByName(tx, "id", "BtIDCARD"));
        scan.performClick();
        // The click must have started TRCardScan for a result. The assert on the next line fails
        // on any other component.
        ShadowActivity.IntentForResult scanner = shadowOf(tx).getNextStartedActivityForResult();
        assertEquals(TRCardScan.class.getName(), scanner.intent.getComponent().getClassName());
        // The images go into TRCardScan's static fields rather than the result Intent. They are
        // set before receiveResult so they are in place when TxSDKActivity handles the result.
        TRCardScan.HeadImgBitmap = Bitmap.createBitmap(20, 24, Bitmap.Config.ARGB_8888);
        TRCardScan.TakeBitmap = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        Intent result = new Intent().putExtra("cardinfo", new CardInfo(CARD_TEXT, null));
        // This delivers RESULT_GET_CARD_OK with the card text, using the request that was started,
        // so onActivityResult gets its original request code.
        shadowOf(tx).receiveResult(scanner.intent, TRCardScan.RESULT_GET_CARD_OK, result);
        Intent ocr = shadowOf(tx).getNextStartedActivity();
        // Clearing the application's queue keeps the OCR intent from turning up again as the next
        // started activity in a later step.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return ocr;
    }

    /**
     * This app ID and MAC key are the pair in StandInServer's MAC_KEYS, so its signature check
     * passes. Any other pair gets returnCode 9001.
     */
    public static Intent identityIntent(String type) {
        return new Intent().putExtra("type", type).putExtra("interface_appMacKey", "YOUR_APP_MAC_KEY")
                .putExtra("interface_appID", "YOUR_APP_ID");
    }

    /** Answers the camera request that activity made, with a thumbnail (or none). */
    public static void takePhoto(Activity activity, Bitmap thumbnail) {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The camera request is consumed here, so a later getNextStartedActivity sees only what
        // the activity starts after the photo.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent data = new Intent();
        // With a null thumbnail the "data" extra is left out, so the activity gets RESULT_OK with
        // no bitmap.
        if (thumbnail != null) {
            data.putExtra("data", thumbnail);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
    }

    /** Scan, field check and "next" with type "1": answers the intent for the face check. */
    public static Intent faceCheckIntent(Intent txIntent) {
        OCRMessageActivity message = Robolectric.buildActivity(OCRMessageActivity.class, IdentitySteps.scanCard(txIntent)).setup().get();
        message.findViewById(BaseActivity.getIdByName(message, "id", "next_message")).performClick();
        Intent face = shadowOf(message).getNextStartedActivity();
        // Pressing next must lead to FaceLiveActivity. Otherwise the face step cannot be run.
        assertEquals(FaceLiveActivity.class.getName(), face.getComponent().getClassName());
        return face;
    }

    /** Takes the face photo and waits for what the face check hands on. */
    public static Intent faceCheck(Intent faceIntent, Bitmap photo) throws Exception {
        final FaceLiveActivity face = Robolectric.buildActivity(FaceLiveActivity.class, faceIntent).setup().get();
        IdentitySteps.takePhoto(face, photo);
        // What the face check starts appears only later, so the wait peeks without removing. The
        // getNextStartedActivity below then takes the same intent.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(face).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(face).getNextStartedActivity();
    }
}
