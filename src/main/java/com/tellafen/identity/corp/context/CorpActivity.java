/*
 * Collects a company's registration and bank details plus a photo of its business licence, and
 * submits them to a remote interface once a person-verification model is present. initData and
 * onNewIntent read ITT_TYPE and ITT_MODEL, and onResume uses that to show either the auth button
 * or the next button. The licence image comes from the camera or a picker through a bottom popup;
 * the result sets mLicensePath and mLicenseBitmap. submit captures and checks the form, then runs
 * a background request that is encrypted and HMAC-signed. The reply comes back as a HANDLER_COMMIT
 * message, and handleMessage fills the model and moves on to MoneyActivity.
 */
package com.tellafen.identity.corp.context;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tellafen.identity.R;
import com.tellafen.identity.TxSDKActivity;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.tellafen.identity.config.HbTxConfig;
import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.permission.AfterPermissionGranted;
import com.tellafen.identity.permission.AppSettingsDialog;
import com.tellafen.identity.permission.EasyPermissions;
import com.tellafen.identity.util.HttpUtil;
import com.tellafen.identity.util.SHA256;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class CorpActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, PopupWindow.OnDismissListener {

    /**
     * Storage and camera permissions, always requested together, both at start-up and before the
     * image popup opens.
     */
    private static final String[] PERMISSION_ARRAY = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Request code for the start-up permission request; its annotated handler has no body, so
     * granting at start-up triggers nothing further.
     */
    private static final int PERMISSION_CODE_INIT = 1;
    private static final int PERMISSION_CODE_POP = 2;

    /**
     * Message code that carries the submit result from the background task to handleMessage.
     */
    private static final int HANDLER_COMMIT = 1;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera and picker
     * results apart by these values.
     */
    private static final int CAM_ITT = 0;
    private static final int PIC_ITT = 1;

    private EditText corp_corpname_et;
    private EditText corp_uscc_et;
    private EditText corp_occ_et;
    private EditText corp_bankaccount_et;
    private EditText corp_accountname_et;
    private EditText corp_bankname_et;
    private EditText corp_bankbranch_et;
    private EditText corp_bankcode_et;
    private ImageView corp_license_im;
    private PopupWindow pop;
    private LinearLayout pop_corp_ll;

    /**
     * Directory under the app cache where camera photos are written; cam() creates it on demand.
     */
    private String mRootPath;

    /**
     * Suffix appended to a millisecond timestamp so each capture gets its own file, for example
     * 1234license.jpg.
     */
    private String mCamImgName = "license.jpg";

    /**
     * Path of the current licence image: set before the camera launches or from the picker result,
     * and kept across process death through the saved instance state.
     */
    private String mLicensePath;

    /**
     * Decoded licence image. submit refuses to proceed while it is null, and the background task
     * compresses it for upload.
     */
    private Bitmap mLicenseBitmap;

    /**
     * True when the incoming intent has ITT_TYPE 1; a missing extra defaults to 0 and so to false.
     */
    private boolean legalAuth = false;
    /**
     * Only read from the intent when legalAuth is true. submit stops without it, and its
     * getJbResult JSON must pass a check before any request is sent.
     */
    private CorpInfoModel corpInfoModel;

    private ProgressDialog progressDialog;

    /**
     * Trimmed form values captured in submit; the worker thread reads them to build the request,
     * and handleMessage copies them into the model.
     */
    private String corpname;
    private String uscc;
    private String occ;
    private String bankaccount;
    private String accountname;
    private String bankname;
    private String bankbranch;
    private String bankcode;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the granted/denied callbacks below and
        // runs the annotated method for the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //ingore
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the settings dialog; an ordinary denial does nothing, and
        // tapping the image asks again through showPop.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(R.string.identity_perm_denied).build().show();
        }
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected int setContentViewId() {
        return R.layout.identity_activity_corp;
    }

    @Override
    protected boolean initData(Intent itt, Bundle savedInstanceState) {
        // The request is fired without waiting; initData still returns true, so the screen builds
        // whether or not the permissions are granted.
        if (!hasPermission()) {
            EasyPermissions.requestPermissions(this, getString(R.string.identity_perm_request), PERMISSION_CODE_INIT, PERMISSION_ARRAY);
        }
        mRootPath = PalUtils.getCachePath(getApplicationContext()) + File.separator + "license";
        // The camera may outlive this process, so the photo path comes back from the saved state.
        if (savedInstanceState != null) {
            mLicensePath = savedInstanceState.getString("mLicensePath");
        }
        // legalAuth is recomputed from each intent; initData and onNewIntent use the same logic.
        legalAuth = itt.getIntExtra("ITT_TYPE", 0)==1;
        if (legalAuth){
            corpInfoModel = (CorpInfoModel) itt.getSerializableExtra("ITT_MODEL");
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent itt) {
        super.onNewIntent(itt);
        // Android calls onResume after onNewIntent, so button visibility follows the new ITT_TYPE.
        // A non-1 value keeps the previously stored corpInfoModel, because it is only overwritten
        // when legalAuth is true.
        legalAuth = itt.getIntExtra("ITT_TYPE", 0)==1;
        if (legalAuth){
            corpInfoModel = (CorpInfoModel) itt.getSerializableExtra("ITT_MODEL");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a camera result that arrives after the process was recreated would have no
        // path to check.
        outState.putString("mLicensePath", mLicensePath);
    }

    @AfterPermissionGranted(PERMISSION_CODE_INIT)
    private void afterPermissionGrantedInit() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // All eight text fields are read again on every submit, so their contents are never cached
        // between attempts.
        corp_corpname_et = (EditText) findViewById(R.id.corp_corpname_et);
        corp_uscc_et = (EditText) findViewById(R.id.corp_uscc_et);
        corp_occ_et = (EditText) findViewById(R.id.corp_occ_et);
        corp_bankaccount_et = (EditText) findViewById(R.id.corp_bankaccount_et);
        corp_accountname_et = (EditText) findViewById(R.id.corp_accountname_et);
        corp_bankname_et = (EditText) findViewById(R.id.corp_bankname_et);
        corp_bankbranch_et = (EditText) findViewById(R.id.corp_bankbranch_et);
        corp_bankcode_et = (EditText) findViewById(R.id.corp_bankcode_et);
        corp_license_im = (ImageView) findViewById(R.id.corp_license_im);
        corp_license_im.setOnClickListener(this);
        findViewById(R.id.corp_corpname_tv).setOnClickListener(this);
        // The company-name label gets a click handler but is hidden, so its test toast cannot be
        // reached while it stays GONE.
        findViewById(R.id.corp_corpname_tv).setVisibility(View.GONE);
        findViewById(R.id.corp_next_tv).setOnClickListener(this);
        findViewById(R.id.corp_auth_tv).setOnClickListener(this);
        // The dialog cannot be cancelled by back or by an outside touch, so it stays up until
        // handleMessage cancels it when the result arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.identity_submiting));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Must run here, because showPop and the popup listeners use pop and pop_corp_ll, which
        // are created in initPop.
        initPop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a model from verification, only the submit path shows; without it, the auth button
        // and the legal-auth section show instead.
        if (legalAuth){
            findViewById(R.id.corp_next_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.corp_auth_tv).setVisibility(View.GONE);
            findViewById(R.id.corp_legalauth_ll).setVisibility(View.GONE);
        }else{
            findViewById(R.id.corp_next_tv).setVisibility(View.GONE);
            findViewById(R.id.corp_auth_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.corp_legalauth_ll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClicked(View v) {
        if (v.getId() == R.id.corp_license_im) {
            showPop();
        } else if (v.getId() == R.id.corp_corpname_tv) {
            PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_test));
        } else if (v.getId() == R.id.corp_auth_tv) {
            auth();
        }else if (v.getId() == R.id.corp_next_tv){
            submit();
        }
    }

    @Override
    protected void handleMessage(BaseActivity activity, Message msg) {
        // A null obj is how every background failure arrives: a failed model check, an empty
        // response, a signature mismatch or an exception.
        if (msg.what == HANDLER_COMMIT) {
            progressDialog.cancel();
            if (msg.obj == null) {
                PalUtils.showShortToast(this.getApplicationContext(), getString(R.string.identity_submit_fail));
                return;
            }
            try {
                JSONObject resultJO = (JSONObject) msg.obj;
                // getString throws when a key is absent. The exception is printed and the
                // submit-fail toast shows.
                String returnCode = resultJO.getString("returnCode");
                String returnMessage = resultJO.getString("returnMessage");
                // Only returnCode "1001" with a model present advances. For example, "0002" with
                // message "x" toasts "x", and an empty message falls back to the generic failure
                // text.
                if ("1001".equals(returnCode) && (corpInfoModel != null)){
                    String secondPersonVerifyCode = resultJO.getString("secondVerifyCode");
                    corpInfoModel.setReturnCode(returnCode);
                    corpInfoModel.setReturnMessage(returnMessage);
                    corpInfoModel.setSecondVerifyCode(secondPersonVerifyCode);
                    corpInfoModel.setCorpname(corpname);
                    corpInfoModel.setUscc(uscc);
                    corpInfoModel.setOcc(occ);
                    corpInfoModel.setBankaccount(bankaccount);
                    corpInfoModel.setAccountname(accountname);
                    corpInfoModel.setBankname(bankname);
                    corpInfoModel.setBankbranch(bankbranch);
                    corpInfoModel.setBankcode(bankcode);
                    // The model now carries both the server reply and the submitted form values,
                    // and next() passes it on to the following screen.
                    next(corpInfoModel);
                }else{
                    PalUtils.showShortToast(this.getApplicationContext(),PalUtils.isEmpty(returnMessage)? getString(R.string.identity_submit_fail):returnMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PalUtils.showShortToast(this.getApplicationContext(), getString(R.string.identity_submit_fail));
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent itt) {
        super.onActivityResult(requestCode, resultCode, itt);
        // Cancelled or failed results are ignored, so the previous image and bitmap stay as they
        // were.
        if (resultCode == RESULT_OK) {
            // mLicensePath was set in cam() before launch, or restored in initData. The existence
            // check covers a camera that returned OK without writing the file.
            if (requestCode == CAM_ITT) {
                // A camera that returned OK without writing the file shows the no-picture toast
                // and leaves the bitmap unchanged.
                File camimg = new File(mLicensePath);
                if (!camimg.exists()) {
                    PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_no_pic));
                } else {
                    mLicenseBitmap = PalUtils.decodeBitmap(mLicensePath, getApplicationContext());
                    corp_license_im.setImageBitmap(mLicenseBitmap);
                }
            } else if (requestCode == PIC_ITT) {
                // The picker overwrites mLicensePath with the resolved path of the chosen image,
                // replacing any earlier camera path.
                mLicensePath = PalUtils.getPicPath(getApplicationContext(), itt);
                File camimg = new File(mLicensePath);
                if (!camimg.exists()) {
                    PalUtils.showShortToast(getApplicationContext(), getString(R.string.identity_no_pic));
                } else {
                    mLicenseBitmap = PalUtils.decodeBitmap(mLicensePath, getApplicationContext());
                    corp_license_im.setImageBitmap(mLicenseBitmap);
                }
            }
        }
    }

    private boolean hasPermission() {
        return EasyPermissions.hasPermissions(this, PERMISSION_ARRAY);
    }

    @AfterPermissionGranted(PERMISSION_CODE_POP)
    private void showPop() {
        // Without the permissions, the request is made and the annotation on this method reopens
        // the popup after they are granted.
        if (hasPermission()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Dims the activity window to half opacity while the popup is up; onDismiss restores
            // it to 1.0.
            layoutParams.alpha = 0.5f;
            getWindow().setAttributes(layoutParams);
            pop_corp_ll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.identity_pop_bottom_on));
            View view = getLayoutInflater().inflate(R.layout.identity_activity_corp, null);
            // The popup is shown full width at the bottom edge with zero offsets.
            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.identity_perm_request), PERMISSION_CODE_POP, PERMISSION_ARRAY);
        }
    }

    private void initPop() {
        pop = new PopupWindow(this);
        View pop_view = getLayoutInflater().inflate(R.layout.identity_pop_corp, null);
        pop_corp_ll = (LinearLayout) pop_view.findViewById(R.id.pop_corp_ll);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background drawable; together with focusable and outside-touchable,
        // this lets a touch outside or back dismiss it, which then fires onDismiss.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(pop_view);
        pop.setAnimationStyle(R.style.identity_anim_pop_bottom);
        pop.setOnDismissListener(this);
        // Each of the three targets dismisses the popup and clears the slide-in animation started
        // in showPop; the camera and picker targets launch their intent first.
        pop_view.findViewById(R.id.pop_corp_root_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                pop_corp_ll.clearAnimation();
            }
        });
        pop_view.findViewById(R.id.pop_corp_cam_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cam();
                pop.dismiss();
                pop_corp_ll.clearAnimation();
            }
        });
        pop_view.findViewById(R.id.pop_corp_pic_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pic();
                pop.dismiss();
                pop_corp_ll.clearAnimation();
            }
        });
    }

    private void cam() {

        Intent itt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(mRootPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The path is stored before launch because onActivityResult reads it to find the photo the
        // camera writes.
        mLicensePath = mRootPath + File.separator + System.currentTimeMillis() + mCamImgName;
        Uri uri = Uri.fromFile(new File(mLicensePath));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itt.putExtra(MediaStore.EXTRA_OUTPUT, PalUtils.getContentUriFromUri("com.tellafen.identity.fileprovider", getApplicationContext(), uri));
            itt.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            itt.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(itt, CAM_ITT);
    }

    private void pic() {
        // Any app that handles GET_CONTENT for images may answer; onActivityResult turns its reply
        // into a file path with PalUtils.getPicPath.
        Intent itt = new Intent(Intent.ACTION_GET_CONTENT);
        itt.setType("image/*");
        startActivityForResult(itt, PIC_ITT);
    }

    private void submit(){
        // The model check comes before reading the form, so without prior verification no field is
        // read or checked.
        if (corpInfoModel == null){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_legalauth));
            return;
        }
        corpname = corp_corpname_et.getText().toString().trim();
        uscc = corp_uscc_et.getText().toString().trim();
        occ = corp_occ_et.getText().toString().trim();
        bankaccount = corp_bankaccount_et.getText().toString().trim();
        accountname = corp_accountname_et.getText().toString().trim();
        bankname = corp_bankname_et.getText().toString().trim();
        bankbranch = corp_bankbranch_et.getText().toString().trim();
        bankcode = corp_bankcode_et.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure with that field's hint; the
        // licence image is checked between occ and the bank account.
        if (PalUtils.isEmpty(corpname)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_corpname_hint));
            return;
        }
        if (PalUtils.isEmpty(uscc)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_uscc_hint));
            return;
        }
        if (PalUtils.isEmpty(occ)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_occ_hint));
            return;
        }
        if (mLicenseBitmap == null){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_license_hint));
            return;
        }
        if (PalUtils.isEmpty(bankaccount)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_bankaccount_hint));
            return;
        }
        if (PalUtils.isEmpty(accountname)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_accountname_hint));
            return;
        }
        if (PalUtils.isEmpty(bankname)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_bankname_hint));
            return;
        }
        if (PalUtils.isEmpty(bankbranch)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_bankbranch_hint));
            return;
        }
        if (PalUtils.isEmpty(bankcode)){
            PalUtils.showShortToast(getApplicationContext(),getString(R.string.identity_bankcode_hint));
            return;
        }
        // Shows the dialog, runs the request on a worker thread, then posts the result; the
        // view-active callback lets the task know whether the activity was destroyed.
        MyAsyncTask.newBuilder().setPreExecute(new IPreExecute() {
            @Override
            public void onPreExecute() {
                CorpActivity.this.progressDialog.show();
            }
        }).setDoInBackground(new IDoInBackground<String, Integer, JSONObject>() {
            @Override
            public JSONObject doInBackground(IPublishProgress<Integer> publishProgress, String... strings) {

                String interface_appID = getString(R.string.interface_appID);
                String interface_appMacKey = getString(R.string.interface_appMacKey);
                try {
                    if (corpInfoModel != null){
                        // The verification result stored in the model must have a non-empty
                        // returnCode and secondVerifyCode, and the returnCode must be "0000";
                        // otherwise nothing is sent and null is returned.
                        JSONObject authModel = new JSONObject(corpInfoModel.getJbResult());
                        String returnCode = authModel.getString("returnCode");
                        String certIdentityNo = authModel.getString("secondVerifyCode");//二要素(人脸+人身)校验码
                        if (!TextUtils.isEmpty(returnCode) && !TextUtils.isEmpty(certIdentityNo)){
                            if ("0000".equals(returnCode)){
                                // The licence bitmap is passed to the compressor with a size
                                // argument of 80*1024 = 81920 bytes, and the bytes are
                                // Base64-encoded for the body.
                                byte[] licenseBytes = PalUtils.compressBitmapToBytesBySize(mLicenseBitmap, 80*1024);//80K
                                String license = Base64.encodeToString(licenseBytes, Base64.DEFAULT);
                                //构建data
                                JSONObject dataJO = new JSONObject();
                                dataJO.put("verifyModel", "20001");
                                dataJO.put("corpname",corpname);
                                dataJO.put("uscc",uscc);
                                dataJO.put("occ",occ);
                                dataJO.put("bankaccount",bankaccount);
                                dataJO.put("accountname",accountname);
                                dataJO.put("bankname",bankname);
                                dataJO.put("bankbranch",bankbranch);
                                dataJO.put("bankcode",bankcode);
                                dataJO.put("license", "20001");
                                dataJO.put("secondPersonVerifyCode", certIdentityNo);//人脸+二要素
                                //进行加密
                                String data = PalUtils.encrypt(HttpUtil.json_urlencode(dataJO));
                                //获取签名值
                                String macValue = SHA256.getHmacSha256Str(interface_appMacKey, data).toLowerCase();
                                //构建请求体参数
                                JSONObject postData = new JSONObject();
                                // The outer body carries the encrypted form as data, the
                                // HMAC-SHA256 of that encrypted string under the mac key
                                // (lowercase hex) as macValue, and the Base64 licence image
                                // outside the encrypted part.
                                postData.put("data", data);
                                postData.put("appId", interface_appID);
                                postData.put("interfaceCode", "20001");
                                postData.put("codeType", HbTxConfig.codeType);
                                postData.put("macValue", macValue);
                                postData.put("license", license);//企业营业执照
                                // The whole body is url-encoded JSON, the same encoding used for
                                // the inner data before encryption.
                                String postData_Json = HttpUtil.json_urlencode(postData);
                                //发起接口请求
                                String result = PalUtils.httpPost(getString(R.string.interface_url_base), postData_Json);
                                // The reply is accepted only when the HMAC recomputed over its
                                // data matches its macValue. The data is then decrypted,
                                // URL-decoded as UTF-8 and parsed; any mismatch or parse error
                                // ends in null.
                                if (!PalUtils.isEmpty(result)){
                                    JSONObject data_all = new JSONObject(result);
                                    String macValue_ret = data_all.getString("macValue");
                                    data = data_all.getString("data");
                                    // 应答机验签
                                    if (SHA256.getHmacSha256Str(
                                            interface_appMacKey,
                                            data).toLowerCase()
                                            .equals(macValue_ret)) {
                                        data = PalUtils.decrypt(data);
                                        data = URLDecoder.decode(data, "utf-8");
                                        return new JSONObject(data);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Every exception, including a missing JSON key, is swallowed here and becomes
                    // a null result.
                    e.printStackTrace();
                }
                return null;
            }
        }).setViewActive(new IIsViewActive() {
            @Override
            public boolean isViewActive() {
                // Reports the activity as inactive once isDestroyed is set.
                return !CorpActivity.this.isDestroyed;
            }
        }).setPostExecute(new IPostExecute<JSONObject>() {
            @Override
            public void onPostExecute(JSONObject jsonObject) {
                // The result, null included, is forwarded as a HANDLER_COMMIT message so that
                // handleMessage cancels the dialog and shows the outcome.
                if (getWeakRefHandler() != null) {
                    Message msg = new Message();
                    msg.what = HANDLER_COMMIT;
                    msg.obj = jsonObject;
                    getWeakRefHandler().sendMessage(msg);
                }
            }
        }).start();
    }

    private void auth(){
        // Starts verification with ITT_TYPE 1 and the interface credentials as extras, without
        // finishing this screen.
        Intent itt = new Intent(this, TxSDKActivity.class);
        itt.putExtra("type", "1");
        itt.putExtra("interface_appMacKey", "YOUR_APP_MAC_KEY");
        itt.putExtra("interface_appID", "YOUR_APP_ID");
        itt.putExtra("ITT_TYPE", 1);
        startActivity(itt);
    }

    private void next(CorpInfoModel infoModel){
        // Finishes after launching MoneyActivity, so back does not return to the submitted form.
        Intent itt = new Intent(this, MoneyActivity.class);
        itt.putExtra("ITT_MODEL", infoModel);
        startActivity(itt);
        finish();
    }

    @Override
    public void onDismiss() {
        // Runs on every popup dismissal, whether from an option, the root area, an outside touch
        // or back, and restores the window dimming.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        getWindow().setAttributes(layoutParams);
    }
}
