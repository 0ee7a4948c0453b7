/*
 * Stand-in for Google Play services, which no registry here serves in a form that runs without the
 * Play services app: only the members this app calls.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
