/*
 * Shows the identity card fields passed in through the launching intent's extras and lets the user
 * go on. When TxSDKActivity.rzleixing is "1", the next button forwards those fields to a card-back
 * capture or a face-liveness activity, chosen by the cardback string resource. Otherwise it starts
 * a worker thread that sends a DES-encrypted, HMAC-signed request, checks the reply's MAC and, on
 * returnCode "0000", hands the returned URL to an external app. The worker updates no views: it
 * posts what codes to handler, which runs on the main thread and opens dialogs through showDialog
 * and onCreateDialog, with messagestr carrying the text for dialog 5.
 */
package com.tellafen.identity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellafen.crypto.util.DES;
import com.tellafen.identity.config.HbTxConfig;
import com.tellafen.identity.util.BitmapManager;
import com.tellafen.identity.util.HttpUtil;
import com.tellafen.identity.util.SHA256;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRMessageActivity extends BaseActivity {
    private TextView nametext = null;
    private TextView numtext = null;
    private TextView addresstext = null;
    private TextView sextext = null;
    private TextView nationtext = null;
    private TextView birthtext = null;
    private ImageView headimage = null;
    private Button returnBtn = null;
    private Button nextBtn = null;

    /**
     * Text for dialog 5; the worker thread assigns it before sending what 5, so onCreateDialog
     * reads the new value when the dialog is rebuilt.
     */
    private String messagestr = "";
    private String interface_url_base = "";
    private String interface_appID = "";
    private String interface_appMacKey = "";
    /**
     * Raw response body from HttpUtil.httpPost; the decrypted payload at the MAC check goes into a
     * local of the same name, not into this field.
     */
    private String deCodeData = null;

    /**
     * builder is reused by every alert case in onCreateDialog, while dialog only ever holds the
     * progress dialog from case 1, which the other cases and onResume dismiss.
     */
    AlertDialog.Builder builder = null;
    ProgressDialog dialog = null;

    /**
     * ITT_TYPE extra, 0 when absent, passed on unchanged to the next activity.
     */
    private int type;

    /**
     * name and num start from the extras and are overwritten with the current view text on each
     * next-button click, so the worker thread sends those values.
     */
    private String name;

    private String num;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getIdByName(this, "layout", "ocr_message"));
        interface_url_base = getResources().getString(getIdByName(this, "string", "interface_url_base"));// 服务器URL

        // "1" selects the local forward flow; any other value, null included, takes the server
        // path, since "1".equals tolerates null.
        String iszmrz = TxSDKActivity.rzleixing;

        interface_appID = TxSDKActivity.interface_appID;
        interface_appMacKey = TxSDKActivity.interface_appMacKey;

        Intent intent = this.getIntent();
        type = intent.getIntExtra("ITT_TYPE", 0);

        Bundle bundle = intent.getExtras();
        name = bundle.getString("name");
        num = bundle.getString("num");
        String address = bundle.getString("address");
        String sex = bundle.getString("sex");
        String nation = bundle.getString("nation");
        String birth = bundle.getString("birth");
        // The base64 string is decoded only for display; the undecoded string is kept separately
        // so it can be forwarded as the cardhead extra.
        Bitmap headimg = BitmapManager.base64ToBitmap(bundle.getString("cardhead"));
        String headimgbase64 = bundle.getString("cardhead");
        String takeimg = bundle.getString("takeimg");

        nametext = (TextView) findViewById(getIdByName(this, "id", "peoplename"));
        numtext = (TextView) findViewById(getIdByName(this, "id", "peoplecardnum"));
        addresstext = (TextView) findViewById(getIdByName(this, "id", "address"));
        sextext = (TextView) findViewById(getIdByName(this, "id", "sex"));
        nationtext = (TextView) findViewById(getIdByName(this, "id", "nation"));
        birthtext = (TextView) findViewById(getIdByName(this, "id", "birth"));
        headimage = (ImageView) findViewById(getIdByName(this, "id", "peopleheadimg"));

        nametext.setText(name);
        numtext.setText(num);
        addresstext.setText(address);
        nationtext.setText(nation);
        sextext.setText(sex);
        birthtext.setText(birth);
        // A failed decode leaves the layout's default image in place.
        if(headimg != null){
            headimage.setImageBitmap(headimg);
        }

        returnBtn = (Button) findViewById(getIdByName(this, "id", "return_firsh"));
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OCRMessageActivity.this, TxSDKActivity.class);
                startActivity(intent);
            }
        });

        nextBtn = (Button) findViewById(getIdByName(this, "id", "next_message"));
        // Only the label changes here; the flow choice is made again inside the click handler.
        if ("1".equals(iszmrz)) {
            nextBtn.setText("下一步");
        }
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                name = nametext.getText().toString();
                num = numtext.getText().toString();
                String address = addresstext.getText().toString();
                String tmpsex = sextext.getText().toString();
                // Sex is sent as a code: text "男" gives "1", any other text, empty included, gives
                // "0".
                String sex = "0";
                if (tmpsex.equals("男")) {
                    sex = "1";
                }
                String nation = nationtext.getText().toString();
                String birth = birthtext.getText().toString();

                if ("1".equals(iszmrz)) {
                    Intent intent;
                    // The cardback string resource picks the next screen: "1" goes to card-back
                    // capture, anything else straight to face liveness.
                    String iscardback = getApplication().getString(getIdByName(OCRMessageActivity.this, "string", "cardback"));
                    if (iscardback.equals("1")) {
                        intent = new Intent(OCRMessageActivity.this, IdCardBackgroundActivity.class);
                    } else {
                        intent = new Intent(OCRMessageActivity.this, FaceLiveActivity.class);
                    }
                    intent.putExtra("name", name);
                    intent.putExtra("num", num);
                    intent.putExtra("address", address);
                    intent.putExtra("sex", sex);
                    intent.putExtra("nation", nation);
                    intent.putExtra("birth", birth);
                    intent.putExtra("cardhead", headimgbase64);
                    intent.putExtra("takeimg", takeimg);
                    // cardback is sent empty from this screen.
                    intent.putExtra("cardback", "");
                    intent.putExtra("ITT_TYPE", type);
                    startActivity(intent);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // what 4 makes handler show dialog 1, the progress spinner, before any
                            // network work starts.
                            Message msg = new Message();
                            msg.what = 4;
                            handler.sendMessage(msg);

                            //向服务器请求验证签名
                            JSONObject json_first = new JSONObject();

                            // A JSONException is only printed, so the request continues with
                            // whatever fields were added.
                            try {
                                json_first.put("cert_name", name);
                                json_first.put("cert_no", num);
                                json_first.put("verifyModel", "10010");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // The inner JSON is URL-encoded and then DES-encrypted with a
                                // fixed key string; the resulting cipher text is both the data
                                // field and the input to the MAC.
                                String first_params = HttpUtil.json_urlencode(json_first);
                                String data = DES.encrypt(first_params, "aGViY2E=");
                                JSONObject json_second = new JSONObject();
                                json_second.put("data", data);
                                json_second.put("appId", interface_appID);
                                json_second.put("interfaceCode", "0002");
                                json_second.put("codeType", HbTxConfig.codeType);
                                // The MAC is the lower-cased HMAC-SHA256 of the encrypted data
                                // under appMacKey; the reply is checked the same way below.
                                json_second.put("macValue", SHA256.getHmacSha256Str(interface_appMacKey, data).toLowerCase());
                                String second_params = HttpUtil.json_urlencode(json_second);
                                deCodeData = HttpUtil.httpPost(interface_url_base, second_params);
                                JSONObject returnJson = null;
                                // httpPost returns "1" or "2" instead of JSON in some cases; "1"
                                // maps to what 3 and dialog 3, "2" to what 2 and dialog 4, and
                                // both show the connection error text. A null body throws here and
                                // ends in the catch below.
                                if (deCodeData.equals("1")) {
                                    Message msg1 = new Message();
                                    msg1.what = 3;
                                    handler.sendMessage(msg1);
                                    return;
                                }
                                if (deCodeData.equals("2")) {
                                    Message msg1 = new Message();
                                    msg1.what = 2;
                                    handler.sendMessage(msg1);
                                    return;
                                }
                                JSONObject json = new JSONObject(deCodeData);
                                String macValue = json.getString("macValue");
                                String jsonData = json.getString("data");
                                String dbMacValue = SHA256.getHmacSha256Str(interface_appMacKey, jsonData).toLowerCase();

                                // The payload is decrypted, URL-decoded as UTF-8 and parsed only
                                // when the recomputed MAC equals the reply's macValue; otherwise
                                // dialog 5 reports a failed check.
                                if (dbMacValue.equals(macValue)) {
                                    String deCodeData = URLDecoder.decode(DES.decrypt(jsonData, "aGViY2E="), "utf-8");
                                    returnJson = new JSONObject(deCodeData);
                                } else {
                                    Message msg1 = new Message();
                                    msg1.what = 5;
                                    messagestr = "安全性检验失败";
                                    handler.sendMessage(msg1);
                                    return;
                                }
                                String result = returnJson.getString("returnCode");
                                // Any returnCode other than "0000" shows the server's
                                // returnMessage in dialog 5.
                                if (!result.equals("0000")) {
                                    Message msg1 = new Message();
                                    msg1.what = 5;
                                    messagestr = returnJson.getString("returnMessage");
                                    handler.sendMessage(msg1);
                                } else {

                                    String returnUrl = returnJson.getString("returnUrl");
                                    // doVerify runs on this worker thread, not the main thread.
                                    doVerify(returnUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg1 = new Message();
                                msg1.what = 5;
                                messagestr = "认证请求失败，请重新认证";
                                handler.sendMessage(msg1);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Joins the labels of every empty argument in order and appends the retake suffix, returning
     * "" when all are filled. Example: empty name and birth give "用户名出生日期为空，请重新拍摄". A null
     * argument throws NullPointerException, because equals is called on it.
     */
    private String parameterNotEmpty(String name, String num, String address, String nation, String birth, String cardhead) {
        String errormessage = "";
        if (name.equals("")) {
            errormessage += "用户名";
        }
        if (num.equals("")) {
            errormessage += "身份证号";
        }
        if (address.equals("")) {
            errormessage += "住址";
        }
        if (nation.equals("")) {
            errormessage += "民族";
        }
        if (birth.equals("")) {
            errormessage += "出生日期";
        }
        if (cardhead.equals("")) {
            errormessage += "证件照";
        }
        if (!errormessage.equals("")) {
            errormessage += "为空，请重新拍摄";
        }

        return errormessage;
    }

    /**
     * Opens the external app with returnUrl when hasApplication finds one; otherwise posts what 1
     * so handler offers a download.
     */
    private void doVerify(String returnUrl) {
        if (hasApplication()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // returnUrl is URL-encoded before being appended as the url query parameter, so its
            // own separators do not split the outer URI.
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(returnUrl)));
            startActivity(intent);
        } else {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }


    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. Maps
     * worker codes to UI: 1 the download prompt, 2 and 3 the connection error dialogs 4 and 3, 4
     * the progress dialog 1, 5 the message dialog.
     */
    @SuppressWarnings("deprecation")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The positive button opens a web page in a browser; the negative one only
                    // dismisses the progress dialog left open by the request.
                    new AlertDialog.Builder(OCRMessageActivity.this).setMessage("是否下载并安装支付宝完成认证?").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://m.alipay.com"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (OCRMessageActivity.this.dialog != null) {
                                OCRMessageActivity.this.dialog.dismiss();
                            }
                        }
                    }).show();

                    break;
                case 2:
                    showDialog(4);
                    break;
                case 3:
                    showDialog(3);
                    break;
                case 4:
                    showDialog(1);
                    break;
                case 5:
                    // showDialog caches a dialog per id, so without removeDialog onCreateDialog
                    // would not run again and the first messagestr would keep showing.
                    removeDialog(5);// 每次按messagestr重新创建
                    showDialog(5);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True when at least one activity resolves a VIEW intent on the scheme that doVerify later
     * launches; a null or empty result counts as not installed.
     */
    private boolean hasApplication() {
        PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }

    /**
     * Called by showDialog only the first time an id is shown, unless removeDialog drops it; ids
     * 1, 3 and 4 are therefore built once and reused. Each call first dismisses the current
     * progress dialog, so an error dialog replaces the spinner.
     */
    protected Dialog onCreateDialog(int id) {
        if (dialog != null) {
            dialog.dismiss();
        }
        switch (id) {
            case 1:
                if(dialog != null){
                    dialog.dismiss();
                }
                // A new progress dialog replaces the field, so later dismiss calls act on this
                // instance.
                dialog = new ProgressDialog(this);
                dialog.setTitle("请稍候");
                dialog.setIndeterminate(true);
                dialog.setMessage("认证中，请稍候。。。");
                dialog.setCancelable(true);

                return dialog;

            case 2:
                if(dialog != null){
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(this);
                builder.setMessage("请求超时，请重新认证");
                builder.setTitle("错误信息");
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OCRMessageActivity.this.dialog.dismiss();
                    }
                });
                return builder.create();

            // Ids 3 and 4 share one message and layout, so both server sentinels look the same to
            // the user.
            case 3:
            case 4:
                if(dialog != null){
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(this);
                builder.setMessage("连接不到服务器，请检查网络或者联系服务商");
                builder.setTitle("错误信息");
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OCRMessageActivity.this.dialog.dismiss();
                    }
                });
                return builder.create();

            case 5:
                if(dialog != null){
                    dialog.dismiss();
                }
                builder = new AlertDialog.Builder(this);
                // messagestr is read only here, at creation, which is why handler removes dialog 5
                // before each show.
                builder.setMessage(messagestr);
                builder.setTitle("友情提示");
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OCRMessageActivity.this.dialog.dismiss();
                    }
                });
                return builder.create();

            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any progress dialog still showing when the user comes back, for example from
        // the external app or the browser.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
