package com.bellarex.droidjoy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarex.droidjoy.connection.BluetoothConnection;
import com.bellarex.droidjoy.connection.Connection;
import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ActivityResult;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.HandlerMsg;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.enumeration.PermissionRequest;
import com.bellarex.droidjoy.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Main menu. Owns the current Connection, tracks the connected, searching and connecting state,
 * and passes results from child activities and connection messages back to the UI.
 */
public class MenuActivity extends Activity {

    private RelativeLayout rootView;
    private ImageButton connectButton;
    private ImageButton gamepadPcButton;
    private ImageButton settingsButton;
    private ImageButton customizeButton;
    private ImageButton helpButton;
    private TextView joystickLabel;
    private TextView searchingText;
    private TextView connectingText;

    private Connection connection;   // Object for the Connection
    private PreferenceManager preferences;  // Object for reading out the Values from the Preferences
    /**
     * Request codes are enum ordinals, and these arrays map a returned code back to its constant.
     * Reordering either enum changes which case a code reaches.
     */
    private ActivityResult[] activityResults;
    private PermissionRequest[] permissionRequests;

    /**
     * These flags mirror what the UI shows. Searching and connecting also block the back button.
     */
    private boolean connected;
    private boolean searching;
    private boolean connecting;
    /**
     * Set in onDestroy so that a late CONNECTION_LOST message no longer touches the UI.
     */
    private boolean destroyed;

    private boolean autoConnect;
    private boolean useBluetooth;
    /**
     * Makes sure the startup dialogs run at most once per activity instance.
     */
    private boolean firstLayout = true;

