/*
 * Built through Builder from an activity and a rationale string resource, then shown as a
 * two-button alert.
 */
package com.tellafen.identity.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 提示并打开本应用的设置页
 */
public class AppSettingsDialog {
    private final Activity activity;
    private final String rationale;

    /**
     * Private, so instances come only from Builder.build.
     */
    private AppSettingsDialog(Activity activity, String rationale) {
        this.activity = activity;
        this.rationale = rationale;
    }

    public void show() {
        // Cancel only closes the dialog; the positive button opens the details page for this app,
        // addressed by a package URI built from its own package name.
        new AlertDialog.Builder(activity).setMessage(rationale).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        }).setNegativeButton("取消", null).show();
    }

    public static class Builder {
        private final Activity activity;
        private String rationale;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRationale(int resId) {
            // The string is resolved at once; if setRationale is never called, rationale stays
            // null.
            rationale = activity.getString(resId);
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, rationale);
        }
    }
}
