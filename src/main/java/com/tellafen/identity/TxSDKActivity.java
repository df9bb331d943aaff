/*
 * Runs the card-recognition screen. It starts the TRECAPIImpl engine, lets the user pick a card
 * mode in a spinner, and opens either CaptureActivity or TRCardScan with that engine to get a
 * result. onActivityResult branches on the result code and shows the head image and the recognised
 * text. For a TRCardScan photo it also saves the card image to app-private storage, cuts the
 * identity fields out of the text and passes them to OCRMessageActivity. The public static fields
 * copied from the launching intent are read later by ZMSdkEndActivity, and the engine is released
 * in onDestroy.
 */
package com.tellafen.identity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.identity.ocr.OCRFORBITMAP;
import com.tellafen.identity.ocr.OCRFORPATH;
import com.tellafen.identity.util.BitmapManager;
import com.idcard.CardInfo;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.io.File;
import java.io.FileOutputStream;

public class TxSDKActivity extends BaseActivity {
    /**
     * Spinner labels: ID card photo, ID card scan, social security card. onItemSelected indexes
     * this array by position and then matches the label text, so any change to a label here must
     * also be made in that comparison chain.
     */
    private static final String[] CARD_MODES = {"身份证拍照", "身份证扫描","社保卡"};

    ArrayAdapter adapter;
    Spinner spinnerCardNumber;
    /**
     * These statics are overwritten on each onCreate from the launching intent, and getStringExtra
     * puts null here when an extra is absent. ZMSdkEndActivity reads them directly instead of
     * receiving them in an intent.
     */
    public static String rzleixing = "";
    public static String telno = "";
    public static String interface_appID = "";
    public static String interface_appMacKey = "";
    /**
     * ITT_TYPE extra (0 when absent), passed unchanged to OCRMessageActivity.
     */
    private int type;
    String TimeKey = "";
    /**
     * Stays TUNCERTAIN until a spinner selection sets it. Together with isScanMode it decides
     * which capture activity the button opens.
     */
    private TengineID tengineID = TengineID.TUNCERTAIN;
    private Boolean isScanMode= false ;
    OCRFORBITMAP ocrforbitmap = new OCRFORBITMAP();
    OCRFORPATH ocrforpath = new OCRFORPATH();
    private TRECAPIImpl engineDemo = new TRECAPIImpl();
    private LinearLayout layout = null;

    /**
     * Joins the external storage root and pic with "/", so "a.jpg" becomes "<root>/a.jpg". It does
     * not check that the file exists.
     */
    public String getImageFromSDcard(String pic){

        String path= Environment.getExternalStorageDirectory().getPath()+"/"+pic;
        return path;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getIdByName(this, "layout", "start_activity"));
        layout = (LinearLayout) findViewById(getIdByName(this, "id", "buju"));
        Intent intentget = getIntent();
        type = intentget.getIntExtra("ITT_TYPE", 0);
        rzleixing = intentget.getStringExtra("type");
        telno = intentget.getStringExtra("telno");
        interface_appMacKey = intentget.getStringExtra("interface_appMacKey");
        interface_appID = intentget.getStringExtra("interface_appID");
        layout.setVisibility(View.VISIBLE);
        // Runtime permission prompts exist only from API 23. Request code 1 is not handled in this
        // class.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }

        engineDemo.TR_GetEngineTimeKey();
        // 初始化引擎
        TStatus StartUpStatus = engineDemo.TR_StartUP(this, engineDemo.TR_GetEngineTimeKey());
        // Only TR_TIME_OUT and TR_FAIL produce a toast. The activity keeps running whatever the
        // status is.
        if (StartUpStatus == TStatus.TR_TIME_OUT) {
            Toast.makeText(getBaseContext(), "引擎过期", Toast.LENGTH_SHORT).show();
        } else if (StartUpStatus == TStatus.TR_FAIL) {
            Toast.makeText(getBaseContext(), "引擎初始化失败", Toast.LENGTH_SHORT).show();
        }

