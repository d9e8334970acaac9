package com.bellarex.droidjoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.IntentMsg;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity class for selecting a found server or entering the properties for a server (MAC
 * Bluetooth address or IP address and name).
 */
public class FoundServerActivity extends Activity {

    private ArrayAdapter<RemoteDevice> foundAdapter;
    private List<RemoteDevice> foundServers;

    private ListView serverListView;
    private RelativeLayout foundLayout;
    private RelativeLayout editLayout;

    private TextView addressLabel;
    private EditText addressEdit;
    private EditText nameEdit;
    private Button saveButton;
    private Button cancelButton;

    private Pattern addressPattern;
    private Matcher addressMatcher;
    private String addressRegex;
    private boolean showSaveDialog;
    private ConnectionType connectionType;
    private boolean useBluetooth;

    //regular expression for ipv4 address and mac address
    private final String ipv4Regex = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    private final String macRegex = "^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$";

    /**
     * Sets the address field ui elements depending on the server mode (Wi-Fi or Bluetooth).
     */
    private void updateAddressHint(){
        addressLabel.setText(useBluetooth ? getString(R.string.macAddress) : getString(R.string.ipAddress));
        addressRegex = useBluetooth ? macRegex : ipv4Regex;
        addressPattern = Pattern.compile(addressRegex);
        addressEdit.setHint(useBluetooth ? getString(R.string.macAddressExample) : getString(R.string.ipAddressExample));
        // In Wi-Fi mode the input type from the layout is kept.
        if (useBluetooth){
            // MAC addresses are entered as text in capital letters
            addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
    }

    /**
     * Sets the editor layout to the data of the given server object and shows the editor.
     * @param server Server to show in the editor.
     */
    private void showEditForm(RemoteDevice server){
        foundLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        addressEdit.setText(server.getAddress());
        nameEdit.setText(server.getName());
    }

    /**
     * Adds all found servers to the server list to let user select a server.
     */
    private void addFoundServers(){
        foundAdapter.clear();
        for (RemoteDevice s : foundServers){
            foundAdapter.add(s);
        }
    }

    /**
     * Checks if the current address is a valid mac address or IP address (depending on server
     * mode).
     * @param address Address to check.
     * @return True if address is valid.
     */
    private boolean isValidAddress(String address){
        // matches() requires the whole string to match, not just a part of it.
        addressMatcher = addressPattern.matcher(address);
        return addressMatcher.matches();
    }

    /**
     * Gets the server name from the editor.
     * @return Name of entered server.
     */
    private String getServerName(){
        return nameEdit.getText().toString();
    }

    /**
     * Gets the server address from the editor.
     * @return Address of entered server.
     */
    private String getAddress(){
        String address = addressEdit.getText().toString();
        //replace possible '-' in address to the valid ':' for MAC address, because it is the same
        //and we work internally with MAC addresses with ':' (colon) as delimiter
        return useBluetooth ? address.replace("-",":").toUpperCase() : address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_found_server);
        // Touches outside the window do not finish it, so it closes only through its buttons or
        // back.
        setFinishOnTouchOutside(false);
        Intent startIntent = this.getIntent();

        //information about server to show (address and name) and if used in save dialog or server
        //list mode
        foundServers = startIntent.getParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString());
        // The save flag defaults to true when the extra is absent; the connection type comes as
        // its name.
        showSaveDialog = startIntent.getBooleanExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
        connectionType = ConnectionType.valueOf(startIntent.getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));
        useBluetooth = connectionType == ConnectionType.BLUETOOTH;

        serverListView = findViewById(R.id.listViewServer);

        foundAdapter = new ArrayAdapter<RemoteDevice>(this, R.layout.single_text_list_item);
        serverListView.setAdapter(foundAdapter);
        serverListView.setOnItemClickListener(itemClickListener);

        saveButton = findViewById(R.id.btnSaveServer);
        cancelButton = findViewById(R.id.btnCancel);
        addressEdit = findViewById(R.id.editTextAddress);
        nameEdit = findViewById(R.id.editTextServerName);
        foundLayout = findViewById(R.id.RelativeLayoutFound);
        editLayout = findViewById(R.id.RelativeLayoutEdit);
        addressLabel = findViewById(R.id.txtViewServerAddress);

        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        updateAddressHint();
    }

    @Override
    public void onStart(){
        super.onStart();

        // Callers must pass at least one server. More than one shows the selection list, and
        // exactly one opens the editor straight away; on a return from the background the editor
        // keeps what the user typed.
        if (foundServers.size() > 1){
            addFoundServers();
        } else if (getAddress().isEmpty() && getServerName().isEmpty()) {
            showEditForm(foundServers.get(0));
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In save mode a picked server opens the editor so the user can name it. Otherwise it
            // is returned directly, without the CONNECTION_TYPE extra.
            if (showSaveDialog){
                showEditForm(foundAdapter.getItem(position));
            } else {
                RemoteDevice clickedServer = foundAdapter.getItem(position);
                Intent savedServer = new Intent();
                savedServer.putExtra(IntentMsg.NEW_SERVER_OBJECT.toString(),clickedServer);
                setResult(RESULT_OK, savedServer);
                finish();
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked after getAddress turns dashes into colons, so "00-1A-2B-3C-4D-5E" is
            // accepted in Bluetooth mode.
            if (isValidAddress(getAddress())){
                // Only the empty string is rejected, so a name made only of spaces passes.
                if (!getServerName().equals("")){
                    //return the entered server together with the connection type
                    RemoteDevice serverToSave = new RemoteDevice(UUID.randomUUID().toString(), getServerName(), getAddress(), connectionType);
                    Intent savedServer = new Intent();
                    savedServer.putExtra(IntentMsg.CONNECTION_TYPE.toString(),connectionType.name());
                    savedServer.putExtra(IntentMsg.NEW_SERVER_OBJECT.toString(), serverToSave);
                    setResult(RESULT_OK, savedServer);
                    finish();
                } else {
                    Toast.makeText(FoundServerActivity.this, getString(R.string.enterValidName), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FoundServerActivity.this, getString(R.string.enterValidAddress), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