    // call this when the view finished his first layout
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            //  call only when API Level >= 16
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The listener removes itself on its first callback. The older method name is
                // still needed below API 16.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            if (firstLayout) {
                firstLayout = false;
                // show some Dialogs
                showStartupDialogs();
            }
        }
    };

    // onClick Event from the Connect Button
    private View.OnClickListener connectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent connect_intent = new Intent(v.getContext(),
                    ConnectionActivity.class);
            connect_intent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), preferences.connectModel.geConnectionType().toString()); // Bluetooth?
            // This ordinal is read back through activityResults in onActivityResult.
            startActivityForResult(connect_intent, ActivityResult.CONNECT_TO_SERVER.ordinal());
        }
    };

    // onClick Event from the GamePad Button
    private View.OnClickListener gamepadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent gamepad_intent = new Intent(v.getContext(),
                    GamepadActivity.class);
            gamepad_intent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), preferences.connectModel.geConnectionType().toString()); // Bluetooth?
            startActivityForResult(gamepad_intent, ActivityResult.GAMEPAD_RESULT.ordinal());
        }
    };

    // onClick Event from the Settings Button
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent settings_intent = new Intent(v.getContext(),
                    SettingsActivity.class);
            startActivityForResult(settings_intent, ActivityResult.SETTINGS_RESULT.ordinal());
        }
    };

    // onClick Event from the Customize Button
    private View.OnClickListener customizeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent customize_intent = new Intent(v.getContext(),
                    CustomizeActivity.class);
            startActivityForResult(customize_intent, ActivityResult.CUSTOMIZE_JOYSTICK.ordinal());

        }
    };

    // onClick Event from the Help Button
    private View.OnClickListener helpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openHelp();
        }
    };

    // load the preferences
    private void loadPreferences(){
        preferences = PreferenceManager.getInstance(this);
        autoConnect = preferences.connectModel.getAutoConnect();
        useBluetooth = preferences.connectModel.geConnectionType() == ConnectionType.BLUETOOTH;
    }

    /**
     * Either dialog postpones auto-connect. After the update notice, the connection starts only
     * when OK is pressed. On the first launch the introduction guide is shown instead and no
     * auto-connect starts from here. If both apply, connecting still follows the OK on the update
     * dialog.
     */
    private void showStartupDialogs(){
        boolean startConnection = true;

        // show Indicator if the server has a new Version
        if (preferences.applicationInfoModel.getShowServerUpdateNotification()) {
            startConnection = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.newVersionAvailable));
            builder.setMessage(this.getString(R.string.newServerInfo))
                    .setCancelable(false)
                    .setPositiveButton(this.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    //disable the Show Indicator in the preference
                                    preferences.disableShowServerUpdateNotification();
                                    //connect with the Server (if autoconnect is enabled)
                                    connectOnStartup();
                                }
                            });
            AlertDialog alert = builder.create(); // create the dialog
            alert.show(); // show the dialog
        }

        //show a Activity about how the app works if this is the first time that the user has opened this app.
        if (preferences.applicationInfoModel.getWasOpenedForTheFirstTime()) {
            preferences.disableOpenedForTheFirstTime(); // set the FirstTime Option in the preference
            startConnection = false;
            Intent i = new Intent(this, GuideIntroductionActivity.class);
            startActivity(i); // show the activity
        }

        if (startConnection) {
            //connect with the Server (if autoconnect is enabled)
            connectOnStartup();
        }
    }

    // start connection if autoconnect is enabled
    private void connectOnStartup(){
        if (autoConnect) {
            // Cleared before connecting, so auto-connect fires at most once per activity instance,
            // including when the update dialog calls this later.
            autoConnect = false; // disable autoconnect
            requestConnect();
        }
    }

    // refresh the Connection Object
    private void refreshConnection(){
        // The connection is created first and the icon second. Both follow the current
        // useBluetooth value.
        connection = createConnection();
        connectButton.setImageResource(getConnectIcon());
    }

    // request the Connection to the Server
    private void requestConnect(){
        // The location permission is checked only for Bluetooth, and Wifi goes straight to the
        // search. If the rationale dialog is cancelled, nothing starts and no panel is shown.
        if (useBluetooth) { // use bluetooth
            // first check if an explanation for the ACCESS_COARSE_LOCATION Permission should be shown
            // (only required if we use Bluetooth)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // this is only a notification for the user about the ACCESS_COARSE_LOCATION Permission
                // the user can now cancel
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getString(R.string.newBluetoothPermission));
                builder.setMessage(this.getString(R.string.newBluetoothPermissionText))
                        .setCancelable(true)
                        .setPositiveButton(this.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // open the dialog to get the permission
                                        dialog.cancel();
                                        requestLocationPermission();
                                    }
                                })
                        .setNegativeButton(this.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // abort
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create(); // create the dialog
                alert.show(); // show the dialog
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // if the Permission is NOT GRANTED, request it
                requestLocationPermission();
            } else {
                // Also reached from onRequestPermissionsResult once the permission has been
                // granted.
                beginConnection();
            }
        } else {
            beginConnection();
        }
    }

    /**
     * Sets the searching flag before the search starts, so the back button stays blocked until a
     * search message clears it.
     */
    private void beginConnection(){
        // show the "Searching..." Message
        showSearchingPanel();
        // execute the request with the preferences
        connection.discoverServers();
    }

    // shows the "Searching..." Panel
    private void showSearchingPanel(){
        searching = true;
        searchingText.setVisibility(View.VISIBLE);
        loadingIndicatorVisible(true);
    }

    // request the ACCESS_COARSE_LOCATION Permission
    private void requestLocationPermission(){
        ActivityCompat.requestPermissions(MenuActivity.this, new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, PermissionRequest.ACCESS_COARSE_LOCATION_REQUEST.ordinal());
    }

    // hide the "Searching..." Panel
    private void hideSearchingPanel(){
        searching = false;
        searchingText.setVisibility(View.GONE);
        loadingIndicatorVisible(false);
    }

    // shows the "Connecting..." Panel
    private void showConnectingPanel(){
        connecting = true;
        connectingText.setVisibility(View.VISIBLE);
        loadingIndicatorVisible(true);
    }

    // hide the "Connecting..." Panel
    private void hideConnectingPanel(){
        connecting = false;
        connectingText.setVisibility(View.GONE);
        loadingIndicatorVisible(false);
    }

    /**
     * One spinner serves both panels, so hiding either panel hides it, even while the other panel
     * is still shown.
     */
    private View loadingIndicatorVisible(boolean visible){
        View loading = findViewById(R.id.loadingPanel);

        if(visible){
            loading.setVisibility(View.VISIBLE);
        }else{
            loading.setVisibility(View.GONE);
        }
        return loading;
    }

    /**
     * The current connection is released before the next one is obtained. On the first call
     * connection is null and nothing is released.
     */
    private Connection createConnection(){
        if(connection != null) connection.release();
        return useBluetooth ? BluetoothConnection.getInstance(messageHandler, this) :
                WifiConnection.getInstance(messageHandler, this);
    }

    // the app is connected with the server
    private void showConnected(){
        connected = true;
        gamepadPcButton.setEnabled(true);
        // The enabled and disabled states use white and grey label text.
        joystickLabel.setTextColor(Color.parseColor("#ffffff"));
    }

    // the app hasn't a connection with the server
    private void showDisconnected(){
        connected = false;
        gamepadPcButton.setEnabled(false);
        joystickLabel.setTextColor(Color.parseColor("#979797"));
    }

    // call the help activity
    private void openHelp(){
        startActivity(new Intent(this, HelpActivity.class));
    }

    // returns the resource id of the connect button icon
    private int getConnectIcon(){
        return useBluetooth ? R.drawable.button_connect_bluetooth:R.drawable.button_connect_wifi;
    }

    // get the result from an Activity which will be started in the current Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is an ActivityResult ordinal. A code outside that enum's range throws
        // ArrayIndexOutOfBoundsException.
        switch(activityResults[requestCode] ){
            case CONNECT_TO_SERVER:
                // On RESULT_OK, data is expected to carry the server address. A null data here
                // would throw.
                if (resultCode == RESULT_OK) { //Connected Successfully
                    showConnected();
                    String serverAddress = data.getStringExtra(IntentMsg.SERVER_ADDRESS
                            .toString());
                    Toast.makeText(MenuActivity.this,
                            getString(R.string.connectedWith) + " " + serverAddress, Toast.LENGTH_LONG).show();
                }
                // Reattached on every return, whatever the result, so that connection messages
                // reach this activity again.
                connection.setHandler(messageHandler); // set the MessageHandler
                break;
            case SETTINGS_RESULT: // get the result of the SettingsActivity
                if (resultCode == RESULT_OK){ // success
                    if(connected){ // the user is connected with the server
                        // disconnect the connection
                        connection.disconnect();
                        // This clears connected, so the transport check below does not disconnect
                        // again or show a second dialog for the same return.
                        showDisconnected();

                        // and show a message that the User needs to reconnect
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.portChangeReconnect))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

                // check if the connection has changed (bluetooth to wifi or wifi to bluetooth)
                if(useBluetooth != (preferences.connectModel.geConnectionType() == ConnectionType.BLUETOOTH)){
                    // assign the new connection value
                    useBluetooth = preferences.connectModel.geConnectionType() == ConnectionType.BLUETOOTH;
                    // Reached whenever the stored transport differs, whatever resultCode was.
                    // refreshConnection below then releases the old connection and picks the new
                    // type.
                    if(connected){
                        // close the existing connection
                        connection.disconnect();
                        showDisconnected();

                        // tell the user that he needs to reconnect
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.connectionChangeReconnect))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    // reload the connection
                    refreshConnection();
                }
                break;
            case CHOOSE_SERVER:
                if (resultCode == RESULT_OK){ // success
                    // Hiding first resets the connecting state. The panel ends up visible while
                    // connecting to the chosen server.
                    hideConnectingPanel();
                    showConnectingPanel();
                    // The chosen server comes back as a Parcelable, and the cast assumes it is a
                    // RemoteDevice.
                    RemoteDevice server = data
                            .getParcelableExtra(IntentMsg.NEW_SERVER_OBJECT
                                    .toString()); // get the saved server

                    // connect to the server
                    connection.connect(server);
                }
                break;
            case GAMEPAD_RESULT:
                // For the gamepad screen, RESULT_OK means the connection was lost. Other results
                // leave the connected state unchanged.
                if (resultCode == RESULT_OK){ // connection lost
                    showDisconnected();
                    Toast.makeText(MenuActivity.this, getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
                }
                // Reattached for the same reason as after CONNECT_TO_SERVER.
                connection.setHandler(messageHandler);
                break;
        }
    }

    // listener for receving messages
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // server found
            if (msg.what == HandlerMsg.SERVER_FOUND.ordinal()){
                hideSearchingPanel(); // hide the "Searching..." Panel
                // obj must be an ArrayList of RemoteDevice, or this cast throws ClassCastException.
                @SuppressWarnings("unchecked")
                ArrayList<RemoteDevice> servers = (ArrayList<RemoteDevice>)msg.obj;
                // A single server is connected directly. Several servers open a chooser whose pick
                // returns as CHOOSE_SERVER. An empty list only hides the searching panel.
                if(servers.size() == 1){ // if only one server found ...
                    showConnectingPanel();

                    connection.connect(servers.get(0));
                }else if(servers.size() > 1){ // if more then one server found ...
                    Intent choose_server = new Intent(MenuActivity.this,
                            FoundServerActivity.class);
                    choose_server.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS
                            .toString(), servers);
                    choose_server.putExtra(IntentMsg.CONNECTION_TYPE.toString(), preferences.connectModel.geConnectionType().toString()); // pass the used connection to the server
                    // The chooser is opened without its save dialog.
                    choose_server.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), false);
                    startActivityForResult(choose_server,
                            ActivityResult.CHOOSE_SERVER.ordinal()); // start the FoundServerActivity
                }
            }else if(msg.what == HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal()){ // the bluetooth device hasn't been activated yet
                hideConnectingPanel();
                hideSearchingPanel();
                Toast.makeText(MenuActivity.this, getString(R.string.bltNotEnabled), Toast.LENGTH_SHORT).show();
            }else if(msg.what == HandlerMsg.WIFI_NOT_ACTIVATED.ordinal()){ // the wireless device hasn't been activated yet
                hideConnectingPanel();
                hideSearchingPanel();
                Toast.makeText(MenuActivity.this, getString(R.string.noInternetAccess), Toast.LENGTH_SHORT).show();
            }else if(msg.what == HandlerMsg.CONNECTION_LOST.ordinal()){ // connection lost
                // After onDestroy the loss is ignored, so no toast or view update happens.
                if(!destroyed) {
                    Toast.makeText(MenuActivity.this, getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
                    showDisconnected();
                }
            }else if(msg.what == HandlerMsg.SERVER_NOT_FOUND.ordinal()){ // no server found

                // "Try again" reruns the full request, including the Bluetooth permission checks.
                hideSearchingPanel();
                // show a dialog that no server can be found
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MenuActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.serverNotFound));
                alertDialogBuilder
                    .setMessage(getString(R.string.serverNotFoundHelp))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.tryAgain),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            // try again in searching for server
                            dialog.cancel();
                            requestConnect();
                        }
                    })
                    .setNegativeButton(getString(R.string.help),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            // open the help page
                            dialog.cancel();
                            openHelp();
                        }
                    });
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();
            }else if(msg.what == HandlerMsg.FAILED_TO_CONNECT.ordinal()){ // could not connect
                // A failed attempt reuses the lost-connection text.
                showDisconnected();
                hideConnectingPanel();
                Toast.makeText(MenuActivity.this, getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
            }else if(msg.what == HandlerMsg.SUCCESSFUL_CONNECTED.ordinal()){ // successfully connected
                String serverAddress = (String)msg.obj;
                hideConnectingPanel();
                showConnected();
                Toast.makeText(MenuActivity.this,
                        getString(R.string.connectedWith)+serverAddress, Toast.LENGTH_SHORT).show();
            }else if(msg.what == HandlerMsg.SEARCHING_ERROR.ordinal()){
                hideSearchingPanel();
                Toast.makeText(MenuActivity.this, getString(R.string.errorOccurred), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks every message as handled.
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // Leaving is blocked while searching or connecting. If both flags are set, searching is
        // reported.
        if(!searching && !connecting){    // the activitiy is at this time not searching for a server and is not connecting w/ it
            super.onBackPressed(); // execute the back function
        }else if(searching){          // the activitiy is at this time searching for a server
            Toast.makeText(MenuActivity.this, getString(R.string.waitWhileSearching), Toast.LENGTH_SHORT).show();
            // tell the user to wait while searching for the server
        }else{                        // the activitiy is at this time connecting w/ a server
            Toast.makeText(MenuActivity.this, getString(R.string.waitWhileConnecting), Toast.LENGTH_SHORT).show();
            // tell the user to wait while connecting w/ the server
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.gc();    // Trigger Garbage Collection
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(0);     // turn off the open and close activity animation
        overridePendingTransition(R.anim.custom_fadein, R.anim.custom_fadeout); // add a simple fadein/out transition

        setContentView(R.layout.activity_menu); // set the layout to the view

        // Filled before any child activity or permission request can return, because both
        // callbacks index these arrays.
        activityResults = ActivityResult.values();
        permissionRequests = PermissionRequest.values();

        rootView = findViewById(R.id.menuRootView);

        connectButton = findViewById(R.id.btnConnect);
        connectButton.setOnClickListener(connectClickListener);

        gamepadPcButton = findViewById(R.id.btnGamepadPc);
        gamepadPcButton.setOnClickListener(gamepadClickListener);

        settingsButton = findViewById(R.id.btnSettings);
        settingsButton.setOnClickListener(settingsClickListener);

        customizeButton = findViewById(R.id.btnCustomize);
        customizeButton.setOnClickListener(customizeClickListener);

        helpButton = findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(helpClickListener);

        joystickLabel = findViewById(R.id.txtViewJoystick);

        searchingText = findViewById(R.id.txtSearching);
        connectingText = findViewById(R.id.txtConnecting);

        // Order matters here. The preferences supply useBluetooth, which refreshConnection needs,
        // and showDisconnected needs the views found above.
        loadPreferences(); // load the Preferences
        showDisconnected();
        refreshConnection(); // load the connection and set the right Connect Icon (Bluetooth/Wifi)
        // Added last, so the first layout pass, and with it the startup dialogs, finds the
        // preferences and connection ready.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener); // listen to the first layout
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set right away so that any CONNECTION_LOST message handled from now on skips the UI.
        destroyed = true;
        if(connected)
            connection.disconnect();   // Disconnect from the server
        // Released whether or not a connection is open. Both fields are nulled afterwards, so
        // nothing may use them after this point.
        connection.release();       // Disable connection
        preferences = null;   // delete reference to the Preferences object
        connection = null;    // delete reference to the Connection object
    }

    // get the result of the request of the permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is a PermissionRequest ordinal, mapped back the same way as the activity
        // results.
        switch(permissionRequests[requestCode] ){
            case ACCESS_COARSE_LOCATION_REQUEST:
                // An empty result array means the request was interrupted. A denial or an
                // interruption starts nothing.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) { // permission granted
                    // connect to the server
                    beginConnection();
                }
                break;
        }

    }

}
