/*
 * Lets the user pick, find, add or delete a saved server for the connection type given by the
 * starting intent, then connect to it and hand the connected address back to the caller. Servers
 * stored in ServerRepository fill the list. A click connects through a Bluetooth or Wi-Fi
 * Connection, and a long click opens DeleteServerActivity. Search and connect run through that
 * Connection, which reports back as Messages to handler, each with a what equal to a HandlerMsg
 * ordinal. Results from FoundServerActivity and DeleteServerActivity arrive in onActivityResult,
 * keyed by ActivityResult ordinals. The searching and connecting flags block the back button until
 * a reply clears them.
 */
package com.bellarex.droidjoy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.bellarex.droidjoy.database.ServerRepository;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Activity for connecting to server.
 */
public class ConnectionActivity extends Activity {
    private ImageButton searchButton;
    private ImageButton enterManualButton;
    private TextView searchingText;
    private TextView connectingText;

    /**
     * Backs serverList and mirrors the servers kept in serverStore, so every add or remove is made
     * to both.
     */
    private ArrayAdapter<RemoteDevice> serverAdapter;
    private ListView serverList;

    private ServerRepository serverStore;
    /**
     * Set once in onCreate from useBluetooth. Searching, connecting and the disconnect dialog all
     * go through it, and its replies arrive at handler.
     */
    private Connection serverConnection;

    /**
     * The arrays from values() are indexed by request codes, which are enum ordinals, to turn a
     * code back into its constant. They are filled in onCreate.
     */
    private ActivityResult[] activityResults;
    private PermissionRequest[] permissionRequests;
    private Vibrator vibrator;

    private ConnectionType connectionType;
    private boolean useBluetooth;
    /**
     * Set by the show methods and cleared by the hide methods. While either flag is true,
     * onBackPressed refuses to leave.
     */
    private boolean searching;
    private boolean connecting;
    /**
     * Set by a long click so that the item click delivered after it does not start a connection.
     */
    private boolean ignoreItemClick;

    /**
     * Length of the vibration on a long click, in milliseconds.
     */
    private final int vibrationMillis = 70;

    /**
     * Loads the server data.
     */
    private void loadServers(){
        // Only servers of this activity's connection type are listed.
        for (RemoteDevice s : serverStore.getServers(connectionType)){
            serverAdapter.add(s);
        }
    }

    /**
     * Starts connecting to a server.
     * @param server Information of server to connect to.
     */
    private void connectToServer(RemoteDevice server) {
        // The flag and spinner go up before the call. Handler clears them when a connect outcome
        // such as FAILED_TO_CONNECT, ALREADY_CONNECTED or SUCCESSFUL_CONNECTED arrives.
        showConnecting();
        serverConnection.connect(server);
    }

    /**
     * Creates either a Bluetooth or Wi-Fi connection handler.
     * @return Next connection handler.
     */
    private Connection createServerConnection(){
        // Both kinds receive handler, so their reports come back as messages to this activity.
        return useBluetooth ? BluetoothConnection.getInstance(handler, this) : WifiConnection.getInstance(handler, this);
    }

