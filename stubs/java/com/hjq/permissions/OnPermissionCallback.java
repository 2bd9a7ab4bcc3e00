/*
 * Stand-in for XXPermissions (com.hjq.permissions, served by no registry): the callback of a
 * permission request, with the members the app calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
