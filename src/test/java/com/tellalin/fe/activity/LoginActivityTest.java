/*
 * Drives LoginActivity under Robolectric from a fresh TestHost process. The tests cover the
 * version check on start, a good and a bad sign-in against the test backend, the shape of the
 * sign-in request as seen by a recording server, and skipping the form when login details are
 * already saved. A good sign-in is followed through two steps: first the push registration
 * service, then the screen chosen from the executive's state.
 */
package com.tellalin.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.iid.InstanceID;
import com.tellalin.fe.R;
import com.tellalin.fe.TestHost;
import com.tellalin.fe.gcm.RegistrationIntentService;
import com.tellalin.fe.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
    }

    /**
     * Builds and shows a fresh LoginActivity, fills the email and password fields and taps login
     * without waiting; callers wait for the outcome themselves.
     */
    private LoginActivity submit(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.hint_id)).setText(email);
        ((EditText) login.findViewById(R.id.hint_pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void anOutdatedVersionShowsTheUpdateAlert() throws Exception {
        // The installed version name is changed before the activity is built, so its check sees an
        // outdated version and shows the alert.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Alert", shadowOf(alert).getTitle());
    }

    @Test
    public void aGoodLoginRegistersPushThenOpensGoOnlineForAnInactiveExecutive() throws Exception {
        final LoginActivity login = submit("ravi@tellalin.example", "ravi123");
        final Intent[] started = new Intent[1];
        // The first thing a good sign-in starts is the push registration service; by then the
        // headers and login details are expected to be saved.
        TestHost.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(RegistrationIntentService.class.getName(), started[0].getComponent().getClassName());
        assertEquals("ravi@tellalin.example", PreferenceManager.getHeaders().getUid());
        assertEquals("Ravi Kumar", PreferenceManager.getLoginDetails().data.name);

        // Robolectric records started services without running them, so the service is created and
        // started by hand; only after it runs does the go-online screen open and the backend hold
        // the device token.
        Robolectric.buildService(RegistrationIntentService.class, started[0]).create().startCommand(0, 1);
        TestHost.await(() -> (started[0] = TestHost.nextStarted(login)) != null);
        assertEquals(ActivityGoOnline.class.getName(), started[0].getComponent().getClassName());
        assertEquals(InstanceID.getInstance(app).getToken(app.getPackageName(), "GCM"),
                TestHost.backend.executive("1").get("device_token").getAsString());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("sentTokenToServer", false));
    }

    @Test
    public void aWrongPasswordShowsTheServerErrorAndStays() throws Exception {
        LoginActivity login = submit("ravi@tellalin.example", "wrong");
        // A 401 from the backend surfaces as this toast, and the screen neither finishes, nor
        // starts another, nor turns on auto login.
        TestHost.await(() -> ShadowToast.showedToast("Tellalin Login Server Error !401 Error"));
        assertFalse(login.isFinishing());
        assertNull(TestHost.nextStarted(login));
        assertFalse(PreferenceManager.isAutoLogin());
    }

    @Test
    public void theCredentialsTravelInTheRequestBodyNotItsAddress() throws Exception {
        TestHost.ReplyingServer server = new TestHost.ReplyingServer(401);
        TestHost.apiAt(server.url());
        submit("ravi@tellalin.example", "ravi123");
        final String[] signIn = new String[1];
        // Keeps the last recorded request to the sign-in path; the split below treats it as the
        // request line, then the body after a newline.
        TestHost.await(() -> {
            for (String request : server.requests) {
                if (request.startsWith("POST /fe_auth/sign_in")) {
                    signIn[0] = request;
                }
            }
            return signIn[0] != null;
        });
        String[] lineAndBody = signIn[0].split("\n");
        assertFalse(lineAndBody[0], lineAndBody[0].contains("ravi"));
        // The body is form-encoded, with the @ of the email written as %40.
        assertTrue(lineAndBody[1], lineAndBody[1].contains("email=ravi%40tellalin.example&password=ravi123"));
    }

    @Test
    public void savedDetailsSkipTheFormToTheOrderListOfAnActiveExecutive() throws Exception {
        // Saving the details first makes LoginActivity skip the form; Asha is active, so the order
        // list is started at once, with no wait, and the login screen finishes.
        TestHost.signIn("asha@tellalin.example", "asha123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = TestHost.nextStarted(login);
        assertEquals(OrderDetailListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
