/*
 * Base fragment for tabs. It reads its tag from its arguments in onCreate and, once its activity
 * is created, requires that activity to be a BaseActivity. It then reports itself to that
 * activity's tab delegate through onTabFragmentReady.
 */
package com.welvelix.common.ui.activity.tabactivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.activity.BaseActivity;

public class TabFragment extends Fragment {

    public String mFragmentTag;
    public BaseActivity mTabFragmentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        mFragmentTag = args.getString("FragmentTag");

        args.getInt("FragmentPosition");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity tabFragmentActivity = getActivity();
        if (tabFragmentActivity instanceof BaseActivity) {
            mTabFragmentActivity = (BaseActivity) tabFragmentActivity;
        } else {
            // Any other host type fails here, before the delegate is reached.
            throw new IllegalStateException("The hosting activity must be ThinkTabActivity!");
        }

        mTabFragmentActivity.getTabActivityDelegate().onTabFragmentReady(this);
    }

}
