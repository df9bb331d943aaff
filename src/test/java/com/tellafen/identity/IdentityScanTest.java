package com.tellafen.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.expert.TestUtil;
import com.quasadex.expert.WKManager;
import com.ui.card.TRCardScan;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdentityScanTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Looks a view up by its id name, resolved at run time through BaseActivity.getIdByName rather
     * than an R constant.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(BaseActivity.getIdByName(activity, "id", id));
    }

    @Test
    public void startIdentityScansTheCardIntoTheFieldCheck() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WKManager.getInstance(page).startIdentity();
        Intent txIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(TxSDKActivity.class.getName(), txIntent.getComponent().getClassName());
        // startIdentity asks for type 1.
        assertEquals("1", txIntent.getStringExtra("type"));

        Intent ocr = IdentitySteps.scanCard(txIntent);
        // The scan shows this toast and still delivers the full set of card fields below.
        assertEquals("引擎过期", ShadowToast.getTextOfLatestToast());
        assertEquals(OCRMessageActivity.class.getName(), ocr.getComponent().getClassName());
        assertEquals("张三", ocr.getStringExtra("name"));
        assertEquals("110101199001011234", ocr.getStringExtra("num"));
        assertEquals("北京市东城区", ocr.getStringExtra("address"));
        assertEquals("男", ocr.getStringExtra("sex"));
        assertEquals("汉", ocr.getStringExtra("nation"));
        assertEquals("1990-01-01", ocr.getStringExtra("birth"));
        assertNotNull(ocr.getStringExtra("cardhead"));
        // takeimg names a non-empty file inside the app's files directory.
        assertTrue(new File(ocr.getStringExtra("takeimg")).length() > 0);
        assertTrue(ocr.getStringExtra("takeimg").startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));

        OCRMessageActivity message = Robolectric.buildActivity(OCRMessageActivity.class, ocr).setup().get();
        assertEquals("张三", ((TextView) view(message, "peoplename")).getText().toString());
        // With type 1 the next button shows this text; the SdkStartActivity case, which sets no
        // type, shows the Alipay text instead.
        assertEquals("下一步", ((Button) view(message, "next_message")).getText().toString());
    }

    @Test
    public void scannerCancelShowsItsText() {
        TxSDKActivity tx = Robolectric.buildActivity(TxSDKActivity.class, IdentitySteps.identityIntent("1")).setup().get();
        view(tx, "BtIDCARD").performClick();
        // The button starts the scanner for a result, and replying with the cancel code writes
        // that text into textViewResult.
        Intent scanner = shadowOf(tx).getNextStartedActivityForResult().intent;
        shadowOf(tx).receiveResult(scanner, TRCardScan.RESULT_GET_CARD_CANCLE, new Intent());
        assertEquals("拍照点击返回或者引擎过期\n", ((TextView) view(tx, "textViewResult")).getText().toString());
    }

    @Test
    public void sdkStartButtonOpensTheScanScreenWithoutAType() {
        SdkStartActivity start = Robolectric.buildActivity(SdkStartActivity.class).setup().get();
        view(start, "startSdk").performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        // The start button's intent is resolved through the manifest and then given the resolved
        // class explicitly before scanCard runs on it.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(TxSDKActivity.class.getName(), resolved.activityInfo.name);
        intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        Intent ocr = IdentitySteps.scanCard(intent);
        OCRMessageActivity message = Robolectric.buildActivity(OCRMessageActivity.class, ocr).setup().get();
        assertEquals("去支付宝认证", ((Button) view(message, "next_message")).getText().toString());
    }

    /** 0002 through the field check; answers the Alipay intent, or null when the dialog shows. */
    private static Intent verifyWithAlipay(boolean alipayInstalled) throws Exception {
        // The scan runs on a type 2 identity intent, and its result intent builds the field-check
        // screen.
        final OCRMessageActivity message = Robolectric.buildActivity(OCRMessageActivity.class,
                IdentitySteps.scanCard(IdentitySteps.identityIntent("2"))).setup().get();
        if (alipayInstalled) {
            ResolveInfo alipay = new ResolveInfo();
            alipay.activityInfo = new android.content.pm.ActivityInfo();
            alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
            alipay.activityInfo.name = "Alipay";
            shadowOf(message.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")), alipay);
        }
        view(message, "next_message").performClick();
        // The click answers asynchronously, so the wait accepts either outcome: a started activity
        // or an alert dialog.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(message).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        return shadowOf(message).getNextStartedActivity();
    }

    /** The deep link that Alipay opens at its end, carrying the bizNo that 0002 issued. */
    private static Uri returnUrl() throws Exception {
        // Takes the url parameter of the Alipay deep link and decodes it into the app's own return
        // link.
        Intent alipay = verifyWithAlipay(true);
        String data = alipay.getData().toString();
        assertTrue(data, data.startsWith("alipays://platformapi/startapp?appId=20000067&url="));
        // indexOf finds the first &url= and adding 5 skips its five characters; the rest, decoded
        // once, is the return link.
        return Uri.parse(URLDecoder.decode(data.substring(data.indexOf("&url=") + 5), "utf-8"));
    }

    @Test
    public void withoutAlipayTheDownloadDialogShows() throws Exception {
        Intent started = verifyWithAlipay(false);
        assertEquals(null, started);
        // When Alipay is absent, the dialog and not an activity is the outcome.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否下载并安装支付宝完成认证?", shadowOf(dialog).getMessage().toString());
    }

    private static ZMSdkEndActivity endScreen(Uri link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // The link must resolve to ZMSdkEndActivity through the manifest's intent filter, just as
        // an external app opening it would.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ZMSdkEndActivity.class.getName(), resolved.activityInfo.name);
        final ZMSdkEndActivity end = Robolectric.buildActivity(ZMSdkEndActivity.class, intent).setup().get();
        // Results are read only after the exit button becomes visible.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(end, "exitapp").getVisibility() == View.VISIBLE;
            }
        });
        return end;
    }

    @Test
    public void alipayReturnShowsSuccessAndEndsWithTheResult() throws Exception {
        ZMSdkEndActivity end = endScreen(returnUrl());
        assertEquals("认证成功", ((TextView) view(end, "jbresult")).getText().toString());
        // getCreatedFromResId tells which drawable resource the image view was given.
        assertEquals(R.drawable.ok, shadowOf(((ImageView) view(end, "imageview")).getDrawable()).getCreatedFromResId());
        view(end, "exitapp").performClick();
        Intent finished = shadowOf(end).getNextStartedActivity();
        // Exit sends the end-SDK intent to this package, carrying the scanned name and the
        // jbResult JSON.
        assertEquals("com.example.activity.ACTION_ENDSDK.yzq", finished.getAction());
        assertEquals(end.getPackageName(), finished.getPackage());
        assertEquals("张三", finished.getStringExtra("fullName"));
        assertTrue(finished.getStringExtra("jbResult").contains("\"returnCode\":\"0000\""));

        // With toasts reset, the null check below shows that the second-verify click had produced
        // nothing after 300 ms, so its answer arrives later.
        ShadowToast.reset();
        view(end, "secondBtn").performClick();
        Thread.sleep(300);
        assertNull("the click waited for the server", ShadowToast.getTextOfLatestToast());
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("二次核验通过");
            }
        });
    }

    @Test
    public void unknownBizNoShowsTheFailureAndItsReason() throws Exception {
        // Replaces the query with a bizNo the server never issued, keeping the same return path.
        Uri link = returnUrl().buildUpon().clearQuery().appendQueryParameter("bizNo", "not-issued")
                .appendQueryParameter("certName", "张三").appendQueryParameter("certNo", "110101199001011234").build();
        ZMSdkEndActivity end = endScreen(link);
        assertEquals("认证失败", ((TextView) view(end, "jbresult")).getText().toString());
        assertEquals(R.drawable.fail, shadowOf(((ImageView) view(end, "imageview")).getDrawable()).getCreatedFromResId());
        // The shibai panel becomes visible and failReason shows the server's reason text.
        assertEquals(View.VISIBLE, view(end, "shibai").getVisibility());
        assertEquals("业务号不存在或身份信息不符", ((TextView) view(end, "failReason")).getText().toString());

        view(end, "secondBtn").performClick();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("二次核验码无效");
            }
        });
    }

    @Test
    public void aFailedRequestShowsTheFailureAndLetsTheUserLeave() throws Exception {
        // The test relies on a null interface_appMacKey making the verification request fail, so
        // the screen shows its request-failed reason.
        TxSDKActivity.interface_appMacKey = null;// as the start screen's intent leaves it
        // A link built by hand on RETURN_URL with arbitrary query values.
        ZMSdkEndActivity end = endScreen(Uri.parse(StandInServer.RETURN_URL + "?bizNo=b&certName=n&certNo=1"));
        assertEquals("认证失败", ((TextView) view(end, "jbresult")).getText().toString());
        assertEquals("认证请求失败，请重新认证", ((TextView) view(end, "failReason")).getText().toString());
        view(end, "exitapp").performClick();
        // Even after a failure, exit still sends the end-SDK action.
        assertEquals("com.example.activity.ACTION_ENDSDK.yzq", shadowOf(end).getNextStartedActivity().getAction());
    }
}
