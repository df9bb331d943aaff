/*
 * Robolectric tests for CorpActivity, the company-details form that needs a legal-person
 * authentication before it submits. Each test gets a fresh activity from open, and StandInServer
 * is started once for the class to answer submits over HTTP. The helpers pick a licence image
 * through the gallery, fill a prefix of the text fields, and submit while waiting for either a
 * toast or a started activity. legalAuthWith hands the activity a CorpInfoModel as if
 * authentication had returned. The tests cover the full path through IdentitySteps to
 * MoneyActivity, the refusal messages in form order, and the permission-denied dialog.
 */
package com.tellafen.identity.corp.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quasadex.expert.TestUtil;
import com.tellafen.identity.IdentitySteps;
import com.tellafen.identity.R;
import com.tellafen.identity.TxSDKActivity;
import com.tellafen.identity.model.CorpInfoModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CorpActivityTest {
    /**
     * These are the eight text fields in form order. fill fills a prefix of this array.
     */
    private static final int[] FIELDS = {R.id.corp_corpname_et, R.id.corp_uscc_et, R.id.corp_occ_et, R.id.corp_bankaccount_et,
            R.id.corp_accountname_et, R.id.corp_bankname_et, R.id.corp_bankbranch_et, R.id.corp_bankcode_et};
    /**
     * These are the nine refusals in the order the form checks them. Index 3 is the licence image,
     * which has no entry in FIELDS. So hint i belongs to field i up to 3 and to field i-1 after
     * it, e.g. hint 8 (bank code) belongs to FIELDS[7].
     */
    private static final String[] HINTS = {"请输入企业名称", "请输入统一社会信用代码", "请输入组织机构代码", "请上传营业执照",
            "请输入银行账号", "请输入开户名称", "请输入开户银行", "请输入开户支行", "请输入联行号"};

    /**
     * Holds the picked licence file, which is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<CorpActivity> controller;
    private CorpActivity corp;

    @BeforeClass
    public static void startServer() throws Exception {
        // start returns at once when the server is already up, so calling it for every class is
        // harmless.
        StandInServer.start();
    }

    @Before
    public void open() {
        // Permissions are granted before setup, so the picks in the tests do not stop at a
        // permission request. The denied branch is reached only by calling
        // onRequestPermissionsResult directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(CorpActivity.class).setup();
        corp = controller.get();
    }

    private void pickLicence() throws Exception {
        corp.findViewById(R.id.corp_license_im).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The gallery entry of the popup must start an ACTION_GET_CONTENT request, which is
        // checked and then cleared from the queue.
        pop.getContentView().findViewById(R.id.pop_corp_pic_ll).performClick();
        Intent gallery = shadowOf(corp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        File picked = folder.newFile("licence.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        // A real JPEG is written so the activity can decode the picked Uri into a drawable, which
        // the last line checks.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(corp).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) corp.findViewById(R.id.corp_license_im)).getDrawable());
    }

    private void fill(int count) {
        // The first count fields get " 值i " with spaces on both sides and the rest are emptied.
        // MoneyActivity later shows "值0" with no spaces, so trimming is checked too.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) corp.findViewById(FIELDS[i])).setText(i < count ? " 值" + i + " " : "");
        }
    }

    private String submitAndWait() throws Exception {
        // Reset first, so a toast from an earlier submit is not taken as this submit's answer.
        ShadowToast.reset();
        corp.findViewById(R.id.corp_next_tv).performClick();
        // Either a toast (a refusal) or a started activity (success) ends the wait. The caller
        // gets the toast text, or null on success. The started activity is only peeked, so it is
        // still there for getNextStartedActivity.
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || shadowOf(corp).peekNextStartedActivity() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private void legalAuthWith(CorpInfoModel model) {
        // This delivers ITT_TYPE 1 and the model as a new intent and resumes, as when
        // authentication returns. Afterwards next must show and the auth button must be hidden.
        controller.newIntent(new Intent().putExtra("ITT_TYPE", 1).putExtra("ITT_MODEL", model)).resume();
        assertEquals(View.VISIBLE, corp.findViewById(R.id.corp_next_tv).getVisibility());
        assertEquals(View.GONE, corp.findViewById(R.id.corp_auth_tv).getVisibility());
    }

    @Test
    public void legalAuthThenCompanyDetailsOpenTheNextStep() throws Exception {
        corp.findViewById(R.id.corp_license_im).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_corp_cam_ll).performClick();
        Intent camera = shadowOf(corp).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera must write to a content Uri under the app's FileProvider authority. Its last
        // path segment names the file that is written below.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.tellafen.identity.fileprovider", output.getAuthority());
        // the camera app answers after this form was recreated from its saved state
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        CorpActivity recreated = Robolectric.buildActivity(CorpActivity.class).setup(state).get();
        // The photo is put where the recreated activity looks for it: cache/license/ plus the
        // Uri's file name. The drawable can only appear if that name survived the saved state.
        FileOutputStream out = new FileOutputStream(new File(recreated.getCacheDir(), "license/" + output.getLastPathSegment()));
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Null data means the image can only come from the file at the output Uri, not from the
        // result Intent.
        shadowOf(recreated).callOnActivityResult(0, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) recreated.findViewById(R.id.corp_license_im)).getDrawable());
        // The remaining steps use the original activity, so its licence is picked through the
        // gallery.
        pickLicence();

        corp.findViewById(R.id.corp_auth_tv).performClick();
        Intent auth = shadowOf(corp).getNextStartedActivity();
        assertEquals(TxSDKActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(1, auth.getIntExtra("ITT_TYPE", 0));
        // This runs the scan and face check through IdentitySteps. The intent that comes back
        // carries the ITT_MODEL that legalAuthWith hands over.
        Intent back = IdentitySteps.faceCheck(IdentitySteps.faceCheckIntent(auth), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        legalAuthWith((CorpInfoModel) back.getSerializableExtra("ITT_MODEL"));

        fill(FIELDS.length);
        // The server accepts this submit (interface 20001) only with a verify code it issued
        // itself, here the one from the face check.
        submitAndWait();
        Intent next = shadowOf(corp).getNextStartedActivity();
        assertEquals(MoneyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(corp.isFinishing());
        MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class, next).setup().get();
        assertEquals("值0", ((TextView) money.findViewById(R.id.money_corpname_tv)).getText().toString());
        assertEquals("值3", ((TextView) money.findViewById(R.id.money_bankaccount_tv)).getText().toString());
        // The server builds this message from the corpname it received, so "值0" shows the name was
        // sent trimmed.
        assertEquals("企业信息已提交：值0", ((TextView) money.findViewById(R.id.money_message_tv)).getText().toString());
    }

    @Test
    public void fieldsAreCheckedInFormOrderAndRefusalsShowTheirMessage() throws Exception {
        // With no legal-person result yet, submit is refused before any field check.
        assertEquals("请先完成法人认证", submitAndWait());
        CorpInfoModel model = new CorpInfoModel();
        // The code "not-issued" was never handed out by StandInServer. The field checks still run,
        // and the full form is then refused by the server with 4001.
        model.setJbResult("{\"returnCode\":\"0000\",\"secondVerifyCode\":\"not-issued\"}");
        legalAuthWith(model);
        for (int i = 0; i < HINTS.length; i++) {
            // From hint 4 on, the licence must be present, or the licence refusal would keep
            // coming back.
            if (i == 4) {
                pickLicence();
            }
            fill(i <= 3 ? i : i - 1);
            assertEquals(HINTS[i], submitAndWait());
        }
        fill(FIELDS.length);
        assertEquals("人员核验码无效", submitAndWait());
    }

    @Test
    public void aPermissionDeniedForGoodOpensTheSettingsDialog() {
        // A denied camera permission for this request code must open an AlertDialog pointing the
        // user to the settings.
        corp.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机或存储权限已被拒绝，请在设置中开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
