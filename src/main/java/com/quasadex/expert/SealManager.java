/*
 * Applies for a seal for a signer in the background. It enrolls a certificate into a temporary
 * file keystore, copies its key entries into a PKCS12 file in app-private storage, and uploads
 * that file together with the signature PNG. getSealManager must first bind an Activity, and
 * setJwtString must come before checkSeal, because the task reads both fields. applyCert sets
 * device and date, which doBackground then uses to find the keystore file and to clean up. The
 * task shows a progress dialog while it runs and finishes the bound activity on success.
 */
package com.quasadex.expert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.quasadex.expert.server.ServerManager;
import com.quasadex.expert.server.request.ApplySealRequest;
import com.quasadex.expert.task.Task;
import com.quasadex.expert.task.TaskManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class SealManager {

    /**
     * Created eagerly; its fields outlive each call, so device, date and the names carry over
     * between runs.
     */
    private static SealManager sealManager = new SealManager();

    private Activity context;

    private String fullName;

    private String idCard;

    private String jwtString;

    private ProgressDialog dialog;

    /**
     * Set by applyCert. Its millisecond value is part of both the file device name and the
     * keystore file name that doBackground opens, which is how the two refer to the same file.
     */
    private Date date;

    private ServerManager serverManager;

    /**
     * Assigned in applyCert; the task's finally block cleans up only when it is not null.
     */
    private Device device;

    private ProviderManager providerManager;

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public String getJwtString() {
        return jwtString;
    }

    public void setJwtString(String jwtString) {
        this.jwtString = jwtString;
    }

    /**
     * Name and ID are kept in fields because the background task reads them instead of taking
     * arguments.
     */
    public void checkSeal(String fname,String idNumber){
        fullName = fname;
        idCard = idNumber;

        TaskManager.getManager().trySubmitIfNotRunning(initProviderManager);
    }


    private Task initProviderManager = new Task() {
        @Override
        protected void onBegin() {
            // The dialog is built on the bound activity, so getSealManager must have set context
            // before checkSeal.
            dialog = new ProgressDialog(context);
            dialog.setTitle("加载中...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        @Override
        protected void onError(int errorNumber, String errorMsg) {
            Log.e("com.tellafen.expert", errorMsg);
            dialog.dismiss();
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        }
        @Override
        protected void onException(Exception ex) {
            ex.printStackTrace();
            dialog.dismiss();
            Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        @Override
        protected void onSuccess() {
            // Closes the bound activity, for example the signature screen that called checkSeal.
            context.finish();
            dialog.dismiss();
        }
        @Override
        protected int doBackground() throws Exception {
            FileOutputStream os = null;
            try {
                serverManager = ServerManager.getManager(context);
                // Runs first with the JWT; if it throws, no file is created and the task goes to
                // its exception path.
                serverManager.getSealInfo(jwtString);
                // 导出的p12含私钥，放在应用私有目录
                os = new FileOutputStream(context.getFilesDir() + "/" + fullName + ".p12");
                // The provider manager must be initialized before applyCert, which creates its
                // file device through it.
                providerManager = ProviderManager.Factory.getInstance(context);
                providerManager.addProvidersFromLocal(context, "crypto.xml");
                providerManager.initialize();
                providerManager.setLicense("YOUR_LICENSE_KEY");
                applyCert(fullName,idCard);
                KeyStore storebks = KeyStore.getInstance("BKS", "BC2");
                // The path must match the device name built in applyCert: name X and timestamp 42
                // give X42.keystore in the folder under external storage.
                FileInputStream keystoreIn = new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/tellafen/" + fullName + date.getTime() + ".keystore"));
                storebks.load(keystoreIn, "123456".toCharArray());
                keystoreIn.close();
                KeyStore storep12 = KeyStore.getInstance("PKCS12", "BC2");
                Enumeration<String> aliasenum = storebks.aliases();
                // Loading with a null stream starts an empty PKCS12 store. Only key entries are
                // copied, together with their chains, and certificate-only entries are skipped.
                storep12.load(null, "123456".toCharArray());
                while (aliasenum.hasMoreElements()) {
                    String keyAlias = aliasenum.nextElement();
                    if (storebks.isKeyEntry(keyAlias)) {
                        Key key = storebks.getKey(keyAlias, "123456".toCharArray());
                        Certificate[] certChain = storebks.getCertificateChain(keyAlias);
                        storep12.setKeyEntry(keyAlias, key, "123456".toCharArray(), certChain);
                    }
                }
                storep12.store(os, "123456".toCharArray());
                os.close();
                ApplySealRequest applySealRequest = new ApplySealRequest();
                applySealRequest.setP12Cert(new File(context.getFilesDir() + "/" + fullName + ".p12"));
                applySealRequest.setSealImage(new File(Environment.getExternalStorageDirectory() + "/tellafen/Signature.png"));
                // Server code 0 maps to 1, and any other code maps to 2.
                int code = serverManager.applySeal(applySealRequest,jwtString).getCode();
                if (code == 0) {
                    return 1;
                } else {
                    return 2;
                }
            } catch (Exception ex) {
                throw ex;
            }finally {
                if (os != null) {
                    os.close();
                }
                // 删除临时证书设备和导出的p12文件
                if(device != null){
                    providerManager.deleteFileDevice(device);
                    File p12File = new File(context.getFilesDir() + "/" + fullName + ".p12");
                    p12File.delete();
                }
            }
        }
    };

    /**
     * Creates a BKS file device on the SD card, named from the signer and the current time, then
     * formats it and logs in with the fixed password. It then gets a request id from the
     * enrollment form and enrolls the new certificate into that device.
     */
    private void applyCert(String fullName,String identifyCard) throws Exception {
        date = new Date();
        device = providerManager.createFileDevice(""+ fullName + date.getTime(), FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.format("123456", fullName + date.getTime());
        device.login("123456");

        OnlineEnroll onlineEnroll = new OnlineEnroll(context);
        // 调用请求接口获取requestid
        RequestForm form = new RequestForm();
        form.SetStringItem("PROJECTID","YOUR_PROJECT_ID");  // 项目ID
        form.SetStringItem("DIVID","个人");
        form.SetStringItem("USERNAME",fullName); // 申请人名
        form.SetStringItem("OPERATORNAME",fullName);    // 操作员名
        form.SetStringItem("IDENTITYCARD",identifyCard);   // 身份证号
        form.SetStringItem("TOKENTYPE","1");

        String requestId = onlineEnroll.requestNew(form);
        // 执行新申请
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy",Locale.CHINA);
        onlineEnroll.doNew(requestId, device, sdf.format(new Date()),fullName, false);
    }

    /**
     * Every call rebinds the context, so the task uses the activity of the most recent caller.
     */
    public static SealManager getSealManager(Activity activity){
        sealManager.setContext(activity);
        return sealManager;
    }

    private SealManager(){

    }
}
