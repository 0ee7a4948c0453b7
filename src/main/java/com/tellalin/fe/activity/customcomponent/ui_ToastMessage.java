/*
 * Hands out one lazily created shared instance that shows long toasts. makeTempToast shows a toast
 * only while isDebugging is true.
 */
package com.tellalin.fe.activity.customcomponent;

import android.app.Activity;
import android.widget.Toast;

public class ui_ToastMessage {

    private static ui_ToastMessage uniqInstance;

    public void makeToast(Activity activity, String Message) {
        Toast.makeText(activity, Message, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts true, and no code here changes it.
     */
    boolean isDebugging = true;

    public static synchronized ui_ToastMessage getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new ui_ToastMessage();
        }
        return uniqInstance;
    }

    public void makeTempToast(Activity activity, String Message) {
        if (isDebugging)
            Toast.makeText(activity, Message, Toast.LENGTH_LONG).show();
    }
}
