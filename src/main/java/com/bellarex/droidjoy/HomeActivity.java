/*
 * Home screen that finds a game server, connects to it and opens the other screens. One
 * Connection, picked by the stored connection type, sends discovery and connection events to
 * MessageHandler. The handler updates the headings, the shared spinner and the two gamepad buttons
 * of this activity. Screens started for a result come back through onActivityResult, which turns
 * the request code back into an ActivityResult constant by its ordinal. In several cases it also
 * points the connection's handler back here. The automatic search, the first-run introduction and
 * a server-update notice all wait for the first layout pass. In onCreate, preferences must be
 * loaded before createConnection and savePorts, because both read them.
 */
package com.bellarex.droidjoy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.enums.Display;
import com.bellarex.droidjoy.connection.BluetoothConnection;
import com.bellarex.droidjoy.connection.Connection;
import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ActivityResult;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.HandlerMsg;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.gui.CircleButton;
import com.bellarex.droidjoy.helper.ViewUtil;
import com.bellarex.droidjoy.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity
{
  /**
   * Given to every Connection built by createConnection so their events arrive on this activity.
   * It holds the activity only through a weak reference.
   */
  private final MessageHandler messageHandler = new MessageHandler(this);

  /**
   * Cache of ActivityResult.values(). Request codes are ordinals of these constants, so
   * onActivityResult indexes this array with requestCode.
   */
  private ActivityResult[] activityResults;

  /**
   * Ports recorded by the last savePorts call. arePortsChanged compares the current preferences
   * against them. Both stay 0 until onCreate calls savePorts.
   */
  private int connectionPort = 0;
  private int broadcastPort = 0;

  /**
   * Static so the static MessageHandler can read it. onDestroy sets it and onCreate clears it, and
   * while it is set all incoming messages are dropped.
   */
  private static volatile boolean isDestroyed = false;

  private TextView searchingHeading;
  private TextView connectingHeading;

  private PreferenceManager preferences;
  private Connection connection;

  private CoordinatorLayout rootLayout;
  private CircleButton gamepadButton;
  private CircleButton disabledGamepadButton;
  private CircleButton connectButton;
  private CircleButton settingsButton;
  private CircleButton customizeButton;

  private PiracyChecker piracyChecker;
  private static String licenseKey = "YOUR_BASE64_LICENSE_KEY";

  private void hideSearching()
  {
    // loadingPanel is shared with the connecting state, so this also hides the
    // spinner shown by showConnecting.
    this.searchingHeading.setVisibility(View.GONE);
    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
  }

  private void showConnecting()
  {
    this.connectingHeading.setVisibility(View.VISIBLE);
    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
  }

  /**
   * Hides the same loadingPanel that showSearching and showConnecting show.
   */
  private void hideConnecting()
  {
    this.connectingHeading.setVisibility(View.GONE);
    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
  }

  /**
   * Back leaves this screen only when idle (STATE_NONE) or connected. During any other state a
   * snackbar asks the user to wait instead.
   */
  private void handleBackPress()
  {
    if ((this.connection.getConnectionState() == ConnectionState.STATE_NONE) || (this.connection.getConnectionState() == ConnectionState.STATE_CONNECTED))
    {
      super.onBackPressed();
    }
    else
    {
      showWaitHint();
    }
  }

  /**
   * Uses the same check as handleBackPress: help opens only in STATE_NONE or STATE_CONNECTED, and
   * otherwise the wait hint appears.
   */
  private void openHelp()
  {
    if ((this.connection.getConnectionState() == ConnectionState.STATE_NONE) || (this.connection.getConnectionState() == ConnectionState.STATE_CONNECTED))
    {
      Intent intent = new Intent(this, HelpActivity.class);
      startActivity(intent);
    }
    else
    {
      showWaitHint();
    }
  }

  private void showWaitHint() {
    // STATE_DISCOVERING gets the searching hint. Any other state that reaches here gets the
    // connecting hint.
    if (this.connection.getConnectionState() == ConnectionState.STATE_DISCOVERING)
      ViewUtil.showSnackbar(this, getString(R.string.waitWhileSearching), ContextCompat.getColor(this, R.color.colorHint));
    else
      ViewUtil.showSnackbar(this, getString(R.string.waitWhileConnecting), ContextCompat.getColor(this, R.color.colorHint));
  }

  private boolean isAutoConnectEnabled()
  {
    // All three must hold: this is not the first launch, no server-update notice is pending, and
    // the auto-connect preference is on.
    return !this.preferences.applicationInfoModel.getWasOpenedForTheFirstTime() && !this.preferences.applicationInfoModel.getShowServerUpdateNotification() && this.preferences.connectModel.getAutoConnect();
  }

  private void checkLicense() {
    try {
      // The checker is built from the object that preferences.saveAppStatus returns, and is kept
      // in the field so onDestroy can call it. Any exception is swallowed, so the activity starts
      // either way. If the building chain throws, the field stays null, and onDestroy checks for
      // that.
      this.piracyChecker = this.preferences.saveAppStatus(new PiracyChecker(this)).a(licenseKey).a(Display.ACTIVITY).a();
      this.piracyChecker.c();
    }
    catch (Exception exc)
    {
      // license check failures are ignored
    }
  }

  /**
   * Each branch calls getInstance with this activity's MessageHandler and the application context,
   * so the result always follows the type currently stored in preferences.
   */
  private Connection createConnection()
  {
    Connection connection = null;

    ConnectionType connectionType = this.preferences.connectModel.geConnectionType();

    // A null type throws NullPointerException here. Any type not listed falls back to WiFi.
    switch (connectionType) {
    case BLUETOOTH:
      connection = BluetoothConnection.getInstance(this.messageHandler, getApplicationContext());
      break;
    case WiFi:
      connection = WifiConnection.getInstance(this.messageHandler, getApplicationContext());
      break;
    default:
      connection = WifiConnection.getInstance(this.messageHandler, getApplicationContext());
    }

    return connection;
  }

  /**
   * Called when settings return, before onActivityResult replaces the connection. So
   * this.connection is still the old one, and the saved ports are still the old baseline. When the
   * condition holds, the link is closed, the disabled gamepad button is shown and a dialog that
   * cannot be cancelled asks the user to reconnect.
   */
  private void onSettingsChanged()
  {
    // && binds tighter than ||, so this reads CONNECTED && (typeChanged || (portsChanged &&
    // isWifi)). Short-circuiting means arePortsChanged runs only when connected and the type is
    // unchanged; onActivityResult refreshes the stored ports after this in every case.
    if ((this.connection.getConnectionState() == ConnectionState.STATE_CONNECTED) && (isConnectionTypeChanged() || (arePortsChanged()) && (isWifiConnection())))
    {
      this.connection.disconnect();

      showDisabledGamepadButton();

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.connectionClosed));
      builder.setMessage(getResources().getString(R.string.portChangeReconnect))
              .setCancelable(false)
              .setPositiveButton("OK", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          dialog.cancel();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  private boolean isConnectionTypeChanged()
  {
    // Compares the type that ViewUtil reports for the live connection with the stored preference.
    // For example, if ViewUtil reports BLUETOOTH and the preference is WiFi, the result is true.
    ConnectionType currentType = ViewUtil.getConnectionType(this.connection);
    ConnectionType modifiedType = this.preferences.connectModel.geConnectionType();

    return currentType != modifiedType;
  }

  /**
   * Has a side effect: when a port differs, it calls savePorts, so a second call with the same
   * preferences returns false. For example, with saved ports 5000/5001 and preferences 5000/6001,
   * it returns true and records 5000/6001.
   */
  private boolean arePortsChanged()
  {
    boolean changed = true;
    int currentConnectionPort = this.preferences.connectModel.getConnectionPort();
    int currentBroadcastPort = this.preferences.connectModel.getBroadcastPort();

    if ((currentConnectionPort != this.connectionPort) || (currentBroadcastPort != this.broadcastPort)) {
      savePorts();
    }
    else {
      changed = false;
    }

    return changed;
  }

  private boolean isWifiConnection()
  {
    return this.preferences.connectModel.geConnectionType() == ConnectionType.WiFi;
  }

  private void updateConnectionIcons() {
    ConnectionType connectionType = this.preferences.connectModel.geConnectionType();

    // WiFi gets the wifi icon pair, and every other type gets the Bluetooth pair.
    int connectionIcon = connectionType == ConnectionType.WiFi ? R.drawable.ic_wifi_standard: R.drawable.ic_bluetooth_standard;
    int connectionIconClicked = connectionType == ConnectionType.WiFi ? R.drawable.ic_wifi_pressed: R.drawable.ic_bluetooth_pressed;

    this.connectButton.setInnerButtonResources(connectionIcon, connectionIconClicked);
  }

  /**
   * The two gamepad buttons take turns on screen. View.INVISIBLE keeps the layout space.
   */
  private void showGamepadButton()
  {
    this.disabledGamepadButton.setVisibility(View.INVISIBLE);
    this.gamepadButton.setVisibility(View.VISIBLE);
  }

  private void showDisabledGamepadButton()
  {
    this.gamepadButton.setVisibility(View.INVISIBLE);
    this.disabledGamepadButton.setVisibility(View.VISIBLE);
  }

  /**
   * Records the ports in the preferences as the baseline for arePortsChanged. onCreate calls it,
   * and so does every return from settings.
   */
  private void savePorts()
  {
    this.connectionPort = this.preferences.connectModel.getConnectionPort();
    this.broadcastPort = this.preferences.connectModel.getBroadcastPort();
  }

  private void autoConnect()
  {
    if (isAutoConnectEnabled())
      searchServer();
  }

  /**
   * The first-launch flag is cleared before the guide starts, so the guide appears only once even
   * if this method runs again.
   */
  private void showIntroductionIfNew()
  {
    if (this.preferences.applicationInfoModel.getWasOpenedForTheFirstTime())
    {
      this.preferences.disableOpenedForTheFirstTime();

      Intent intent = new Intent(this, IntroductionGuideActivity.class);
      startActivity(intent);
    }
  }

  private void showServerUpdateDialog()
  {
    // The flag is cleared first, so the notice appears only once. While the flag was still set,
    // isAutoConnectEnabled returned false, so the OK button calls autoConnect again; by then the
    // flag is off and the search can start.
    if (this.preferences.applicationInfoModel.getShowServerUpdateNotification())
    {
      this.preferences.disableShowServerUpdateNotification();

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.newServerVersionAvailable));
      builder.setMessage(getResources().getString(R.string.newServerInfo))
              .setCancelable(false)
              .setPositiveButton("OK", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          HomeActivity.this.autoConnect();

          dialog.cancel();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  private void searchServer()
  {
    // For Bluetooth, the search needs ACCESS_COARSE_LOCATION. If Android says a rationale should
    // be shown, a dialog explains before asking. If the permission is simply not granted, it is
    // requested at once. Only when it is granted does the search start. The inner if/else chain
    // belongs wholly to the Bluetooth branch, and the final else, which searches at once, belongs
    // to the outer type check. No method of this class starts the search after a permission
    // request, so the search starts on a later call.
    if (this.preferences.connectModel.geConnectionType() == ConnectionType.BLUETOOTH)
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.newBluetoothPermissionHeading));
        builder.setMessage(getString(R.string.newBluetoothPermission))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();

            ViewUtil.requestLocationPermission(HomeActivity.this);
          }
        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
      else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
      {
        ViewUtil.requestLocationPermission(this);
      }
      else
      {
        startSearching();
      }
    else
      startSearching();
  }

  private void startSearching()
  {
    // Shows the spinner before discovery starts. MessageHandler hides it on SERVER_FOUND,
    // SERVER_NOT_FOUND, SEARCHING_ERROR or a message that the adapter is disabled.
    showSearching();
    this.connection.discoverServers();
  }

  private void showSearching()
  {
    this.searchingHeading.setVisibility(View.VISIBLE);
    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // requestCode must be a valid ordinal, or the array access throws
    // ArrayIndexOutOfBoundsException. The switch has no default, so CUSTOMIZE_JOYSTICK and any
    // other constant without a case do nothing.
    switch (this.activityResults[requestCode])
    {
    case CONNECT_TO_SERVER:
      // The gamepad buttons follow the real connection state whatever the result code is. The
      // toast appears only when ConnectionActivity returns RESULT_OK together with the server
      // address.
      if (this.connection.getConnectionState() == ConnectionState.STATE_CONNECTED)
      {
        showGamepadButton();

        if (resultCode == RESULT_OK)
        {
          String serverAddress = data.getStringExtra(IntentMsg.SERVER_ADDRESS.toString());
          Toast.makeText(this, getString(R.string.connectedWith) + " " + serverAddress, Toast.LENGTH_LONG).show();
        }
      }
      else {
        showDisabledGamepadButton();
      }

      // Points connection events back at this activity's MessageHandler now that the child screen
      // has returned.
      this.connection.setHandler(this.messageHandler);
      break;
    case SETTINGS_RESULT:
      // The order matters here. onSettingsChanged needs the old connection and the old ports. Only
      // then is the connection rebuilt for the new type, and savePorts records the new baseline.
      onSettingsChanged();
      updateConnectionIcons();
      this.connection = createConnection();
      savePorts();
      break;
    case CHOOSE_SERVER:
      if (resultCode == RESULT_OK)
      {
        // The chosen server arrives as a Parcelable extra. The spinner stays up until
        // SUCCESSFUL_CONNECTED or FAILED_TO_CONNECT hides it.
        RemoteDevice newServer = data.getParcelableExtra(IntentMsg.NEW_SERVER_OBJECT.toString());
        showConnecting();
        this.connection.connect(newServer);
      }
      break;
    case GAMEPAD_RESULT:
      // RESULT_OK from the gamepad screen is handled as a lost connection: the disabled gamepad
      // button is shown and a toast appears.
      if (resultCode == RESULT_OK)
      {
        showDisabledGamepadButton();
        Toast.makeText(this, getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
      }

      this.connection.setHandler(this.messageHandler);
    }
  }

  public void onBackPressed()
  {
    handleBackPress();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_home);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Reset because the flag is static and may still be true from an earlier instance's onDestroy.
    isDestroyed = false;

    this.activityResults = ActivityResult.values();

    this.rootLayout = findViewById(R.id.rootView);

    this.gamepadButton = findViewById(R.id.gamepadButton);
    this.gamepadButton.setOnClickListener(this.gamepadClickListener);

    this.disabledGamepadButton = findViewById(R.id.gamepadButtonDisabled);
    this.disabledGamepadButton.setOnClickListener(this.disabledGamepadClickListener);

    this.connectButton = findViewById(R.id.connectButton);
    this.connectButton.setOnClickListener(this.connectClickListener);

    this.settingsButton = findViewById(R.id.settingsButton);
    this.settingsButton.setOnClickListener(this.settingsClickListener);

    this.customizeButton = findViewById(R.id.customizeButton);
    this.customizeButton.setOnClickListener(this.customizeClickListener);

    this.searchingHeading = findViewById(R.id.searchingHeading);
    this.connectingHeading = findViewById(R.id.connectingHeading);

    // Must come before createConnection, savePorts and updateConnectionIcons, because all three
    // read preferences.
    this.preferences = PreferenceManager.getInstance(getApplicationContext());
    this.connection = createConnection();
    savePorts();

    updateConnectionIcons();

    // The automatic search and the first-run dialogs are put off until the first layout pass,
    // through layoutListener.
    this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);

    checkLicense();
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_home, menu);
    return true;
  }

  protected void onDestroy()
  {
    // Set first, so any message the connection posts during teardown is ignored by MessageHandler.
    isDestroyed = true;

    if (this.piracyChecker != null) {
      this.piracyChecker.b();
    }
    // After this, connection and preferences are null, and MessageHandler relies on isDestroyed to
    // avoid touching them.
    this.connection.release();
    this.connection = null;
    this.preferences = null;

    super.onDestroy();
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    if (id == R.id.action_help)
    {
      openHelp();
    }

    // Always falls through to super, so items not handled here still get the default behaviour.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Static handler with only a weak reference to the activity, so queued messages do not keep it
   * alive. Each message is matched by comparing msg.what with HandlerMsg ordinals, and codes that
   * match none are ignored.
   */
  private static class MessageHandler extends Handler
  {
    private final WeakReference<HomeActivity> activityRef;

    public MessageHandler(HomeActivity activity)
    {
      this.activityRef = new WeakReference(activity);
    }

    public void handleMessage(Message msg)
    {
      HomeActivity activity = this.activityRef.get();

      // Drops the message once the activity has been collected or destroyed.
      if ((activity == null) || (HomeActivity.isDestroyed)) {
        return;
      }

      if (msg.what == HandlerMsg.SERVER_FOUND.ordinal())
      {
        activity.hideSearching();

        // For SERVER_FOUND, msg.obj must be an ArrayList of RemoteDevice. A single server is
        // connected at once. Several servers open ServerInfoActivity so the user can choose, and
        // the choice returns as CHOOSE_SERVER. An empty list only hides the search UI.
        ArrayList<RemoteDevice> servers = (ArrayList)msg.obj;

        if (servers.size() == 1) {
          activity.showConnecting();
          activity.connection.connect(servers.get(0));
        }
        else if (servers.size() > 1) {
          Intent intent = new Intent(activity, ServerInfoActivity.class);
          intent.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), servers);
          intent.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), false);
          intent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), activity.preferences.connectModel.geConnectionType().toString());
          activity.startActivityForResult(intent, ActivityResult.CHOOSE_SERVER.ordinal());
        }
      }
      else if (msg.what == HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal())
      {
        // Both headings and the shared spinner are hidden, because either discovery or connecting
        // may have been running.
        activity.hideConnecting();
        activity.hideSearching();
        Toast.makeText(activity, activity.getString(R.string.bluetoothNotEnabled), Toast.LENGTH_SHORT).show();
      }
      else if (msg.what == HandlerMsg.WIFI_NOT_ACTIVATED.ordinal())
      {
        activity.hideConnecting();
        activity.hideSearching();
        Toast.makeText(activity, activity.getString(R.string.noInternetAccess), Toast.LENGTH_SHORT).show();
      }
      else if (msg.what == HandlerMsg.CONNECTION_LOST.ordinal())
      {
        Toast.makeText(activity, activity.getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();

        activity.showDisabledGamepadButton();
      }
      else if (msg.what == HandlerMsg.SERVER_NOT_FOUND.ordinal())
      {
        // In the dialog that follows, the retry button calls searchServer again, so the Bluetooth
        // permission checks run again. The help button opens HelpActivity.
        activity.hideSearching();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.serverNotFoundHeading));
        builder.setMessage(activity.getString(R.string.serverNotFound))
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.searchServer), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
            activity.searchServer();
          }
        })
                .setNegativeButton(activity.getString(R.string.help), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            Intent intent = new Intent(activity, HelpActivity.class);
            activity.startActivity(intent);

            dialog.cancel();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
      else if (msg.what == HandlerMsg.FAILED_TO_CONNECT.ordinal())
      {
        activity.hideConnecting();

        Toast.makeText(activity, activity.getString(R.string.couldNotConnect), Toast.LENGTH_SHORT).show();
      }
      else if (msg.what == HandlerMsg.SUCCESSFUL_CONNECTED.ordinal())
      {
        // Leaves the connecting state and enables the gamepad button.
        activity.hideConnecting();
        activity.showGamepadButton();

        // For this message, msg.obj must be the server address.
        String serverAddress = (String)msg.obj;
        Toast.makeText(activity, activity.getString(R.string.connectedWith) + " " + serverAddress, Toast.LENGTH_LONG).show();
      }
      else if (msg.what == HandlerMsg.SEARCHING_ERROR.ordinal())
      {
        // Only the search UI is cleared here; the connecting heading is left as it is.
        activity.hideSearching();
        Toast.makeText(activity, activity.getString(R.string.unexpectedErrorOccurred), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * autoConnect runs before showIntroductionIfNew and showServerUpdateDialog clear their flags. So
   * on a first launch, or while an update notice is pending, no search starts here.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
  {
    public void onGlobalLayout()
    {
      // runs only once, after the first layout pass
      HomeActivity.this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      HomeActivity.this.autoConnect();
      HomeActivity.this.showIntroductionIfNew();
      HomeActivity.this.showServerUpdateDialog();
    }
  };

  /**
   * Passes the stored connection type as a string. ConnectionActivity's result returns as
   * CONNECT_TO_SERVER.
   */
  private View.OnClickListener connectClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      String connectionType = HomeActivity.this.preferences.connectModel.geConnectionType().toString();
      Intent intent = new Intent(v.getContext(), ConnectionActivity.class);
      intent.putExtra(IntentMsg.CONNECTION_TYPE.toString(), connectionType);
      HomeActivity.this.startActivityForResult(intent, ActivityResult.CONNECT_TO_SERVER.ordinal());
    }
  };

  /**
   * The result returns as SETTINGS_RESULT, which may close the link and always rebuilds the
   * connection.
   */
  private View.OnClickListener settingsClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent(v.getContext(), SettingsActivity.class);
      HomeActivity.this.startActivityForResult(intent, ActivityResult.SETTINGS_RESULT.ordinal());
    }
  };

  /**
   * onActivityResult has no case for CUSTOMIZE_JOYSTICK, so returning from this screen changes
   * nothing here.
   */
  private View.OnClickListener customizeClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent(v.getContext(), CustomizeActivity.class);
      HomeActivity.this.startActivityForResult(intent, ActivityResult.CUSTOMIZE_JOYSTICK.ordinal());
    }
  };

  /**
   * The result returns as GAMEPAD_RESULT, where RESULT_OK means the connection was lost.
   */
  private View.OnClickListener gamepadClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      Intent intent = new Intent(v.getContext(), GamepadActivity.class);
      HomeActivity.this.startActivityForResult(intent, ActivityResult.GAMEPAD_RESULT.ordinal());
    }
  };

  /**
   * Offers a search only in STATE_NONE. In any other state a tap does nothing.
   */
  private View.OnClickListener disabledGamepadClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      if (HomeActivity.this.connection.getConnectionState() == ConnectionState.STATE_NONE)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(HomeActivity.this.getString(R.string.currentlyNotConnectedHeading));
        builder.setMessage(HomeActivity.this.getString(R.string.currentlyNotConnected))
                .setCancelable(true)
                .setPositiveButton(HomeActivity.this.getString(R.string.searchServer), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
            HomeActivity.this.searchServer();
          }
        })
                .setNegativeButton(HomeActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
    }
  };
}
