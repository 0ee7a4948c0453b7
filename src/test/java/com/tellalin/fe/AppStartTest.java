/*
 * Each test starts from TestHost.newProcess, so backend data, app singletons, the GPS fix and the
 * MQTT service binding are fresh. The first test lets SplashActivity run until it launches the
 * next screen, builds LoginActivity from that same intent and checks the dumped view texts. The
 * second removes the GPS provider and checks that the splash screen stops at its dialog.
 */
package com.tellalin.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tellalin.fe.activity.LoginActivity;
import com.tellalin.fe.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start as the host runs it: the Application, then the launcher SplashActivity through
 * its settings check to LoginActivity's form. Also the README's start command, which prints the
 * screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void host() throws Exception {
        TestHost.newProcess();
    }

    @Test
    public void launcherReachesTheLoginForm() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array lets the lambda keep the intent it consumed, since nextStarted removes
        // it from the queue.
        final Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = TestHost.nextStarted(splash)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash also leaves Application.PF_INIT set to true in default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Application.PF_INIT, false));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        String screen = TestHost.screen(login);
        System.out.println("Delivery backend stand-in at " + TestHost.backend.url() + "\n" + screen);
        // Each line follows TestHost.screen's format: kind, resource entry name, then the text or
        // the hinted placeholder.
        assertTrue(screen, screen.contains("field hint_id: [hint] Email ID"));
        assertTrue(screen, screen.contains("field hint_pass: [hint] Password"));
        assertTrue(screen, screen.contains("button btn_login: LOGIN"));
        assertTrue(screen, screen.contains("Need Help? Contact Support"));
    }

    @Test
    public void aDeviceWithoutGpsIsToldSoAndGoesNoFurther() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The only change from the first test is the missing GPS provider.
        shadowOf(locationManager).removeProvider(LocationManager.GPS_PROVIDER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Sorry your device does not have GPS",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The second of wall time and the looper drain let any main-thread work the splash queued
        // run before checking that it started nothing.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestHost.nextStarted(splash));
    }
}
