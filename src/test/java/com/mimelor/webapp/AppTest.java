/*
 * Checks that the Application created from the manifest sets DeviceUtil's user agent and installs
 * CrashHandler's single instance as the default uncaught-exception handler. It also checks that
 * scaled density equals density exactly (a delta of 0), so text size follows display density
 * alone.
 */
package com.mimelor.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;

import com.mimelor.module.masp.utils.CrashHandler;
import com.mimelor.module.masp.utils.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appFromManifestSetsUpDeviceAndCrashHandler() {
        App app = ApplicationProvider.getApplicationContext();
        assertEquals("Android_iExWebClient/1.0(webapp)", DeviceUtil.userAgent);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(app.getResources().getDisplayMetrics().density,
                app.getResources().getDisplayMetrics().scaledDensity, 0f);
    }
}
