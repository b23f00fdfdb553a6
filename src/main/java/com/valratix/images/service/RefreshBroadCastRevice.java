/*
 * Turns the app's sort, remove-package and append-package broadcasts into calls on a
 * RefreshListener. With the no-argument constructor the listener stays null and every broadcast is
 * ignored. For remove and append, the package name comes from the extra
 * com_valratix_images_remove_pkg_name, and a null or empty name stops the call.
 */
package com.valratix.images.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshBroadCastRevice extends BroadcastReceiver {
    private RefreshListener listener;

    public RefreshBroadCastRevice() {
    }

    public RefreshBroadCastRevice(RefreshListener l){
        this.listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null != listener) {
            // Only these three actions reach the listener; any other action does nothing.
            if (intent.getAction() == "com_valratix_images_sort_refresh_list_action") {
                listener.onSortRequested();
            } else if (intent.getAction() == "com_valratix_images_remove_tab_ontop_action"){
                final String pkgName = intent.getStringExtra("com_valratix_images_remove_pkg_name");
                if(pkgName == null || "".equals(pkgName)) return;
                listener.onRemovePackage(pkgName);
            } else if(intent.getAction() == "com_valratix_images_append_tab_ontop_action"){
                final String pkgName = intent.getStringExtra("com_valratix_images_remove_pkg_name");
                if(pkgName == null || "".equals(pkgName)) return;
                listener.onAppendPackage(pkgName);
            }
        }

    }

    /**
     * Callbacks for the sort, remove and append package broadcasts.
     */
    public static interface RefreshListener {
        public void onSortRequested();
        public void onRemovePackage(String packageName);
        public void onAppendPackage(String packageName);
    }

}
