package com.mob;

import android.app.Application;

/**
 * Stand-in for the MobTech SDK's application base class (the SDK is not served here).
 * It only has to be an Application; the SDK's own start-up work is not rebuilt.
 */
public class MobApplication extends Application {
}
