/*
 * Login screen: on create it checks the installed app version and offers a store page if the
 * server reports it outdated. Views and a one-shot broadcast receiver are built in onStart;
 * onResume then either skips straight on when auto login is set or wires up the form. A login tap
 * checks connectivity, posts the credentials with the current GPS fix and a timestamp, stores the
 * returned headers and login details, then registers the receiver and starts the push registration
 * service. The receiver redirects if the token flag is set, otherwise it signs out; the progress
 * dialog stays up until one of these ends.
 */
package com.tellalin.fe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellalin.fe.R;
import com.tellalin.fe.activity.customcomponent.ui_ToastMessage;
import com.tellalin.fe.gcm.RegistrationIntentService;
import com.tellalin.fe.gps.GPSFetcherSingleton;
import com.tellalin.fe.retrofit.api.ApiClient;
import com.tellalin.fe.retrofit.response.model.HeaderDetail;
import com.tellalin.fe.retrofit.response.model.Object_Response_Login_User_Detail;
import com.tellalin.fe.retrofit.response.model.VersionDetail;
import com.tellalin.fe.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Both refer to this activity; they are used inside anonymous callbacks, where this would mean
     * the callback object.
     */
    private final Activity  curr_activity       =   this;
    private final Context   curr_context        =   this;

    private EditText        et_login_username;
    private EditText        et_login_password;
    private Button          btn_login;
    private TextView MultiColor;
    private EditText Hint_ID;
    private EditText Hint_Pass;
    ProgressDialog pd;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    ui_ToastMessage         obj_toast       =   ui_ToastMessage.getInstance();
    ApiClient               obj_api         =   ApiClient.getInstance();

    private boolean         backPressedToExitOnce= false;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final String currentApiVersion = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;

            // The installed versionName and the FE ID are sent; a failed request is ignored, so
            // login goes on without any update prompt.
            obj_api.getApi().getVersion(CommonUtils.getFeID(), currentApiVersion, new retrofit.Callback<VersionDetail>() {
                @Override
                public void success(VersionDetail versionDetail, Response response) {
                    // The isFinishing check keeps the dialog from being shown on an activity
                    // already closing, which would leak its window.
                    if (!isFinishing() && !versionDetail.getStatus()) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Update Alert")
                                .setMessage("Please update to the latest version of the App")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    // open the store page of the app and close this screen
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                                .setData(Uri.parse("http://market.android.com/search?q=pname:com.tellalin.fe"));
                                        startActivity(goToMarket);
                                        finish();
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The layout is set in onStart, so it exists before onResume calls init and findViewById
        // there; it is rebuilt each time the screen becomes visible.
        setContentView(R.layout.login_screen);

        MultiColor = (TextView) findViewById(R.id.multi_color);
        Hint_ID = (EditText) findViewById(R.id.hint_id);
        Hint_Pass = (EditText) findViewById(R.id.hint_pass);

        Hint_ID.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // The hint is cleared on touch and false is returned so the normal focus and
                // cursor handling still runs.
                Hint_ID.setHint("");
                return false;
            }
        });
        Hint_Pass.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                Hint_Pass.setHint("");
                return false;
            }
        });


        // Meant for a single broadcast: it unregisters itself at the end of onReceive, pairing
        // with the registration made in loginCheck.
        this.mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                // Read from the default shared preferences; when the flag was never written this
                // yields false and the sign-out path runs.
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken)
                {
                    redirectToNextActivity();
                    pd.dismiss();
                }
                else
                {
                    Toast.makeText(context,"gcm registration failed!",Toast.LENGTH_LONG).show();
                    pd.dismiss();
                    CommonUtils.signOut(curr_context, curr_activity,0.0,0.0);

                }
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mRegistrationBroadcastReceiver);

            }
        };

        Spannable wordtoSpan = new SpannableString("Need Help? Contact Support");

        // Offsets 11 to 26 cover "Contact Support": "Need Help? " is 11 characters and the whole
        // string is 26, so only that part is recoloured.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.argb(255,28,34,47)), 11, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        MultiColor.setText(wordtoSpan);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Fully qualified because the imported PreferenceManager is the platform class; this one
        // is the app's own store.
        if (com.tellalin.fe.preference.PreferenceManager.isAutoLogin())
        {

            redirectToNextActivity();
        }
        else
        {
            init();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void init()
    {
        try
        {
            // These are the same fields the hint listeners above use, looked up again under the
            // names the login code reads.
            et_login_username       = (EditText)findViewById(R.id.hint_id);
            et_login_password       = (EditText)findViewById(R.id.hint_pass);
            btn_login               = (Button)findViewById(R.id.btn_login);

            et_login_username.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only ACTION_DOWN of Enter is handled, so one key press is not acted on twice
                    // for its down and up events; returning true consumes it.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                        et_login_username.clearFocus();
                        et_login_password.requestFocus();
                        et_login_password.clearFocus();

                        return true;
                    }
                    return false;
                }
            });

            // The dialog is created here, so init must have run before loginCheck or the receiver
            // touch pd.
            pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);

            btn_login.setOnClickListener(this);
        }
        catch (Exception ex)
        {
            System.out.println();
        }

    }

    private void redirectToNextActivity()
    {
        try
        {
            // Any exception while reading the saved state is swallowed and the user stays on the
            // login screen.
            JSONObject jObj = new JSONObject(new Gson().toJson(com.tellalin.fe.preference.PreferenceManager.getLoginDetails()));
            JSONObject json_data = jObj.getJSONObject("data");
            String state = json_data.getString("state");

            if (state.equalsIgnoreCase("active"))
            {
                Intent i = new Intent(curr_context, OrderDetailListActivity.class);
                // Both destinations get "first" set to the string "true".
                i.putExtra("first", "true");
                startActivity(i);
                // Passing zero for both animations makes the screen switch with no transition.
                overridePendingTransition(0, 0);
            }
            else
            {
                Intent i = new Intent(curr_context, ActivityGoOnline.class);
                i.putExtra("first", "true");
                startActivity(i);
                overridePendingTransition(0, 0);
            }
            // Finishing drops the login screen from the back stack, so back from the next screen
            // cannot return to it.
            finish();


        }
        catch (Exception tx)
        {
        }

    }

    private void loginCheck()
    {
        String s_user_id        = et_login_username.getText().toString();
        String s_user_password  = et_login_password.getText().toString();

        // The dialog cannot be dismissed by the user; it closes on request failure, on a rejected
        // login, or when the registration broadcast arrives.
        pd.setMessage("Logging in...");
        pd.setCancelable(false);
        pd.show();



        // Latitude, longitude and accuracy are each read from the GPS singleton's current location
        // and sent as strings.
        String lat  =     String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLatitude());
        String _long=     String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getLongitude());
        String acc  =     String.valueOf(GPSFetcherSingleton.getInstance().getLocation().getAccuracy());
        // The request also carries the current time in milliseconds, as a string.
        obj_api.getApi().postLoginAuth(lat,_long,acc,s_user_id, s_user_password, String.valueOf(System.currentTimeMillis()),new retrofit.Callback<Object_Response_Login_User_Detail>() {
            @Override
            public void success(Object_Response_Login_User_Detail response, Response httpResponse)
            {
                try
                {
                    List<retrofit.client.Header> headerList = httpResponse.getHeaders();
                    HeaderDetail obj_header = new HeaderDetail();
                    // Headers are keyed by their exact names, so lookups such as "access-token"
                    // must match the server's spelling and case.
                    HashMap<String,String> headerMap = convertHeadersToHashMap(headerList) ;
                    if(headerMap != null){
                        obj_header.setUid(headerMap.get("uid"));
                        obj_header.setAccess_token(headerMap.get("access-token"));
                        obj_header.setClient(headerMap.get("client"));
                        obj_header.setToken_type(headerMap.get("token-type"));
                        com.tellalin.fe.preference.PreferenceManager.saveHeaders(obj_header);
                    }

                    // A login counts as successful only when the returned id is above zero; for
                    // example, id 0 dismisses the dialog and shows "Problem in Login..".
                    if (response != null && response.getData() != null && response.getData().getId_() > 0)
                    {

                        com.tellalin.fe.preference.PreferenceManager.saveLoginDetails(response);
                        obj_toast.makeToast(curr_activity, "Logged In");

                        // The receiver is registered before the service starts so its completion
                        // broadcast cannot arrive unheard; the progress dialog stays showing until
                        // then.
                        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
                        Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                        startService(intent);
                    }
                    else
                    {
                        pd.dismiss();
                        obj_toast.makeToast(curr_activity, "Problem in Login..");
                    }
                }
                catch (Exception ex)
                {

                }


            }

            @Override
            public void failure(RetrofitError retrofitError)
            {
                pd.dismiss();
                // The network error text is appended to the toast as is.
                obj_toast.makeToast(curr_activity, "Tellalin Login Server Error !"+retrofitError.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // First press sets the flag and shows a toast; a Handler clears it after 2000 ms, so only
        // a second press within two seconds calls super and leaves.
        if(backPressedToExitOnce){
            super.onBackPressed();
        }else{
            this.backPressedToExitOnce = true;
            Toast.makeText(curr_context,"Press again to exit",Toast.LENGTH_LONG).show();
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedToExitOnce = false;
                }
            }, 2000);
        }
    }
    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.btn_login: {
                // The current time is saved before the connectivity check, so it is stored even
                // when the device is offline.
                com.tellalin.fe.preference.PreferenceManager.saveCurrentTimeInMillis();
                if (CommonUtils.isActiveToInternet(curr_context))
                {

                    loginCheck();
                }
                else
                {
                    Toast.makeText(curr_context,"Please connect to the internet",Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Copies each header name and value into a map; if a name repeats, the later value replaces
     * the earlier one.
     */
    private HashMap<String, String> convertHeadersToHashMap(List<Header> headersList) {
        HashMap<String,String> hm_header = new HashMap<String, String>();

        for (Header header: headersList){
            hm_header.put(header.getName(),header.getValue());
        }
        return hm_header;
    }
}
