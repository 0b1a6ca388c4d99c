/*
 * Shows a dialog that lists WiFi networks found by a scan and lets the user pick one or start a
 * new registration. Building the dialog starts a scan, and a one-shot broadcast receiver fills the
 * radio group with one button per network name when results arrive. Choices go out on the event
 * bus: connect posts a sticky connecting state and then the chosen name, and register posts a
 * new-registration holder.
 */
package com.jalvebex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.event.TextEvent;
import com.jalvebex.gui.ProgressHelper;
import com.jalvebex.gui.fragments.MessageHelper;
import com.jalvebex.ptp.Resources;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class WifiListDialog {

    private static final EventBus eventBus = EventBus.getDefault();
    private final WifiHelper wifiHelper;
    private Context context;
    private TextView messageText;
    private Button connectButton;
    /**
     * Set by populateNetworks; it stays null until the first scan result arrives, and radio button
     * ids are indices into it.
     */
    private ArrayList<String> networks;
    private RadioGroup networkGroup;

    private final Dialog dialog;

    public WifiListDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(Resources.Layout.wifi_list_layout);

        dialog.setTitle("Select WiFi Network");

        wifiHelper = WifiHelper.getInstance();
        this.context = context;

        messageText = (TextView)dialog.findViewById(Resources.Id.wifiListTextView);
        connectButton = (Button)dialog.findViewById(Resources.Id.connectButton);
        networkGroup = (RadioGroup)dialog.findViewById(Resources.Id.wifiRadioGroup);

        Button registerButton = (Button)dialog.findViewById(Resources.Id.registerWiFiButton);
        Button refreshButton = (Button)dialog.findViewById(Resources.Id.refreshWiFiButton);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = networkGroup.getCheckedRadioButtonId();
                // Radio ids equal list indices, and a group with nothing checked gives -1, so this
                // range test maps the checked button to its network. For two names the ids are 0
                // and 1. The state is posted before the name, so subscribers see connecting first.
                if (selectedId >= 0 && selectedId < networks.size()) {
                    dialog.dismiss();
                    eventBus.postSticky(ConnectionState.WIFI_CONNECTING);
                    eventBus.post(new TextEvent(networks.get(selectedId)));
                }
                else {
                    eventBus.post(new SettingEntry("Please select a valid network", null, MessageHelper.Severity.WARNING, false));
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventBus.post(new ConnectionHolder(ConnectionState.NEW_REGISTRATION));
                dialog.dismiss();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        startScan();
    }


    private void startScan() {
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The list is rebuilt only when a scan-results broadcast arrives. Refresh calls this
        // method again, and each receiver takes one broadcast.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregisters before rebuilding, so a later broadcast does not rebuild the list
                // through this receiver again.
                context.unregisterReceiver(this);
                populateNetworks(wifiHelper.getScanResults());
            }
        }, intentFilter);
        // The progress message replaces any one already shown; populateNetworks dismisses it again
        // when results come.
        wifiHelper.beginScan();
        ProgressHelper.getInstance().dismiss();
        ProgressHelper.getInstance().showMessage("Scanning...", "Please wait, scanning for WiFi networks.");
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void populateNetworks(ArrayList<String> networks) {
        // Old buttons are removed first so a refresh does not stack a second set.
        networkGroup.removeAllViews();
        this.networks = networks;
        // An empty or null list disables connect, and with the buttons gone no stale choice can be
        // sent.
        if (networks == null || networks.size() == 0) {
            messageText.setText("No ShutterLink networks detected. Please confirm ShutterLink is on and initialized and then refresh network list.");
            connectButton.setEnabled(false);
        } else {
            messageText.setText("Please select a ShutterLink network to connect to:");

            int idx = 0;
            for (String network : this.networks) {
                RadioButton button = new RadioButton(context);
                button.setText(network);
                // The id is the list index: for [A, B], A gets 0 and is checked, and B gets 1.
                button.setId(idx);
                networkGroup.addView(button);

                if (idx == 0) {
                    button.setChecked(true);
                }

                idx++;
            }
            connectButton.setEnabled(true);
        }

        ProgressHelper.getInstance().dismiss();
    }
}
