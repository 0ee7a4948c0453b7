/*
 * Checks that a token refresh in the instance-ID service starts RegistrationIntentService only
 * once the default preference "pf_init" is true.
 */
package com.tellalin.fe.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyInstanceIDListenerServiceTest {

    @Test
    public void aTokenRefreshRegistersAgainOnlyAfterPfInit() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // Without "pf_init" set, the refresh starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // commit() writes synchronously, so the second service instance reads the flag as true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pf_init", true).commit();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 2);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
