/*
 * Runtime-permission helpers: hasPermissions checks grants, requestPermissions asks the system,
 * sometimes after a rationale dialog, and onRequestPermissionsResult splits the answer into
 * granted and denied lists for the receiver's callbacks, then calls its AfterPermissionGranted
 * methods. The activity has to forward its own onRequestPermissionsResult here for any of that to
 * happen.
 */
package com.tellafen.identity.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // An empty perms array returns true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 需要说明时先显示rationale，再请求权限
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // A single permission that needs an explanation is enough to show the dialog for the
            // whole set.
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // Cancel closes the dialog without requesting, so no result callback follows.
        new AlertDialog.Builder(activity).setMessage(rationale).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, perms, requestCode);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 把授予和拒绝的权限分别回调给receiver；全部授予时再调用它标注了该请求码的方法
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // An interrupted request delivers empty arrays, so both lists stay empty and nothing below
        // is called.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Callbacks fire only for receivers that implement PermissionCallbacks, and each list only
        // when it is non-empty; with mixed results both run, granted first.
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
        // Annotated methods run only when every permission in this result was granted; e.g. two
        // granted and one denied calls both callbacks but no annotated method.
        if (!granted.isEmpty() && denied.isEmpty()) {
            // getDeclaredMethods sees the receiver class's own methods, private ones included, but
            // not inherited ones; setAccessible lets the private ones be invoked.
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann != null && ann.value() == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        // Reflection failures, including an exception thrown by the method itself,
                        // surface as a RuntimeException.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * 被拒绝且不再显示说明的权限，即“不再询问”
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        // Only meaningful for permissions just denied, since a permission never requested also
        // gets false from shouldShowRequestPermissionRationale.
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
