/*
 * Checks both WeChat entry activities: each one, created with a callback intent, must hand that
 * intent to WeChatModule.handleIntent and then finish.
 */
package com.braletia.erp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.theweflex.react.WeChatModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void entryActivitiesHandTheIntentToWeChatAndFinish() {
        for (Class<? extends Activity> type : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // Tagging the intent with the activity's class name shows that the recorded intent
            // came from this pass of the loop and not the previous one.
            Intent callback = new Intent().putExtra("_wxapi_command_type", type.getName());
            Activity activity = Robolectric.buildActivity(type, callback).create().get();
            assertSame(activity.getIntent(), WeChatModule.handledIntent);
            assertEquals(type.getName(), WeChatModule.handledIntent.getStringExtra("_wxapi_command_type"));
            assertTrue(activity.isFinishing());
        }
    }
}
