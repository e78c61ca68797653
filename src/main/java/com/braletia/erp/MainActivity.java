package com.braletia.erp;

import com.facebook.react.ReactActivity;

/**
 * The launcher activity: shows the JavaScript app.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "erp";
    }
}
