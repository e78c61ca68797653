/*
 * Stand-in for WeChat's React Native module (a sign-in and pay service, not rebuilt here): it only
 * keeps the callback intent it is handed; it never reports a sign-in or a payment.
 */
package com.theweflex.react;

import android.content.Intent;

public class WeChatModule {
    /** The last callback intent handed in by the WeChat entry activities. */
    public static Intent handledIntent;

    public static void handleIntent(Intent intent) {
        handledIntent = intent;
    }
}
