/*
 * Hosts six tab buttons, each tied to a fragment tagged "tab" plus its index, and a toolbar menu.
 * showTab is the only path for switching: it stores the index in position and in
 * File_Confix_Data.selectTabAtPosition, recolours the buttons, detaches every tab fragment, then
 * attaches or creates the chosen one. onCreate reopens the stored index, so coming back to this
 * activity shows the last tab. Two local broadcasts are received only while the activity is
 * resumed: one shows a toast with the message text, and the other runs showTab again on the
 * current tab.
 */
package com.pridatia.shwelink;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MainActivity extends AppCompatActivity {
    /**
     * The array order sets the indices that showTab's switch and the "tab" tags use, so reordering
     * buttons means changing the switch to match.
     */
    private Button[] tabs;
    /**
     * Index of the tab on screen, read by reloadReceiver.
     */
    private int position;

    // CMApplication turns a received push into these two local broadcasts
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the message text carried in the CMPrefKeys.RECEIVED_MESSAGE extra as a long
            // toast.
            Toast.makeText(getApplicationContext(), intent.getStringExtra(CMPrefKeys.RECEIVED_MESSAGE), Toast.LENGTH_LONG).show();
        }
    };
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls showTab with the index already shown, which detaches and then reattaches that
            // same fragment.
            showTab(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // For example, tab_client is index 4, and showTab creates Activity_ClientAndIpStatus for
        // it under the tag "tab4".
        tabs = new Button[]{
                (Button) findViewById(R.id.tab_home),
                (Button) findViewById(R.id.tab_startwork),
                (Button) findViewById(R.id.tab_addjob),
                (Button) findViewById(R.id.tab_history),
                (Button) findViewById(R.id.tab_client),
                (Button) findViewById(R.id.tab_postpaid)};
        for (int i = 0; i < tabs.length; i++) {
            // Java needs a final copy of the loop variable before the anonymous listener can
            // capture it.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(index);
                }
            });
        }
        // Reopens the tab stored by the last showTab call.
        showTab(File_Confix_Data.selectTabAtPosition);
    }

    /**
     * Switches to the tab at index. With index 2, only the third button gets colorPrimary, and the
     * fragment tagged "tab2" is attached or created.
     */
    private void showTab(int index) {
        position = index;
        File_Confix_Data.selectTabAtPosition = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.black_b));
        }
        // Each tab's fragment is kept and only detached (its view goes, and comes back reloaded),
        // so an answer arriving after a tab change still finds its activity
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            Fragment tab = manager.findFragmentByTag("tab" + i);
            // Tags with no fragment yet are skipped, as happens with all of them on the first
            // call.
            if (tab != null) transaction.detach(tab);
        }
        transaction.commit();
        // Commits run later by default. Running them now completes the detaches before the lookup
        // below and leaves the switch finished when showTab returns.
        manager.executePendingTransactions();
        transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag("tab" + index);
        // A fragment that already exists is reattached rather than rebuilt, so its instance and
        // fields are kept.
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            switch (index) {
                case 0: fragment = Activity_Home.newInstance(0); break;
                case 1: fragment = ActivitySetJobStartWork.newInstance(1); break;
                case 2: fragment = new ActivityAddJob(); break;
                case 3: fragment = new JobGetJobHistorySummary(); break;
                case 4: fragment = Activity_ClientAndIpStatus.newInstance(4); break;
                // Covers index 5 and also any value outside 0 to 4.
                default: fragment = Activity_Postpaid.newInstance(5); break;
            }
            // The tag is what lets later calls find this fragment again instead of adding a second
            // one.
            transaction.add(R.id.container, fragment, "tab" + index);
        }
        transaction.commit();
        manager.executePendingTransactions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(messageReceiver, new IntentFilter(CMPrefKeys.RECEIVED_NEW_MESSAGE));
        // "filter_string" is the action that sends a reload broadcast.
        manager.registerReceiver(reloadReceiver, new IntentFilter("filter_string"));
    }

    @Override
    protected void onPause() {
        // Unregistered before the state is saved, so a reload never commits after it
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(messageReceiver);
        manager.unregisterReceiver(reloadReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notification:
                startActivity(new Intent(this, Activity_NotificationUser.class));
                return true;
            case R.id.action_profile:
                startActivity(new Intent(this, Activity_Profile.class));
                return true;
            case R.id.action_passcode:
                // The passcode route from the menu sets select to 1, against 0 on the sign-in
                // route.
                File_Confix_Data.select = 1;
                startActivity(new Intent(this, LoginPincode_Passcode.class));
                return true;
        }
        // Menu ids not handled above are passed to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
