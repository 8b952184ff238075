/*
 * Hosts the home screen. On first creation it places NewHomeFragment in the container, and
 * pushFragment stacks further fragments above it with back-stack entries. Back pops those entries
 * and, once none remain, shows the close-app dialog. A connectivity receiver is registered in
 * onCreate and unregistered in onDestroy, which also stops AutoSynService.
 */
package com.norrino.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norrino.android.R;
import com.norrino.android.fragment.NewHomeFragment;
import com.norrino.android.receiver.ConnectivityChangeReceiver;
import com.norrino.android.service.AutoSynService;
import com.norrino.android.util.AppAlertDialogs;
import com.norrino.android.util.AppSession;

/**
 * Activity for displaying the Home Screen.
 */

public class HomeActivity extends AppCompatActivity {
    private Activity mActivity;
    private AppSession appSession;
    private ConnectivityChangeReceiver mNetworkReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_home);

        mActivity = this;
        appSession = AppSession.getMySession(mActivity);

        if (savedInstanceState == null) { // a recreated activity keeps its restored fragments
            initViews();
        }

        mNetworkReceiver = new ConnectivityChangeReceiver();
        registerNetworkBroadcastForNougat();
    }

    /**
     * it register the network Broadcast for Nougat.
     */

    private void registerNetworkBroadcastForNougat() {
        // Registered at runtime for CONNECTIVITY_ACTION; onDestroy unregisters it so the receiver
        // does not outlive the activity.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * it shows the home fragment in the container.
     */
    private void initViews() {
        NewHomeFragment fragment = new NewHomeFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.act_home_two_fl_container, fragment);
        ft.commit();
    }

    /**
     * it adds the fragment on top of the back stack unless a fragment of the same class is already shown.
     */
    public void pushFragment(Fragment fragment) {
        if (fragment == null)
            return;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.act_home_two_fl_container);
        // Class names are compared so that asking for the screen already on top does nothing; the
        // container must already hold a fragment, which initViews or restored state supplies.
        String currentFragmentName = currentFragment.getClass().getName();
        String newFragmentName = fragment.getClass().getName();

        if (newFragmentName.equals(currentFragmentName))
            return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps the lower fragments in place, and the class-name tag names
        // the back-stack entry.
        ft.add(R.id.act_home_two_fl_container, fragment);
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With no stacked entries the base home fragment is showing, so back asks whether to close
        // the app instead of popping.
        if (fm.getBackStackEntryCount() == 0) {
            AppAlertDialogs.showCloseAppDialog(mActivity);
        } else {
            fm.popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the sync service and unregistering the receiver pairs with the registration
        // done in onCreate.
        stopService(new Intent(this, AutoSynService.class));
        unregisterReceiver(mNetworkReceiver);
    }

}
