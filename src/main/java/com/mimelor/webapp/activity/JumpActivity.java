/*
 * Activity with no content view; onCreate only calls the superclass.
 */
package com.mimelor.webapp.activity;

import android.app.Activity;
import android.os.Bundle;

public class JumpActivity extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
