/*
 * Passes its launch intent to WeChatModule.handleIntent, then finishes at once, showing no screen
 * of its own.
 */
package com.braletia.erp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatModule.handleIntent(getIntent());
        finish();
    }
}
