/*
 * Drives the end of the identity flow through the IdentitySteps helpers. A face check on the
 * intent from WKManager.startIdentity must yield an intent with the end-SDK action that resolves
 * to IdentityResultActivity. Building that activity lets WKManager report true for a photo and
 * false for null. With ITT_TYPE 1 the face check returns to CorpActivity with a CorpInfoModel
 * instead. A card-back photo on IdCardBackgroundActivity moves on to FaceLiveActivity.
 */
package com.tellafen.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.quasadex.expert.IdentityResultActivity;
import com.quasadex.expert.WKManager;
import com.tellafen.identity.corp.context.CorpActivity;
import com.tellafen.identity.model.CorpInfoModel;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {
    /**
     * A blank 40 by 40 bitmap used as the photo; no test checks its pixels.
     */
    private static final Bitmap FACE = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static Boolean identityResult(Bitmap photo) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WKManager.getInstance(page).startIdentity();
        // The host's next started intent is turned into the face-check intent, and the check then
        // runs with the given photo.
        Intent end = IdentitySteps.faceCheck(IdentitySteps.faceCheckIntent(shadowOf(page).getNextStartedActivity()), photo);
        assertEquals("com.example.activity.ACTION_ENDSDK.yzq", end.getAction());
        assertEquals(page.getPackageName(), end.getPackage());
        // Resolving through the package manager proves the manifest routes this action and package
        // to IdentityResultActivity.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(end, 0);
        assertEquals(IdentityResultActivity.class.getName(), resolved.activityInfo.name);
        // The result is read only after IdentityResultActivity has been set up with the end
        // intent.
        Robolectric.buildActivity(IdentityResultActivity.class, end).setup();
        return WKManager.getInstance(page).getIdentityResult();
    }

    @Test
    public void faceCheckEndsTheVerificationAndThePageReadsTheResult() throws Exception {
        assertTrue(identityResult(FACE));
    }

    @Test
    public void aRefusedFaceCheckGivesAFalseResult() throws Exception {
        // A null photo gives a false result.
        assertFalse(identityResult(null));
    }

    @Test
    public void legalAuthGoesBackToTheCompanyForm() throws Exception {
        // ITT_TYPE 1 sends the face check back to CorpActivity instead of ending the flow.
        Intent txIntent = IdentitySteps.identityIntent("1").putExtra("ITT_TYPE", 1);
        Intent corp = IdentitySteps.faceCheck(IdentitySteps.faceCheckIntent(txIntent), FACE);
        assertEquals(CorpActivity.class.getName(), corp.getComponent().getClassName());
        assertEquals(1, corp.getIntExtra("ITT_TYPE", 0));
        // Both CLEAR_TOP and SINGLE_TOP must be set, so an existing company form on the stack is
        // brought back rather than stacked again.
        assertTrue((corp.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && (corp.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        CorpInfoModel model = (CorpInfoModel) corp.getSerializableExtra("ITT_MODEL");
        JSONObject jbResult = new JSONObject(model.getJbResult());
        // The model's jbResult is JSON holding this returnCode and a non-empty secondVerifyCode.
        assertEquals("0000", jbResult.getString("returnCode"));
        assertFalse(jbResult.getString("secondVerifyCode").isEmpty());
    }

    @Test
    public void cardBackPhotoGoesOnToTheFaceCheck() {
        Intent intent = new Intent().putExtra("name", "张三").putExtra("num", "110101199001011234").putExtra("ITT_TYPE", 1);
        IdCardBackgroundActivity back = Robolectric.buildActivity(IdCardBackgroundActivity.class, intent).setup().get();
        IdentitySteps.takePhoto(back, FACE);
        Intent face = shadowOf(back).getNextStartedActivity();
        assertEquals(FaceLiveActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("张三", face.getStringExtra("name"));
        assertEquals(1, face.getIntExtra("ITT_TYPE", 0));
        assertNotNull(face.getStringExtra("cardback"));
        // The card-back screen finishes itself once it hands over to the face check.
        assertTrue(back.isFinishing());
    }
}
