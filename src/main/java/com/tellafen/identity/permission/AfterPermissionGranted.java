/*
 * Method annotation kept at runtime so EasyPermissions can find it by reflection.
 */
package com.tellafen.identity.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该请求码的权限全部授予后，EasyPermissions再次调用所标注的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /**
     * Compared with the request code; the annotated method must take no arguments, because it is
     * invoked without any.
     */
    int value();
}
