/*
 * Checks that two threads asking at the same moment whether a vendor is enabled both see the
 * disabled list stored in preferences. The first thread's context blocks inside
 * getSharedPreferences until the main thread releases it, and the second thread asks only after
 * the first is inside that read. The static gDisabledAdVendors is shared between them and is
 * cleared before and after the run.
 */
package com.welvelix.common.ad.config;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AdConfigHostTest {

    @Test
    public void aSecondCallerDuringTheFirstReadSeesTheDisabledVendors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so "Mopub" is stored as disabled before either thread
        // reads; both answers are therefore expected to be false.
        app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("disabled_vendor_list", "Mopub").commit();
        // Cleared so the calls below start from no value held in this static field.
        AdConfigHost.gDisabledAdVendors = null;

        // The first caller stops while it reads the preferences, until the second has asked
        final CountDownLatch reading = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final Context slowContext = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // Tells the main thread that the first caller has reached the read, then holds it
                // there until release is counted down.
                reading.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, and the read then carries
                    // on.
                    Thread.currentThread().interrupt();
                }
                return super.getSharedPreferences(name, mode);
            }
        };
        // Starts as true, so a thread that never stores its answer fails the assertion below.
        final AtomicBoolean firstResult = new AtomicBoolean(true);
        Thread first = new Thread(new Runnable() {
            @Override
            public void run() {
                firstResult.set(AdConfigHost.isAdVendorEnabled(slowContext, "Mopub"));
            }
        });
        first.start();
        // Blocks until the first caller is inside getSharedPreferences, so the second call below
        // overlaps that read.
        reading.await();

        final AtomicBoolean secondResult = new AtomicBoolean(true);
        Thread second = new Thread(new Runnable() {
            @Override
            public void run() {
                secondResult.set(AdConfigHost.isAdVendorEnabled(app, "Mopub"));
            }
        });
        second.start();
        // The second either answers at once or waits for the first to finish its read
        while (second.isAlive() && second.getState() != Thread.State.BLOCKED) {
            Thread.sleep(5);
        }
        // The first caller is let go only after the second has answered or blocked, so the second
        // call has surely run during the first read.
        release.countDown();
        first.join();
        second.join();
        // Cleared again so later tests do not see the list this test loaded.
        AdConfigHost.gDisabledAdVendors = null;

        assertFalse(firstResult.get());
        assertFalse(secondResult.get());
    }
}
