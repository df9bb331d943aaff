/*
 * Drives the signature-capture screen under Robolectric. A blank host activity asks WKManager to
 * start collection, and the intent it starts is used to build CollectSignActivity. Strokes reach
 * its SignaturePad as synthetic touch events. signAndSave checks the button states across draw,
 * clear and redraw. It then saves and idles the main looper until the toast that ends the save
 * shows. Tests compare that toast with ProviderManager.UNLICENSED or an HTTP 401 message. One test
 * puts a directory where the signature file goes, to get the failure dialog instead.
 */
package com.quasadex.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.tellafen.crypto.ProviderManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectSignActivityTest {
    /**
     * StandInServer starts once for the class, before any activity is built, so the requests made
     * after a save have a server to reach.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Draws one stroke. A down at fromX is followed by ten moves 20 ms apart and an up at toX, all
     * sharing down time t. Each move steps a tenth of the way to toX while y climbs 4 px from 60
     * to 100; for 40 to 120 the moves land at 48, 56 and so on up to 120.
     */
    private static void stroke(SignaturePad pad, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 60, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 60 + i * 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /**
     * Follows the app's path: the intent startCollectSign starts from a plain host activity is
     * taken from the shadow and replayed into CollectSignActivity, so its extras reach the screen.
     */
    private static CollectSignActivity open(String jwt) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WKManager.getInstance(page).startCollectSign("张三", "110101199001011234", jwt);
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(CollectSignActivity.class, intent).setup().get();
    }

    /** Signs from fromX to toX and saves, as the page's startCollectSign opens it; answers the toast. */
    private static String signAndSave(String jwt, float fromX, float toX) throws Exception {
        CollectSignActivity sign = open(jwt);
        SignaturePad pad = (SignaturePad) sign.findViewById(R.id.signature);
        Button clear = (Button) sign.findViewById(R.id.clearButton);
        Button save = (Button) sign.findViewById(R.id.saveButton);
        // Save stays disabled until a stroke exists, and clearing disables both buttons again.
        assertFalse(save.isEnabled());
        stroke(pad, fromX, toX);
        assertTrue(save.isEnabled() && clear.isEnabled());
        clear.performClick();
        assertFalse(save.isEnabled() || clear.isEnabled());
        stroke(pad, fromX, toX);
        // The file must be absent before the click, so the length check after it proves this save
        // wrote it.
        File signature = new File(Environment.getExternalStorageDirectory(), "tellafen/Signature.png");
        assertFalse(signature.exists());
        save.performClick();
        assertTrue(signature.length() > 0);
        // waitFor keeps idling the main looper, for up to 15 s, until some toast has been shown.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The assertion holds whichever toast ends the save: no .p12 named after the person is
        // left in the folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tellafen/张三.p12").exists());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void savesTheSignatureAndStopsAtTheLicenceCheck() throws Exception {
        assertEquals(ProviderManager.UNLICENSED, signAndSave("jwt-sign", 20, 760));
    }

    @Test
    public void aNarrowSignatureIsSavedToo() throws Exception {
        assertEquals(ProviderManager.UNLICENSED, signAndSave("jwt-sign", 40, 120));
    }

    @Test
    public void withoutATokenTheSealServerRefuses() throws Exception {
        // A null token reaches the seal server, and its 401 becomes the toast text.
        assertEquals("http response 401", signAndSave(null, 40, 200));
    }

    @Test
    public void aSignatureThatCannotBeWrittenShowsTheFailure() {
        // A directory sitting at the PNG's path makes the write fail, so the save ends in a dialog
        // rather than a toast.
        new File(Environment.getExternalStorageDirectory(), "tellafen/Signature.png").mkdirs();
        CollectSignActivity sign = open("jwt-sign");
        stroke((SignaturePad) sign.findViewById(R.id.signature), 40, 200);
        sign.findViewById(R.id.saveButton).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("手写采集失败，请重新尝试采集", message.getText().toString());
    }
}
