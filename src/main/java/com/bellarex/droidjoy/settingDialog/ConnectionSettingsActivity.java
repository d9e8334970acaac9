/*
 * Settings screen for auto connect, Bluetooth versus WiFi, and the connection and broadcast ports.
 * Every edit to a port field reruns validatePorts, which shows or hides a hint under each field.
 * Checking Bluetooth hides the WiFi block and puts back the last saved ports. Save needs valid
 * ports, and if either port differs from what was loaded, a non-cancelable dialog asks for
 * confirmation first. The result intent carries a boolean "result" extra, which is true only when
 * changed ports were confirmed.
 */
package com.bellarex.droidjoy.settingDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.preference.PreferenceManager;

/**
 * Settings for the connection (auto connect, bluetooth, ports).
 */
public class ConnectionSettingsActivity extends Activity {

    private PreferenceManager preferences;
    private LinearLayout wifiSettingsContainer;
    private TextView connectPortHint, broadcastPortHint;
    private Button saveButton;
    private CheckBox autoConnectBox, bluetoothBox;
    private EditText connectPortEdit, broadcastPortEdit;
    /**
     * The ports as loaded from the preferences, used to detect a change on save and put back by
     * restorePorts. Both are 0 until loadSettings reads them.
     */
    private int savedConnectPort, savedBroadcastPort;
    /**
     * Five characters is enough for 49151, the highest accepted port. Values up to 99999 still
     * pass the filter and are rejected by the range check.
     */
    private final int maxPortLength = 5;

