package com.zentaria.myClass;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
* Static library support version of the framework's {@link android.view.View#generateViewId()}.
* Used to generate view IDs since {@link android.view.View#generateViewId()} was only
* introduced in API 17.
*/
public class ViewIdGenerator {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}. This value will not collide with ID
     * values generated at build time by aapt.
     *
     * @return a generated ID value
     */
    @SuppressLint("NewApi")
	public static int generateViewId() {
        // Below API 17 the platform generator is absent, so a local counter is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Retry loop: compareAndSet fails if another thread advanced the counter after get(),
            // so each caller gets a distinct id.
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
        else {
            // The SDK level is fixed per device, so the two counters are never mixed in one
            // process.
            return View.generateViewId();
        }
    }
}
