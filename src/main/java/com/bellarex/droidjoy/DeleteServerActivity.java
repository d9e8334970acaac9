/*
 * Asks the user to confirm deleting one server, named in the starting intent. On yes, it returns
 * the server's id and list index to the caller. onCreate reads the extras and wires up both
 * buttons. The no button finishes without setting a result, so the caller receives RESULT_CANCELED
 * and deletes nothing.
 */
package com.bellarex.droidjoy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellarex.droidjoy.enumeration.IntentMsg;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity for deleting a server in the connection view.
 *
 */
public class DeleteServerActivity extends Activity {
    private TextView headingText;
    private Button noButton;
    private Button yesButton;


    private String serverName;

    /**
     * Both stay -1 when the matching extra is absent or not an int.
     */
    private int serverId;
    private int serverListIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_server);
        // Touches outside the dialog-style window do not close it, so only the two buttons end it.
        setFinishOnTouchOutside(false);
        headingText = findViewById(R.id.textViewHeading);
        noButton = findViewById(R.id.btnNo);
        yesButton = findViewById(R.id.btnYes);

        Intent startIntent = this.getIntent();
        serverName = startIntent.getStringExtra(IntentMsg.SERVER_NAME.toString());
        // -1 marks a missing extra, and the caller treats index -1 as a failed delete.
        serverId = startIntent.getIntExtra(IntentMsg.SERVER_ID.toString(), -1);
        serverListIndex = startIntent.getIntExtra(IntentMsg.SERVER_LIST_INDEX.toString(), -1);

        Resources res = getResources();
        // The heading is the deleteServer string with the server name appended directly.
        headingText.setText(res.getString(R.string.deleteServer).concat(serverName));
        noButton.setOnClickListener(cancelClickListener);
        yesButton.setOnClickListener(confirmClickListener);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //return the server id and the list index of the server to delete
            Integer[] data = new Integer[]{serverId, serverListIndex};
            Intent setDeleteServerInfo = new Intent();
            // The order matters: the caller reads index 0 as the id and index 1 as the list index.
            setDeleteServerInfo.putIntegerArrayListExtra(IntentMsg.DELETE_SERVER_INFO.toString(), new ArrayList<Integer>(Arrays.asList(data)));
            setResult(RESULT_OK, setDeleteServerInfo);
            finish();
        }
    };
}
