/*
 * Base activity with a static helper that resolves resource IDs by type and name in the app's own
 * package.
 */
package com.tellafen.identity;

import android.app.Activity;
import android.content.Context;

public class BaseActivity extends Activity {

    /**
     * 按名字查找应用包中的资源ID，找不到时为0
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
