/*
 * Drives the face-capture step: onCreate opens the camera at once, and onActivityResult shows the
 * photo, then starts a worker thread that builds a 1001 request from the picture and the ID fields
 * carried in the launching Intent, posts it, and checks the reply's HMAC. The worker reports back
 * to the main-thread handler with a Message whose what is 1 only for a verified reply; the handler
 * then calls handOn or shows the error text. handOn routes the decrypted result onward and closes
 * this screen.
 */
package com.tellafen.identity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellafen.crypto.util.DES;
import com.tellafen.identity.config.HbTxConfig;
import com.tellafen.identity.corp.context.CorpActivity;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.BitmapManager;
import com.tellafen.identity.util.HttpUtil;
import com.tellafen.identity.util.SHA256;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 人脸认证：相机拍摄人脸照片，1001接口核验后把结果交回CorpActivity(ITT_TYPE 1)或发出结束认证的Intent
 */
public class FaceLiveActivity extends BaseActivity {
    private ImageView photoView;
    private TextView statusText;
    private String picData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view IDs come from name lookups at runtime rather than R constants.
        setContentView(getIdByName(this, "layout", "face_live"));
        photoView = (ImageView) findViewById(getIdByName(this, "id", "facephoto"));
        statusText = (TextView) findViewById(getIdByName(this, "id", "facestatus"));
        // The camera opens straight away with request code 1; with no output URI given, the camera
        // returns only a small thumbnail in the data extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a missing result Intent leaves the screen open with a prompt and
        // sends no request.
        if (resultCode != RESULT_OK || data == null) {
            statusText.setText("未拍摄人脸照片");
            return;
        }
        Bitmap face = data.getParcelableExtra("data");
        photoView.setImageBitmap(face);
        statusText.setText("认证中，请稍候。。。");
        // Kept in a field because handOn later forwards it in the end-of-flow Intent; a null
        // bitmap gives null here.
        picData = BitmapManager.bitmapToBase64(face);
        // Read on the main thread and made final so the worker thread can capture it.
        final String interface_url_base = getResources().getString(getIdByName(this, "string", "interface_url_base"));
        // Network work runs off the main thread; results come back only through handler, because
        // views must be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // what stays 0 unless the reply passes the HMAC check, so every other path reaches
                // the handler as an error text in obj.
                Message msg = new Message();
                try {
                    JSONObject params = new JSONObject();
                    params.put("fullName", getIntent().getStringExtra("name"));
                    params.put("cardNumber", getIntent().getStringExtra("num"));
                    params.put("verifyModel", "10010");
                    params.put("picData", picData);
                    params.put("idPicHead", getIntent().getStringExtra("cardhead"));
                    params.put("cardback", getIntent().getStringExtra("cardback"));
                    // The parameter JSON is URL-encoded, then DES-encrypted with the shared key;
                    // this cipher text is both signed and sent.
                    String data = DES.encrypt(HttpUtil.json_urlencode(params), "aGViY2E=");
                    JSONObject request = new JSONObject();
                    request.put("data", data);
                    request.put("appId", TxSDKActivity.interface_appID);
                    request.put("interfaceCode", "1001");
                    request.put("codeType", HbTxConfig.codeType);
                    // Signed with the app MAC key as lower-case hex, the same key and form used
                    // below to verify the reply.
                    request.put("macValue", SHA256.getHmacSha256Str(TxSDKActivity.interface_appMacKey, data).toLowerCase());
                    // The outer request JSON is URL-encoded again to form the POST body.
                    String answer = HttpUtil.httpPost(interface_url_base, HttpUtil.json_urlencode(request));
                    // "1" and "2" are HttpUtil's strings for a connection failure and a non-200
                    // status; any other text is parsed as JSON.
                    if (answer.equals("1") || answer.equals("2")) {
                        msg.obj = "连接不到服务器，请检查网络或者联系服务商";
                    } else {
                        JSONObject json = new JSONObject(answer);
                        String jsonData = json.getString("data");
                        // The reply's data is accepted only when its recomputed HMAC equals the
                        // macValue the server sent, and it is decrypted only after this check.
                        if (SHA256.getHmacSha256Str(TxSDKActivity.interface_appMacKey, jsonData).toLowerCase().equals(json.getString("macValue"))) {
                            msg.what = 1;
                            // Decrypting and then URL-decoding reverses the request's encoding
                            // order, yielding the result text handed to handOn.
                            msg.obj = URLDecoder.decode(DES.decrypt(jsonData, "aGViY2E="), "utf-8");
                        } else {
                            msg.obj = "安全性检验失败";
                        }
                    }
                } catch (Exception e) {
                    // Any JSON, crypto or decoding failure becomes a visible message; a null
                    // exception message shows as the text null.
                    msg.obj = "认证失败：" + e.getMessage();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void handOn(String jbResult) {
        Intent intent;
        // ITT_TYPE 1 routes back to CorpActivity; a missing extra defaults to 0 and takes the
        // action-Intent branch.
        if (getIntent().getIntExtra("ITT_TYPE", 0) == 1) {
            CorpInfoModel model = new CorpInfoModel();
            model.setJbResult(jbResult);
            intent = new Intent(this, CorpActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing CorpActivity instance, closing the
            // screens above it, and delivers this Intent through onNewIntent instead of recreating
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("ITT_TYPE", 1);
            intent.putExtra("ITT_MODEL", model);
        } else {
            // The end-of-flow screen is found by action alone, and setPackage below limits the
            // match to this app; every field gathered along the flow is forwarded.
            intent = new Intent("com.example.activity.ACTION_ENDSDK.yzq");
            intent.putExtra("picData", picData);
            intent.putExtra("idPicHead", getIntent().getStringExtra("cardhead"));
            intent.putExtra("fullName", getIntent().getStringExtra("name"));
            intent.putExtra("cardNumber", getIntent().getStringExtra("num"));
            intent.putExtra("jbResult", jbResult);
            intent.putExtra("takeimg", getIntent().getStringExtra("takeimg"));
            intent.putExtra("cardback", getIntent().getStringExtra("cardback"));
            intent.putExtra("interface_appMacKey", TxSDKActivity.interface_appMacKey);
            intent.putExtra("interface_appID", TxSDKActivity.interface_appID);
            intent.putExtra("telno", TxSDKActivity.telno);
            intent.setPackage(getPackageName());
        }
        startActivity(intent);
        // Both branches finish this screen, so back navigation does not return to the camera step.
        finish();
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may update
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handOn((String) msg.obj);
            } else {
                statusText.setText((String) msg.obj);
            }
        }
    };
}
