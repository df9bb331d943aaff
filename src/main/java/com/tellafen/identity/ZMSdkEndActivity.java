/*
 * Shows the outcome of an identity verification. onCreate reads bizNo, certName and certNo from
 * the launching URI, and the app id and MAC key that TxSDKActivity left in static fields. It then
 * sends a 1002 request on a background thread and passes the verified, decrypted reply to the
 * main-thread handler. Every request is built the same way: parameters URL-encoded, DES-encrypted
 * into "data", and signed with HMAC-SHA256 under the MAC key; replies are decrypted only when
 * their MAC matches. The handler shows success or failure, stores secondVerifyCode and reveals the
 * exit button. The second button sends that code through interface 0001 and shows the reply in a
 * long toast.
 */
package com.tellafen.identity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.crypto.util.DES;
import com.tellafen.identity.config.HbTxConfig;
import com.tellafen.identity.util.HttpUtil;
import com.tellafen.identity.util.SHA256;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMSdkEndActivity extends BaseActivity {

    private ImageView imageView;
    private TextView failReason;
    private LinearLayout layout;
    TextView nameText,numText,resultText,secondVerifyCodeText;
    private Button exitapp;
    Button secondBtn;
    /**
     * Stays "" until the handler stores secondVerifyCode. A second-verify click before that sends
     * an empty code.
     */
    String svcStr = "";
    /**
     * Written by the 1002 worker thread and read by the exit button. String.valueOf turns it into
     * "null" until a verified reply has arrived.
     */
    JSONObject datajson1 = null;
    private String interface_url_base = "";
    private String interface_appID = "";
    private String mackey = "";
    private String certNo = "";
    private String certName = "";
    private String bizno = "";
    /**
     * Field initialisers copy these statics when the activity is constructed, so they hold
     * whatever TxSDKActivity last stored in this process.
     */
    private String rzleixing = TxSDKActivity.rzleixing;//选则哪种认证方式
    private String telno =TxSDKActivity.telno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getIdByName(this,"layout","sdkend"));

        Uri uri = getIntent().getData();
        // getQueryParameter returns null for a missing parameter. In org.json, putting a null
        // value removes the key, so that field is then left out of the request.
        bizno = uri.getQueryParameter("bizNo");
        certName = uri.getQueryParameter("certName");
        certNo = uri.getQueryParameter("certNo");
        interface_url_base = getResources().getString(getIdByName(this,"string","interface_url_base"));
        interface_appID = TxSDKActivity.interface_appID;
        mackey = TxSDKActivity.interface_appMacKey;
        /**
         * 绑定
         */
        nameText=(TextView)findViewById(ZMSdkEndActivity.getIdByName(ZMSdkEndActivity.this,"id","jbname"));
        numText=(TextView)findViewById(ZMSdkEndActivity.getIdByName(ZMSdkEndActivity.this,"id","jbnum"));
        resultText=(TextView)findViewById(ZMSdkEndActivity.getIdByName(ZMSdkEndActivity.this,"id","jbresult"));
        secondVerifyCodeText=(TextView)findViewById(ZMSdkEndActivity.getIdByName(ZMSdkEndActivity.this,"id","secondVerifyCode"));

        imageView = (ImageView) findViewById(getIdByName(this, "id", "imageview"));
        exitapp = (Button)findViewById(getIdByName(this, "id", "exitapp"));
        // Kept hidden until the handler has shown either outcome.
        exitapp.setVisibility(View.GONE);
        exitapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is addressed by action and limited to this app's package by
                // setPackage below. The image extras are sent as empty strings.
                Intent intent = new Intent( "com.example.activity.ACTION_ENDSDK.yzq");
                intent.putExtra("picData","");
                intent.putExtra("idPicHead","");
                intent.putExtra("fullName",certName);
                intent.putExtra("cardNumber",certNo);
                intent.putExtra("jbResult",String.valueOf(datajson1));
                intent.putExtra("takeimg","");
                intent.putExtra("cardback","");
                intent.putExtra("interface_appMacKey",mackey);
                intent.putExtra("interface_appID",interface_appID);
                intent.putExtra("telno",telno);
                intent.setPackage(getPackageName());// 只交给本应用

                startActivity(intent);
            }
        });
        // 子线程中调用1002接口验证
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject paramjsonbase = new JSONObject();
                try {
                    paramjsonbase.put("bizNo", bizno );
                    paramjsonbase.put("verifyModel", "10010");  //1002接口传参 ("verifyModel")
                    paramjsonbase.put("fullName", certName);
                    paramjsonbase.put("cardNumber", certNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The MAC below is computed over this encrypted body, not over the plain
                    // parameters.
                    String json_body =  DES.encrypt(HttpUtil.json_urlencode(paramjsonbase), "REPLACE_WITH_DES_KEY");
                    JSONObject yzjson = new JSONObject();
                    yzjson.put("data", json_body);
                    yzjson.put("appId", interface_appID );
                    yzjson.put("interfaceCode", "1002");  //1002接口
                    yzjson.put("codeType", HbTxConfig.codeType);
                    //生成macValue
                    String json_macValue = SHA256.getHmacSha256Str(mackey, json_body).toLowerCase();
                    yzjson.put("macValue", json_macValue.toLowerCase());

                    String yzreqjson = HttpUtil.json_urlencode(yzjson);
                    String response = HttpUtil.httpPost(interface_url_base, yzreqjson);
                    Log.i("aa", "aa1   " + response);
                    // A reply that fails to parse or lacks macValue or data throws into the catch,
                    // which reports a request failure as what 2.
                    JSONObject rsp = new JSONObject(response);
                    //接收到的macValue
                    String macRsp = rsp.getString("macValue");
                    Log.i("aa", "aa2   " + macRsp);

                    //本地计算的macValue
                    json_macValue = SHA256.getHmacSha256Str(mackey, rsp.getString("data")).toLowerCase();

                    // Decryption happens only after the MAC of the still-encrypted data matches. A
                    // mismatch reports a security-check failure.
                    if (json_macValue.equals(macRsp)) {
                        response = DES.decrypt(rsp.getString("data"), "REPLACE_WITH_DES_KEY");
                        response = URLDecoder.decode(response, "utf-8");
                        datajson1 = new JSONObject(response);

                        Log.i("aa", "aa3 " + datajson1.toString());
                        // what 1 carries the decoded JSONObject. The handler parses it again from
                        // its string form.
                        Message m = new Message();
                        m.what = 1;
                        m.obj = datajson1;

                        handler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        m.what = 2;
                        m.obj = "安全性检验失败";
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 2;
                    m.obj = "认证请求失败，请重新认证";
                    handler.sendMessage(m);
                }
            }
        }).start();

        /**
         * 二次认证
         */

        secondBtn = (Button)findViewById(ZMSdkEndActivity.getIdByName(ZMSdkEndActivity.this,"id","secondBtn"));
        secondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 子线程中等待0001接口的应答，不阻塞界面
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject paramjsonbase = new JSONObject();
                        try {
                            paramjsonbase.put("secondVerifyCode", svcStr );
                            // jsonHttpJson returns null when the exchange or MAC check fails.
                            // Errors while building the request propagate and are only printed
                            // here, so no toast appears for them.
                            final JSONObject json4 = jsonHttpJson( paramjsonbase);
                            // Toast.makeText needs a thread with a Looper, so the toast is created
                            // on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Toast toast = Toast.makeText(getBaseContext(), json4 == null ? "二次认证失败" : json4.toString(), Toast.LENGTH_LONG);
                                    showMyToast(toast, 10000);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }
    /**
     * Repeats a toast so it stays visible longer than LENGTH_LONG. The first timer shows it at
     * once and every 3000 ms, and the second cancels the toast and both timers after cnt ms. With
     * cnt = 10000 it is shown at 0, 3000, 6000 and 9000 ms. New timers are created on each call.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        final Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                timer1.cancel();
            }
        }, cnt);
    }

    /**
     * Builds the same encrypted, HMAC-signed envelope as the 1002 request, but for interface 0001
     * and with a fixed codeType of "SHA256". Failures in the exchange, MAC check or decoding are
     * caught and give null; failures while building the request propagate to the caller.
     */
    private JSONObject jsonHttpJson(JSONObject paramjsonbase)
            throws Exception {
        String json_body = DES.encrypt(
                HttpUtil.json_urlencode(paramjsonbase), "REPLACE_WITH_DES_KEY");
        JSONObject json2 = new JSONObject();
        json2.put("data", json_body);
        json2.put("appId", interface_appID);
        json2.put("interfaceCode", "0001");
        json2.put("codeType", "SHA256");

        // 生成macValue
        String json_macValue = SHA256.getHmacSha256Str(mackey, json_body)
                .toLowerCase();

        json2.put("macValue", json_macValue.toLowerCase());

        String reqjson = HttpUtil.json_urlencode(json2);
        // 调用方已在子线程中；0001的应答只放在这里，不覆盖1002的认证结果datajson1
        JSONObject datajson2 = null;
        try {
            String response = HttpUtil.httpPost(interface_url_base, reqjson);
            JSONObject rsp = new JSONObject(response);
            String macRsp = rsp.getString("macValue");
            // 本地计算的macValue
            json_macValue = SHA256.getHmacSha256Str(mackey,
                    rsp.getString("data")).toLowerCase();
            if (json_macValue.equals(macRsp)) {
                response = DES.decrypt(rsp.getString("data"), "REPLACE_WITH_DES_KEY");
                response = URLDecoder.decode(response, "utf-8");
                datajson2 = new JSONObject(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datajson2;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. Here that is the
     * main thread, because fields are initialised when the activity is constructed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject resultJson = new JSONObject(msg.obj.toString());
                    Log.i("ppp",resultJson.toString());
                    // getString throws when a key is missing. The catch below then leaves the exit
                    // button hidden, even though the result text may already be set.
                    if (resultJson.getString("returnCode").equals("0000")){
                        imageView.setImageResource(R.drawable.ok);
                        resultText.setText("认证成功");
                        svcStr = resultJson.getString("secondVerifyCode");
                        exitapp.setVisibility(View.VISIBLE);
                    }else {
                        imageView.setImageResource(R.drawable.fail);
                        resultText.setText("认证失败");
                        layout = (LinearLayout) findViewById(getIdByName(ZMSdkEndActivity.this, "id", "shibai"));
                        layout.setVisibility(View.VISIBLE);
                        failReason = (TextView)findViewById(ZMSdkEndActivity.getIdByName(ZMSdkEndActivity.this,"id","failReason"));
                        failReason.setText(resultJson.getString("returnMessage"));
                        svcStr = resultJson.getString("secondVerifyCode");
                        exitapp.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 2) {
                imageView.setImageResource(R.drawable.fail);
                resultText.setText("认证失败");
                layout = (LinearLayout) findViewById(getIdByName(ZMSdkEndActivity.this, "id", "shibai"));
                layout.setVisibility(View.VISIBLE);
                failReason = (TextView)findViewById(ZMSdkEndActivity.getIdByName(ZMSdkEndActivity.this,"id","failReason"));
                failReason.setText((String) msg.obj);
                exitapp.setVisibility(View.VISIBLE);
            }
        }
    };

}