    /**
     * Check the needed permissions for searching and if it is granted start searching.
     */
    private void checkPermissionsAndSearch(){
        //no need to check permissions if user wants to search for wifi
        if (useBluetooth){
            // This is true only after the user has denied the permission once, so a dialog
            // explains the need before asking again. Cancelling the dialog leaves the search
            // unstarted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                //the user denied the permission before, so show a dialog to explain the
                //permission issue
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.newBluetoothPermission));
                builder.setMessage(getString(R.string.newBluetoothPermissionText))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The search starts later, from onRequestPermissionsResult, and
                                // only if the permission is granted.
                                requestLocationPermission();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } else {
                //only request permission if access location is not already granted
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                } else {
                    // The permission is already granted, so discovery can start at once.
                    searchServers();
                }
            }
        } else {
            searchServers();
        }
    }

    /**
     * Called every time when user want to search servers.
     */
    private void searchServers(){
        // The flag is set before discovery starts, so any reply from handler can clear it.
        showSearching();
        serverConnection.discoverServers();
    }

    /**
     * Shows the loading spinner and message.
     */
    private void showSearching(){
        searching = true;
        // loadingPanel is the same view that showConnecting uses.
        searchingText.setVisibility(View.VISIBLE);
        (findViewById(R.id.loadingPanel)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading spinner and message.
     */
    private void hideSearching(){
        searching = false;
        searchingText.setVisibility(View.GONE);
        (findViewById(R.id.loadingPanel)).setVisibility(View.GONE);
    }

    /**
     * Shows the loading spinner and message.
     */
    private void showConnecting(){
        connecting = true;
        connectingText.setVisibility(View.VISIBLE);
        (findViewById(R.id.loadingPanel)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading spinner and message.
     */
    private void hideConnecting(){
        connecting = false;
        connectingText.setVisibility(View.GONE);
        (findViewById(R.id.loadingPanel)).setVisibility(View.GONE);
    }

    /**
     * Requests the location permission.
     */
    private void requestLocationPermission(){
        // The request code is the enum ordinal, which onRequestPermissionsResult maps back through
        // permissionRequests.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionRequest.ACCESS_COARSE_LOCATION_REQUEST.ordinal());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // The request code is turned back into its enum by array position. A code outside the
        // array throws ArrayIndexOutOfBoundsException.
        switch (permissionRequests[requestCode]) {
            case ACCESS_COARSE_LOCATION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A denial does nothing, so the user must press search again.
                    searchServers();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request codes are ActivityResult ordinals (CHOOSE_SERVER, DELETE_SERVER), and this lookup
        // relies on that. Any new startActivityForResult call here must pass an ordinal too.
        switch (activityResults[requestCode]){
            case CHOOSE_SERVER:
                // A cancelled chooser returns no data, and nothing is added.
                if (resultCode == RESULT_OK) {
                    // The parcelable supplies only name and address. A fresh id is made below for
                    // the saved copy.
                    RemoteDevice foundServer = data.getParcelableExtra(IntentMsg.NEW_SERVER_OBJECT.toString());
                    // The result carries the connection type's name.
                    ConnectionType type = ConnectionType.valueOf(data.getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));

                    // Ids are random UUID strings, made as ServerInfoActivity makes them.
                    RemoteDevice serverToSave = new RemoteDevice(UUID.randomUUID().toString(), foundServer.getName(), foundServer.getAddress(), type);
                    // The server is saved to the store and shown in the list together, so the two
                    // stay in step.
                    serverStore.addServer(serverToSave);
                    serverAdapter.add(serverToSave);

                    Toast.makeText(this, getString(R.string.savedSuccessfully), Toast.LENGTH_SHORT).show();
                }
                break;
            case DELETE_SERVER:
                if (resultCode == RESULT_OK) {
                    ArrayList<Integer> deleteInfo = data.getIntegerArrayListExtra(IntentMsg.DELETE_SERVER_INFO.toString());
                    // deleteInfo is [server id, list index], in the order DeleteServerActivity
                    // builds it. Ids are UUID strings, which that activity reads as the int -1, so
                    // the id is taken from the adapter item at the list index. Index -1 means no
                    // index was passed.
                    if (deleteInfo.get(1) != -1){
                        // The item is read by index before it is removed, and both calls use the
                        // same index. For example, deleteInfo [-1, 2] removes the third list
                        // item's id from the store, then that item from the adapter.
                        serverStore.removeServer(serverAdapter.getItem(deleteInfo.get(1)).getId());
                        serverAdapter.remove(serverAdapter.getItem(deleteInfo.get(1)));
                        Toast.makeText(this, getString(R.string.deleteSuccessfully), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getString(R.string.deleteFailed), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed(){
        //prevents user from going back while searching or connecting
        if (!searching && !connecting){
            // Neither operation is running, so normal back navigation finishes the activity.
            super.onBackPressed();
        } else {
            if (searching){
                Toast.makeText(this, getString(R.string.waitWhileSearching), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.waitWhileConnecting), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);

        //generate enumeration values for the activity results and permission requests
        activityResults = ActivityResult.values();
        permissionRequests = PermissionRequest.values();

        // Used only by the long-click listener.
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // The extra carries the connection type's name, as HomeActivity sends it.
        connectionType = ConnectionType.valueOf(getIntent().getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));
        // This single flag picks both the Connection kind and the permission check.
        useBluetooth = connectionType == ConnectionType.BLUETOOTH;
        // Must follow the lines above, since the connection type is chosen from useBluetooth.
        serverConnection = createServerConnection();
        serverStore = ServerRepository.getInstance(this);

        searchButton = findViewById(R.id.btnSearchServer);
        searchButton.setOnClickListener(searchClickListener);

        enterManualButton = findViewById(R.id.btnEnterManual);
        enterManualButton.setOnClickListener(enterManualClickListener);

        searchingText = findViewById(R.id.txtSearching);
        connectingText = findViewById(R.id.txtConnecting);

        // ArrayAdapter renders each RemoteDevice with its toString into single_text_list_item.
        serverAdapter = new ArrayAdapter<>(this, R.layout.single_text_list_item);
        serverList = findViewById(R.id.list_Server);
        serverList.setAdapter(serverAdapter);
        serverList.setOnItemClickListener(itemClickListener);
        serverList.setOnItemLongClickListener(itemLongClickListener);

        // Runs last, once serverStore, connectionType and serverAdapter are all set.
        loadServers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases this activity's references to the repository and connection objects.
        serverStore = null;
        serverConnection = null;
    }



    /**
     * Created with the activity on the main thread, so it uses that thread's Looper and every
     * Connection report is handled on the UI thread. The message what is matched against
     * HandlerMsg ordinals, and obj carries a payload for SERVER_FOUND and SUCCESSFUL_CONNECTED.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {
            if (inputMessage.what == HandlerMsg.SERVER_FOUND.ordinal()) {
                hideSearching();

                //start activity to let user enter server name
                ArrayList foundServers = (ArrayList)inputMessage.obj;

                Intent showFoundServerIntent = new Intent(ConnectionActivity.this, FoundServerActivity.class);
                showFoundServerIntent.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), foundServers);
                showFoundServerIntent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), connectionType.name());
                // Save mode makes FoundServerActivity open its editor, so the user can name the
                // picked server.
                showFoundServerIntent.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
                // The result comes back in onActivityResult as CHOOSE_SERVER.
                startActivityForResult(showFoundServerIntent, ActivityResult.CHOOSE_SERVER.ordinal());
            } else if (inputMessage.what == HandlerMsg.SERVER_NOT_FOUND.ordinal()) {
                hideSearching();

                AlertDialog.Builder serverNotFoundDialog = new AlertDialog.Builder(ConnectionActivity.this);
                serverNotFoundDialog.setTitle(getString(R.string.serverNotFound));
                serverNotFoundDialog.setMessage(getString(R.string.serverNotFoundHelp))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.searchServer), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //just cancel the dialog and search again
                                dialog.cancel();
                                // A retry goes through the permission check again rather than
                                // straight to discovery.
                                checkPermissionsAndSearch();
                            }
                        })
                        .setNegativeButton(getString(R.string.help), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent goToHelpIntent = new Intent(ConnectionActivity.this, HelpActivity.class);
                                startActivity(goToHelpIntent);
                            }
                        });
                serverNotFoundDialog.create().show();
            } else if (inputMessage.what == HandlerMsg.ALREADY_CONNECTED.ordinal()) {
                hideConnecting();

                AlertDialog.Builder alreadyConnectedDialog = new AlertDialog.Builder(ConnectionActivity.this);
                alreadyConnectedDialog.setTitle(getString(R.string.alreadyConnected));
                alreadyConnectedDialog.setMessage(getString(R.string.alreadyConnectedHelp))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.disconnect), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //just cancel the dialog and disconnect
                                dialog.cancel();
                                // This only disconnects. To connect again, the user must tap the
                                // server once more.
                                serverConnection.disconnect();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alreadyConnectedDialog.create().show();
            } else if (inputMessage.what == HandlerMsg.SEARCHING_ERROR.ordinal()) {
                hideSearching();
                Toast.makeText(ConnectionActivity.this, getString(R.string.errorOccurred), Toast.LENGTH_SHORT).show();
            } else if (inputMessage.what == HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal()) {
                // Both states are cleared because either a search or a connect can report that the
                // radio is off.
                hideConnecting();
                hideSearching();
                Toast.makeText(ConnectionActivity.this, getString(R.string.bltNotEnabled), Toast.LENGTH_SHORT).show();
            } else if (inputMessage.what == HandlerMsg.WIFI_NOT_ACTIVATED.ordinal()) {
                hideConnecting();
                hideSearching();
                Toast.makeText(ConnectionActivity.this, getString(R.string.noInternetAccess), Toast.LENGTH_SHORT).show();
            } else if (inputMessage.what == HandlerMsg.FAILED_TO_CONNECT.ordinal()) {
                hideConnecting();
                Toast.makeText(ConnectionActivity.this, getString(R.string.couldNotConnect), Toast.LENGTH_SHORT).show();
            } else if (inputMessage.what == HandlerMsg.SUCCESSFUL_CONNECTED.ordinal()) {
                hideConnecting();
                // For this message, obj is the address string of the connected server.
                String serverAddress = (String)inputMessage.obj;

                //return the address of the connected server to the caller
                Intent setRemoteServerInfo = new Intent();
                setRemoteServerInfo.putExtra(IntentMsg.SERVER_ADDRESS.toString(), serverAddress);
                // RESULT_OK with SERVER_ADDRESS goes back to the activity that started this one,
                // and finish closes this screen.
                setResult(RESULT_OK, setRemoteServerInfo);
                finish();
            } else if (inputMessage.what == HandlerMsg.CONNECTION_LOST.ordinal()) {
                // Changes no flags and shows only a toast.
                Toast.makeText(ConnectionActivity.this, getString(R.string.successfullyDisconnected), Toast.LENGTH_SHORT).show();
            }
            // Every message counts as handled, including ones that match no branch.
            return true;
        }
    });

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // Bluetooth may first need the location permission, so the search does not start
                // directly.
                checkPermissionsAndSearch();
        }
    };

    private View.OnClickListener enterManualClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //set list to just one empty item for even here we can use the edit mode of
            //found server activity
            ArrayList<RemoteDevice> server = new ArrayList<RemoteDevice>();
            // With a single item, FoundServerActivity opens its editor straight away and the user
            // types the name and address. The random id is replaced when the server is saved.
            server.add(new RemoteDevice(UUID.randomUUID().toString(), "", "", connectionType));
            Intent showFoundServerIntent = new Intent(ConnectionActivity.this, FoundServerActivity.class);
            showFoundServerIntent.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), server);
            showFoundServerIntent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), connectionType.name());
            showFoundServerIntent.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
            startActivityForResult(showFoundServerIntent, ActivityResult.CHOOSE_SERVER.ordinal());
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!ignoreItemClick){
                // position indexes serverAdapter directly, since the list shows its items.
                RemoteDevice clickedServer = serverAdapter.getItem(position);
                connectToServer(clickedServer);
            }
            //set by a long click to delete a server, so the click that follows it is ignored
            ignoreItemClick = false;
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Set before this method returns false. That leaves the gesture unconsumed, so the
            // list may also deliver an item click, and itemClickListener skips it.
            ignoreItemClick = true;
            // The vibration signals that the long press was recognised before the delete dialog
            // opens.
            vibrator.vibrate(vibrationMillis);
            RemoteDevice clickedServer = serverAdapter.getItem(position);

            Intent deleteItemIntent = new Intent(ConnectionActivity.this, DeleteServerActivity.class);
            deleteItemIntent.putExtra(IntentMsg.SERVER_NAME.toString(), clickedServer.getName());
            deleteItemIntent.putExtra(IntentMsg.SERVER_ID.toString(), clickedServer.getId());
            // The position lets onActivityResult find the same item again, as long as the list has
            // not changed in the meantime.
            deleteItemIntent.putExtra(IntentMsg.SERVER_LIST_INDEX.toString(), position);
            startActivityForResult(deleteItemIntent, ActivityResult.DELETE_SERVER.ordinal());

            return false;
        }
    };

}
