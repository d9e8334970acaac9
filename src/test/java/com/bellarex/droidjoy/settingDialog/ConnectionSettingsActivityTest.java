/*
 * Drives ConnectionSettingsActivity through its views and checks the SharedPreferences it writes,
 * read through TestSupport.stored(). setUp resets the singletons before building the activity. The
 * port fields update their hints as soon as their text changes. save clicks the Save button and
 * idles the main looper, and ports that differ from the stored ones must be confirmed in an
 * AlertDialog before they are stored.
 */
package com.bellarex.droidjoy.settingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsActivityTest {

    private ConnectionSettingsActivity activity;
    private SharedPreferences stored;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        stored = TestSupport.stored();
        activity = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();
    }

    private void setPorts(String connect, String broadcast) {
        ((EditText) activity.findViewById(R.id.editTextConnectionPort)).setText(connect);
        ((EditText) activity.findViewById(R.id.editTextBroadcastPort)).setText(broadcast);
    }

    private void save() {
        activity.findViewById(R.id.btnSave).performClick();
        // Idling runs what the click posted, such as the confirmation dialog, before the test
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null for a hidden hint, so a test asserts "no hint" with null.
     */
    private String hint(int id) {
        TextView hint = activity.findViewById(id);
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
    }

    @Test
    public void autoConnectAndBluetoothAreStored() {
        ((CheckBox) activity.findViewById(R.id.cbConnectAutomatically)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbUseBluetooth)).setChecked(true);
        // Checking Bluetooth hides the WiFi port settings immediately, before any save.
        assertEquals(View.GONE, activity.findViewById(R.id.wifiSettingsContainer).getVisibility());

        save();
        assertTrue(stored.getBoolean("CONNECTION_AUTO_CONNECT", false));
        // The connection type is stored as the enum's name string.
        assertEquals("BLUETOOTH", stored.getString("CONNECTION_TYPE", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidPortsShowTheirHintAndSaveNothing() {
        setPorts("abc", "4269");
        // A non-numeric connection port shows hintNumbers beneath it.
        assertEquals(activity.getString(R.string.hintNumbers), hint(R.id.ConnectionPortHint));
        setPorts("5000", "5000");
        // Equal ports flag both fields with the same hint.
        assertEquals(activity.getString(R.string.hintPortBroadcastSame), hint(R.id.ConnectionPortHint));
        assertEquals(activity.getString(R.string.hintPortBroadcastSame), hint(R.id.BroadcastPortHint));
        // 1023 and 49152 both fail the range check, while 1024 and 49151 pass below, so the
        // accepted range is 1024 to 49151 inclusive.
        setPorts("1023", "49152");
        assertEquals(activity.getString(R.string.hintPort), hint(R.id.ConnectionPortHint));
        assertEquals(activity.getString(R.string.hintPort), hint(R.id.BroadcastPortHint));

        save();
        // While a hint is showing, save neither finishes the activity nor stores a port.
        assertFalse(activity.isFinishing());
        assertFalse(stored.contains("CONNECTION_CONNECT_PORT"));
        setPorts("1024", "49151");
        assertEquals(null, hint(R.id.ConnectionPortHint));
        assertEquals(null, hint(R.id.BroadcastPortHint));
    }

    @Test
    public void changedPortsAskFirst() {
        setPorts("5000", "5001");
        // Ports that differ from the stored values open a confirmation dialog instead of saving.
        save();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button discards the edit: the field goes back to 4268, the default
        // connection port, and nothing is stored.
        assertEquals("4268", ((EditText) activity.findViewById(R.id.editTextConnectionPort)).getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(stored.contains("CONNECTION_CONNECT_PORT"));

        setPorts("5000", "5001");
        save();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stores both ports as ints, sets the boolean extra "result" to true on the
        // result intent, and finishes the activity.
        assertEquals(5000, stored.getInt("CONNECTION_CONNECT_PORT", 0));
        assertEquals(5001, stored.getInt("CONNECTION_BROADCAST_PORT", 0));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
        assertTrue(activity.isFinishing());
    }
}
