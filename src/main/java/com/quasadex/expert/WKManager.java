/*
 * Single bridge object exposed to JavaScript in a WebView. From the page it starts identity
 * verification, starts signature collection with a name, ID number and JWT, and returns the
 * identity result that IdentityResultActivity stores here. Each getInstance call rebinds the
 * context and initializes the speech utility with the app id from resources.
 */
package com.quasadex.expert;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.tellafen.identity.TxSDKActivity;
import com.iflytek.cloud.SpeechUtility;

public class WKManager {

    private static WKManager wkManager = new WKManager();
    private SealManager sealManager;
    private Context context;

    /**
     * Stays null until a result is stored, and JavaScript receives it as null until then.
     */
    private Boolean identityResult;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public Boolean getIdentityResult() {
        return identityResult;
    }

    public void setIdentityResult(Boolean identityResult) {
        this.identityResult = identityResult;
    }

    @JavascriptInterface
    public void startIdentity(){
        Intent intent = new Intent(context,TxSDKActivity.class);
        intent.putExtra("type","1");
        intent.putExtra("interface_appMacKey", "YOUR_APP_MAC_KEY");
        intent.putExtra("interface_appID", "YOUR_APP_ID");
        context.startActivity(intent);
    }

    /**
     * The extra keys match the ones CollectSignActivity reads in onCreate.
     */
    @JavascriptInterface
    public void startCollectSign(String fullName,String idNumber,String jwtString){
        Intent intent = new Intent(context,CollectSignActivity.class);
        intent.putExtra("fullName",fullName);
        intent.putExtra("idNumber",idNumber);
        intent.putExtra("jwtString",jwtString);
        context.startActivity(intent);
    }

    public static WKManager getInstance(Context context){
        wkManager.setContext(context);
        SpeechUtility.createUtility(context, "appid=" + context.getString(com.tellafen.identity.R.string.app_id));
        return wkManager;
    }

}
