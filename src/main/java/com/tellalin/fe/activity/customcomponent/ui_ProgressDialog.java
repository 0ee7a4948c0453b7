package com.tellalin.fe.activity.customcomponent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared holder for a ProgressDialog. makeProgressDialog must run before isShowing or
 * setMessage, which read prog without a null check. The dialog is cancelable as the caller asks.
 */
public class ui_ProgressDialog {

    public void makeProgressDialog(Activity activity,Context context, boolean isCancelable) {
        this.activity = activity;
        this.context = context;

        // Each call replaces the previous dialog. One still on screen can no longer be reached
        // through dismiss().
        prog = new ProgressDialog(activity);
        prog.setMessage("Please Wait...");
        prog.setCancelable(isCancelable);
    }

    private Activity activity;
    private Context context;
    public ProgressDialog prog;

    private static ui_ProgressDialog uniqInstance;

    public void show()
    {
        if (prog != null) {
            if (!isShowing()) {
                prog.show();
            }
        }
    }

    public void dismiss()
    {
        if (prog != null) {
            if (isShowing()) {
                prog.dismiss();
            }
        }
    }

    public boolean isShowing()
    {
        return prog.isShowing();
    }

    public void setMessage(String customMessage){
        prog.setMessage(customMessage);
    }

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ui_ProgressDialog getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new ui_ProgressDialog();
        }
        return uniqInstance;
    }
}