        TextView tx = (TextView) findViewById(getIdByName(this, "id", "textViewResult"));
        String VersionInfo = engineDemo.TR_GetVersion();
        String usetimestring = engineDemo.TR_GetUseTimeString();
        // Shows the engine version and usage-time text until onActivityResult overwrites this same
        // view with a result.
        tx.setText(VersionInfo + '\n' + usetimestring);
        // 身份证或者银行卡扫描
        Button BtIDCARD = (Button) findViewById(getIdByName(this, "id", "BtIDCARD"));
        BtIDCARD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bank card, or ID card in scan mode, goes to CaptureActivity. Every other engine,
                // including TUNCERTAIN, goes to TRCardScan. Both activities are configured through
                // static fields, so these must be set before startActivityForResult. Both launches
                // use request code 0, so results are told apart only by resultCode.
                if (tengineID == TengineID.TIDBANK || (tengineID == TengineID.TIDCARD2 && isScanMode)) {
                    CaptureActivity.tengineID = tengineID;
                    CaptureActivity.ShowCopyRightTxt = "";
                    Intent intent = new Intent(TxSDKActivity.this, CaptureActivity.class);
                    intent.putExtra("engine", engineDemo);
                    startActivityForResult(intent, 0);
                }
                else
                {
                    TRCardScan.SetEngineType(tengineID);
                    TRCardScan.isOpenProgress = true;
                    TRCardScan.ShowCopyRightTxt = "";
                    Intent intent = new Intent(TxSDKActivity.this, TRCardScan.class);
                    intent.putExtra("engine", engineDemo);
                    startActivityForResult(intent, 0);
                }
            }
        });

        spinnerCardNumber = (Spinner) findViewById(getIdByName(this, "id", "SpinnerEngineType"));
        // 将可选内容与ArrayAdapter连接起来
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, CARD_MODES);
        // 将adapter 添加到spinner中
        spinnerCardNumber.setAdapter(adapter);
        // 添加Spinner事件监听
        spinnerCardNumber
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Photo and scan both select TIDCARD2 and differ only in isScanMode. That
                        // flag is cleared first so a previous scan choice does not carry over to
                        // another mode.
                        String mode = CARD_MODES[position];
                        parent.setVisibility(View.VISIBLE);

                        isScanMode  = false ;
                        if (mode.equals("身份证拍照")) {
                            tengineID = TengineID.TIDCARD2;
                        } else if (mode.equals("身份证扫描"))  {
                            tengineID = TengineID.TIDCARD2;
                            isScanMode= true;
                        } else if (mode.equals("银行卡")) {
                            tengineID = TengineID.TIDBANK;
                        } else if (mode.equals("车牌")) {
                            tengineID = TengineID.TIDLPR;
                        } else if (mode.equals("驾驶证")) {
                            tengineID = TengineID.TIDJSZCARD;
                        } else if (mode.equals("行驶证")) {
                            tengineID = TengineID.TIDXSZCARD;
                        } else if (mode.equals("营业执照")) {
                            tengineID = TengineID.TIDBIZLIC;
                        } else if (mode.equals("火车票")) {
                            tengineID = TengineID.TIDTICKET;
                        } else if (mode.equals("社保卡")) {
                            tengineID = TengineID.TIDSSCCARD;
                        } else if (mode.equals("护照")) {
                            tengineID = TengineID.TIDPASSPORT;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ImageView imageViewHead = (ImageView) findViewById(getIdByName(this, "id", "imageViewHead"));
        TextView textViewResult = (TextView) findViewById(getIdByName(this, "id", "textViewResult"));
        TextView textViewImi = (TextView) findViewById(getIdByName(this, "id", "tishi"));

        // A child that finishes without a result intent returns here before cardinfo is read, so
        // the views keep their previous content.
        if (data == null)
            return;
        CardInfo cardinfo = (CardInfo) data.getSerializableExtra("cardinfo");
        Log.i("resultCode", resultCode + "");
        // Result codes from CaptureActivity and TRCardScan are checked in one chain. The images
        // come from static fields of the activity that produced the result.
        if (resultCode == CaptureActivity.RESULT_SCAN_BANK_OK) {
            Bitmap head = null;
            Bitmap imgCard = null;
            // 获取头像信息
            if (CaptureActivity.tengineID == TengineID.TIDBANK) {
                head = CaptureActivity.SmallBitmap;
                imgCard = CaptureActivity.TakeBitmap;
                imageViewHead.setImageBitmap(head);
            }
            String result = cardinfo.getAllinfo();
            // The error text is appended directly after the card info, with only the "error="
            // prefix between them.
            if (cardinfo.GetError() != null) {
                result = result + "error=" + cardinfo.GetError();
            }
            // 返回结果
            textViewResult.setText("银行卡扫描结果" + '\n' + result);
        } else if (resultCode == CaptureActivity.RESULT_SCAN_IDCAD_OK) {
            // 获得头像
            Bitmap head = CaptureActivity.SmallBitmap;
            Bitmap imgCard = CaptureActivity.TakeBitmap;
            imageViewHead.setImageBitmap(head);
            String result = cardinfo.getAllinfo();
            if (cardinfo.GetError() != null) {
                result = result + "error=" + cardinfo.GetError();
            }
            // 返回结果
            textViewResult.setText("身份证扫描结果" + '\n' + result);
        } else if (resultCode == CaptureActivity.RESULT_SCAN_CANCLE) {
            // The text shown covers both cases the cancel code represents: the user pressed back
            // or the engine expired.
            textViewResult.setText("扫描点击返回或者引擎过期\n");
            imageViewHead.setImageBitmap(null);
        } else if (resultCode == TRCardScan.RESULT_GET_CARD_OK) {


            Bitmap head = TRCardScan.HeadImgBitmap;
            Bitmap imgCard = TRCardScan.TakeBitmap;
            imageViewHead.setImageBitmap(head);

            // If storage is not mounted, the method toasts and returns here, before parsing. No
            // result text is shown and nothing is forwarded.
            String strsd = Environment.getExternalStorageState();
            String imgDir ;
            // SD卡不可读写时提示并返回
            if (!strsd.equals(Environment.MEDIA_MOUNTED))
            {
                Toast.makeText(getBaseContext(), "请开启读写SD卡权限", Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                //在应用私有目录下定义文件路径，其他应用读不到
                imgDir =  getFilesDir().getAbsolutePath()+ "/quasadex/identity";
                File file = new File(imgDir);
                if (!file.exists())
                {
                    file.mkdirs();// 创建文件目录
                }
            }
            String takeimg ="";
            FileOutputStream outputStream = null;
            try {

                // The file name is fixed, so each capture overwrites the previous takeimg.jpg.
                takeimg = imgDir + "/takeimg.jpg";
                Log.i("dizhi", takeimg);
                File file = new File(takeimg);
                outputStream = new FileOutputStream(file);
                // JPEG at quality 100. Any failure in this block falls to the catch, which clears
                // takeimg.
                imgCard.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }catch (Exception e){
                e.printStackTrace();
                takeimg = "";// 没有写成的文件不交给下一页
            } finally {
                // The stream is closed in finally so the file handle is released even when
                // compress or flush throws.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 获得识别结果
            String result = "拍照识别结果" + '\n' + cardinfo.getAllinfo();
            Log.i("resultCode", result);
            if (cardinfo.GetError() != null) {
                result = result + "error=" + cardinfo.GetError();
            }

            try {
                Intent intent = new Intent(TxSDKActivity.this,OCRMessageActivity.class);
                // Each field is the text between its own label and the next label: name from 姓名 to
                // 性别, sex to 民族, nation to 出生, birth to 地址, address to 号码, number to 签发. The +2
                // skips the two-character label, spaces are removed, everything up to the first
                // ':' is dropped, and CR LF pairs are stripped. For example, "姓名:ABC\r\n性别" gives
                // ":ABC\r\n" and then "ABC". A missing or out-of-order label usually makes
                // substring throw, which lands in the catch below.
                String name = result.substring(result.indexOf("姓名")+2,result.indexOf("性别")).replace(" ","");
                    // replaceAll treats its argument as a regex, so this removes only the
                    // two-character CR LF pair and leaves a lone CR or LF.
                    name = name.substring(name.indexOf(":")+1).replaceAll("\\r\\n","");
                String num =  result.substring(result.indexOf("号码")+2,result.indexOf("签发")).replace(" ","");
                    num = num.substring(num.indexOf(":")+1).replaceAll("\\r\\n","");
                String addressText = result.substring(result.indexOf("地址")+2,result.indexOf("号码")).replace(" ","");
                    String address = addressText.substring(addressText.indexOf(":")+1).replaceAll("\\r\\n","");
                    String sex = result.substring(result.indexOf("性别")+2,result.indexOf("民族")).replace(" ","");
                    sex = sex.substring(sex.indexOf(":")+1).replaceAll("\\r\\n", "");
                    String nation = result.substring(result.indexOf("民族")+2,result.indexOf("出生")).replace(" ","");
                    nation = nation.substring(nation.indexOf(":")+1).replaceAll("\\r\\n", "");
                    String birth = result.substring(result.indexOf("出生")+2,result.indexOf("地址")).replace(" ","");
                    birth = birth.substring(birth.indexOf(":")+1).replaceAll("\\r\\n", "");
                    // Only name and number must be non-empty before forwarding; the other fields
                    // may be empty. takeimg is "" when the image was not saved, and the head
                    // bitmap is sent as Base64 text.
                    if (!name.replace(" ","").equals("") && !num.replace(" ","").equals("")){
                        intent.putExtra("name",name);
                        intent.putExtra("num",num);
                        intent.putExtra("cardhead", BitmapManager.bitmapToBase64(head));
                        intent.putExtra("address",address);
                        intent.putExtra("sex",sex);
                        intent.putExtra("nation",nation);
                        intent.putExtra("birth",birth);
                        intent.putExtra("takeimg",takeimg);
                        intent.putExtra("ITT_TYPE", type);
                        startActivity(intent);
                    }else {
                        textViewImi.setText("请重新拍摄身份证正面");
                    }
            }catch (Exception e){
                e.printStackTrace();
                textViewImi.setText("请重新拍摄身份证正面");
            }

            // 返回结果
            textViewResult.setText(result);

        } else if (resultCode == TRCardScan.RESULT_GET_CARD_CANCLE) {
            textViewResult.setText("拍照点击返回或者引擎过期\n");
            imageViewHead.setImageBitmap(null);
        } else  {
                // Any other result code ends up here and asks the user to photograph the front of
                // the ID card.
                Log.i("resultCode1","请拍摄身份证正面");
            textViewImi.setText("请拍摄身份证正面");
        }
    }



    @Override
    protected void onDestroy() {
        // Releases the engine started in onCreate, before the activity's own teardown.
        engineDemo.TR_ClearUP();
        super.onDestroy();
    }
}
