package com.bellarex.droidjoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.gui.FoundServerAdapter;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes found servers, a save-dialog flag and a connection type name from the intent, and hands
 * one RemoteDevice back under NEW_SERVER_OBJECT.
 */
public class ServerInfoActivity extends Activity {
	/**
	 * This regex is checked if the entered address was a valid ip address.
	 */
	private final String ipv4Regex = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	/**
	 * This regex is checked if the entered address was a valid MAC address.
	 */
	private final String macRegex = "^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$";
	/**
	 * The layout which shows the found server.
	 */
	private LinearLayout foundLayout;
	/**
	 * The layout which shows the address and server name fields.
	 */
	private LinearLayout editLayout;
	/**
	 * The listview which shows all found servers.
	 */
	private ListView serverListView;
	/**
	 * The address field which has to be filled with a MAC or IP address.
	 */
	private EditText addressField;
	/**
	 * The name of the server.
	 */
	private EditText nameField;
	/**
	 * The save button which saved this server and returns this activity.
	 */
	private Button saveButton;
	/**
	 * The cancel button which will return this activity on a cancel.
	 */
	private Button cancelButton;
	/**
	 * The adapter which fills the listview with the found server.
	 */
	private FoundServerAdapter serverAdapter;
	/**
	 * This flag indicates if the edit dialog must be displayed or not.
	 */
	private boolean showSaveDialog;
	/**
	 * The connection type which was selected by the user.
	 */
	private ConnectionType connectionType;
	/**
	 * The pattern class which matches the user address with the regex.
	 */
	private Pattern addressPattern;
	/**
	 * The matcher which was used to match the address for the regex.
	 */
	private Matcher addressMatcher;
	/**
	 * The regex which will be checked depending on the connection type.
	 */
	private String addressRegex;

	/**
	 * The item click listener for the listview. This listener ensures that the
	 * found servers are filled to the text fields or returned (depending on the
	 * flag).
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RemoteDevice remoteDevice = serverAdapter.getItem(position);

			// With the save dialog, a picked server only pre-fills the fields for editing;
			// otherwise it is returned unchanged.
			if (showSaveDialog) {
				fillFields(remoteDevice);
				showEditLayout();
			} else {
				returnServer(remoteDevice);
			}
		}
	};

	/**
	 * The save button click listener. It ensures that the inputted address is
	 * valid before returning this activity.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// getAddress normalises first, so a MAC typed with dashes is validated and saved in
			// colon form.
			if (isValidAddress(getAddress())) {
				// A new random id is drawn on every save, so saving the same address twice yields
				// two devices with different ids.
				RemoteDevice server = new RemoteDevice(UUID.randomUUID().toString(), getServerName(), getAddress(), connectionType);
				returnServer(server);
			} else {
				Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.enterValidAddress), Snackbar.LENGTH_SHORT);

				View snackbarView = snackbar.getView();
				snackbarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(ServerInfoActivity.this, R.color.colorRed));

				TextView tv = snackbarView.findViewById(R.id.snackbar_text);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);

				snackbar.show();
			}
		}
	};

	/**
	 * The cancel button click listener. It simply finishes this activity.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * This method configures the address field and its regex depending on the
	 * connection type.
	 */
	private void configureForConnectionType() {
		switch (connectionType) {
		case BLUETOOTH:
			addressRegex = macRegex;
			((TextInputLayout) findViewById(R.id.editTextAddressInputOverlay)).setHint(getString(R.string.macAddressHint));
			// The caps flag only affects the keyboard; getAddress upper-cases the text anyway.
			addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			break;
		case WiFi:
			addressRegex = ipv4Regex;
			((TextInputLayout) findViewById(R.id.editTextAddressInputOverlay)).setHint(getString(R.string.ipAddressHint));
			break;
		default:
			break;
		}

		// Every connection type needs a case above that sets addressRegex; without one it stays
		// null and Pattern.compile rejects it.
		addressPattern = Pattern.compile(addressRegex);
	}

	/**
	 * This method returns the text result which will be returned to the parent
	 * activity.
	 */
	private void returnServer(RemoteDevice remoteDevice) {
		Intent returnIntent = new Intent();

		returnIntent.putExtra(IntentMsg.NEW_SERVER_OBJECT.toString(), remoteDevice);
		setResult(RESULT_OK, returnIntent);

		finish();
	}

	/**
	 * This method checks if the given address was valid (depending on the
	 * connection type).
	 * 
	 * @param address
	 *            The address which will be checked.
	 * @return True if the address was valid.
	 */
	private boolean isValidAddress(String address) {
		addressMatcher = addressPattern.matcher(address);
		return addressMatcher.matches();
	}

	/**
	 * This method toggles the visibility property of the found server layout
	 * and the edit layout.
	 */
	private void showEditLayout() {
		foundLayout.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * This method fills the given remote device to the save dialog.
	 * 
	 * @param remoteDevice
	 *            The device which will be filled to the dialog.
	 */
	private void fillFields(RemoteDevice remoteDevice) {
		addressField.setText(remoteDevice.getAddress());
		nameField.setText(remoteDevice.getName());
	}

	/**
	 * This method returns the name from the server name field.
	 * 
	 * @return The name of the server.
	 */
	private String getServerName() {
		return nameField.getText().toString();
	}

	/**
	 * This method returns the address from the address text field.
	 * 
	 * @return The address of the server.
	 */
	private String getAddress() {
		String result = addressField.getText().toString();

		if (connectionType == ConnectionType.BLUETOOTH) {
			// Ensure that the given MAC address has the correct format
			result = result.replace("-", ":").toUpperCase();
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_info);

		// A touch outside the window must not close this activity and drop typed input.
		setFinishOnTouchOutside(false);

		// Get the data which were sent by the calling activity
		Intent intent = getIntent();
		ArrayList results = intent.getParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString());
		// Without the extra, the edit dialog is shown.
		showSaveDialog = intent.getBooleanExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
		// The extra must be the exact name of a ConnectionType constant; a missing or unknown name
		// throws here.
		connectionType = ConnectionType.valueOf(getIntent().getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));

		foundLayout = findViewById(R.id.foundLayout);
		editLayout = findViewById(R.id.editLayout);
		addressField = findViewById(R.id.editTextAddress);
		nameField = findViewById(R.id.editTextServerName);
		saveButton = findViewById(R.id.btnSave);
		cancelButton = findViewById(R.id.btnCancel);
		saveButton.setOnClickListener(saveClickListener);
		cancelButton.setOnClickListener(cancelClickListener);

		serverListView = findViewById(R.id.serverListView);
		serverAdapter = new FoundServerAdapter(this, R.layout.found_server_row, results);
		serverListView.setAdapter(serverAdapter);
		serverListView.setOnItemClickListener(itemClickListener);

		// The list is shown only for more than one server; with zero or one the edit fields appear
		// directly.
		foundLayout.setVisibility((serverAdapter.serverCount() > 1) ? View.VISIBLE : View.GONE);
		editLayout.setVisibility((serverAdapter.serverCount() > 1) ? View.GONE : View.VISIBLE);

		configureForConnectionType();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Fills the fields with the first server only while both are empty, so coming back from
		// the background keeps the user's pick and input.
		if (!serverAdapter.isEmpty() && getAddress().isEmpty() && getServerName().isEmpty())
			fillFields(serverAdapter.serverAt(0));
	}
}
