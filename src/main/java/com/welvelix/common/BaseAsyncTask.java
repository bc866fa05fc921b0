/*
 * Abstract AsyncTask base whose changeActivity wraps the given activity in a WeakReference without
 * storing it.
 */
package com.welvelix.common;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public void changeActivity(FragmentActivity fragmentActivity) {
        new WeakReference(fragmentActivity);
    }
}
