/*
 * Shows the main screen by setting the activity_main layout when created, leaving the rest to
 * BaseActivity.
 */
package com.daldafen.baron.rgjbgt;

import android.os.Bundle;

import base.BaseActivity;

public class MainActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }


}