    CompoundButton.OnCheckedChangeListener bluetoothCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                wifiSettingsContainer.setVisibility(View.GONE);
                // Reverting the ports fires the text watchers, so hints for half-typed WiFi ports
                // clear while the fields are hidden, as long as the saved ports are valid.
                restorePorts();
            } else
                wifiSettingsContainer.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Also fires on the setText calls in loadSettings and restorePorts, so the hints follow the
     * field contents.
     */
    TextWatcher connectPortWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            validatePorts();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
    TextWatcher broadcastPortWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            validatePorts();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        // Stores every setting, not just the ports, and ends with RESULT_OK either way. The result
        // flag tells the caller whether the ports were changed and confirmed.
        private void savePorts(int connectPort, int broadcastPort, boolean result) {
            preferences.connectModel.setAutoConnect(autoConnectBox.isChecked());
            preferences.connectModel.setConnectionType(bluetoothBox.isChecked() ? ConnectionType.BLUETOOTH : ConnectionType.WiFi);

            preferences.connectModel.setConnectionPort(connectPort);
            preferences.connectModel.setBroadcastPort(broadcastPort);
            preferences.saveConnectionPreferences();

            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            finish();
        }

        public void onClick(View v) {
            // The parses below cannot throw, because validatePorts returns true only when both
            // fields hold numbers from 1024 to 49151.
            if (validatePorts()) {
                final int connectPort = Integer.parseInt(connectPortEdit.getText().toString());
                final int broadcastPort = Integer.parseInt(broadcastPortEdit.getText().toString());

                // For example, with 5000 and 5001 loaded and the connection port edited to 6000,
                // the dialog appears. With both ports unchanged, everything is saved at once with
                // result false.
                if (connectPort != savedConnectPort || broadcastPort != savedBroadcastPort) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionSettingsActivity.this);
                    builder.setMessage(getResources().getString(R.string.hintChangePorts))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    savePorts(connectPort, broadcastPort, true);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.undo), new DialogInterface.OnClickListener() {
                                // Undo puts back the loaded ports and closes only the dialog;
                                // nothing is saved and the activity stays open.
                                public void onClick(DialogInterface dialog, int id) {
                                    restorePorts();
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else
                    savePorts(connectPort, broadcastPort, false);
            }
        }
    };

    private void loadSettings() {
        autoConnectBox.setChecked(preferences.connectModel.getAutoConnect());
        // setChecked runs before the saved ports are read. If it switches the box to checked, the
        // listener's restorePorts writes 0 into both fields, and the next two setText calls then
        // overwrite them with the stored ports.
        bluetoothBox.setChecked(preferences.connectModel.geConnectionType() == ConnectionType.BLUETOOTH);
        connectPortEdit.setText(Integer.toString(preferences.connectModel.getConnectionPort()));
        broadcastPortEdit.setText(Integer.toString(preferences.connectModel.getBroadcastPort()));
        savedConnectPort = preferences.connectModel.getConnectionPort();
        savedBroadcastPort = preferences.connectModel.getBroadcastPort();
    }

    private void restorePorts() {
        connectPortEdit.setText(Integer.toString(savedConnectPort));
        broadcastPortEdit.setText(Integer.toString(savedBroadcastPort));
    }

    public int parsePort(String port) {
        // -1 marks empty or non-numeric text: "" and "12a" both give -1, while "8080" gives 8080.
        // The length filter keeps input short enough that parseInt cannot overflow.
        int rt = -1;
        try {
            rt = Integer.parseInt(port);
        } catch (NumberFormatException e) {
        }
        return rt;
    }

    public boolean validatePorts() {
        boolean rt = true;

        int connPort = parsePort(connectPortEdit.getText().toString());
        int bcPort = parsePort(broadcastPortEdit.getText().toString());

        boolean correctConnPort = (connPort == -1 ? false : true);
        boolean correctBroadPort = (bcPort == -1 ? false : true);
        // Two unparseable fields both hold -1 and so count as equal. The number check comes first
        // in each hint chain, so they show the numbers hint instead of the same-port hint.
        boolean differentPorts = (connPort != bcPort ? true : false);
        // The accepted range is 1024 to 49151 inclusive.
        boolean validPortRangeConn = (connPort < 1024 || connPort > 49151 ? false : true);
        boolean validPortRangeBroadcast = (bcPort < 1024 || bcPort > 49151 ? false : true);

        // Each field's hint shows one message, by priority: not a number, then same as the other
        // port, then out of range. For example, 80 and 80 shows the same-port hint on both fields,
        // while 80 and 8080 shows the range hint only on the connection field.
        if (!correctConnPort || !correctBroadPort || !differentPorts || !validPortRangeConn || !validPortRangeBroadcast ) {
            if (!correctConnPort) {
                connectPortHint.setText(getResources().getString(R.string.hintNumbers));
                connectPortHint.setVisibility(View.VISIBLE);
            } else if (!differentPorts) {
                connectPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                broadcastPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                connectPortHint.setVisibility(View.VISIBLE);
                broadcastPortHint.setVisibility(View.VISIBLE);
            } else if (!validPortRangeConn) {
                connectPortHint.setText(getResources().getString(R.string.hintPort));
                connectPortHint.setVisibility(View.VISIBLE);
            } else
                connectPortHint.setVisibility(View.GONE);

            if (!correctBroadPort){
                broadcastPortHint.setText(getResources().getString(R.string.hintNumbers));
                broadcastPortHint.setVisibility(View.VISIBLE);
            } else if (!differentPorts){
                connectPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                broadcastPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                connectPortHint.setVisibility(View.VISIBLE);
                broadcastPortHint.setVisibility(View.VISIBLE);
            } else if (!validPortRangeBroadcast){
                broadcastPortHint.setText(getResources().getString(R.string.hintPort));
                broadcastPortHint.setVisibility(View.VISIBLE);
            } else
                broadcastPortHint.setVisibility(View.GONE);

            rt = false;
        } else {
            connectPortHint.setVisibility(View.GONE);
            broadcastPortHint.setVisibility(View.GONE);
        }

        return rt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_settings);

        preferences = PreferenceManager.getInstance(this);

        // Define input filter to limit the length of port numbers (must be max. 5 characters)
        InputFilter[] inputFilterArray = new InputFilter[1];
        inputFilterArray[0] = new InputFilter.LengthFilter(maxPortLength);

        // Get buttons and checkboxes
        wifiSettingsContainer = findViewById(R.id.wifiSettingsContainer);
        saveButton = findViewById(R.id.btnSave);
        autoConnectBox = findViewById(R.id.cbConnectAutomatically);
        bluetoothBox = findViewById(R.id.cbUseBluetooth);
        connectPortEdit = findViewById(R.id.editTextConnectionPort);
        broadcastPortEdit = findViewById(R.id.editTextBroadcastPort);
        connectPortHint = findViewById(R.id.ConnectionPortHint);
        broadcastPortHint = findViewById(R.id.BroadcastPortHint);

        // Add event handlers
        bluetoothBox.setOnCheckedChangeListener(bluetoothCheckedListener);
        connectPortEdit.setFilters(inputFilterArray);
        connectPortEdit.addTextChangedListener(connectPortWatcher);
        broadcastPortEdit.setFilters(inputFilterArray);
        broadcastPortEdit.addTextChangedListener(broadcastPortWatcher);
        saveButton.setOnClickListener(saveClickListener);

        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferences = null;
    }
}
