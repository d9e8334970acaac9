/*
 * Shows an about screen with two rows, open source licences and the full EULA, and opens a dialog
 * for the tapped row. onCreate sets up the toolbar, attaches the adapter and click listener, then
 * adds the rows. The listener compares the tapped row's text with the open source string. A match
 * shows a cached WebView dialog of bundled licence HTML; otherwise a new alert shows the EULA read
 * from a raw resource. The toolbar's up button goes back.
 */
package com.bellarex.droidjoy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellarex.droidjoy.gui.PrivacyInfoAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity {

    /**
     * Reads privacyAdapter only when a row is tapped, so it works even though that field is
     * assigned later in onCreate, before this listener is attached.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String licence = privacyAdapter.getItem(position);

            // Any row other than the open source one, which here can only be the EULA row, opens
            // the EULA alert.
            if (getString(R.string.openSource).equals(licence)) {
                showOpenSourceLicences();
            } else {
                String eulaText = loadEulaText();
                Builder builder = new Builder(AboutActivity.this, R.style.AlertDialogCustom);

                builder.setTitle(getString(R.string.eula));
                builder.setMessage(eulaText)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };
    private PrivacyInfoAdapter privacyAdapter;

    /**
     * Returns the raw EULA file as text, or the EULA title string if the read throws, 10000 or
     * more bytes are reported available, or the stream is already at its end. For example, 12000
     * available bytes yield the title.
     */
    private String loadEulaText() {
        String result = getString(R.string.eula);

        try (InputStream eulaFile = getResources().openRawResource(R.raw.eula)) {

            int fileSize = eulaFile.available();

            if (fileSize < 10000) {
                byte[] buffer = new byte[fileSize];
                int bufferBytesRead = eulaFile.read(buffer);

                if (bufferBytesRead != -1) {
                    result = new String(buffer);
                }
            }
        } catch (IOException e) {
            /* Eula text fallback in case android resource read does not work. */
        }
        return result;
    }

    /**
     * Built on first use and then reused, so the licence page is loaded into the WebView only once
     * per activity instance.
     */
    private AlertDialog licencesDialog;

    private void showOpenSourceLicences() {
        if (licencesDialog != null) {
            licencesDialog.show();
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent because the dialog, not a layout, hosts the view.
            WebView licencesView = (WebView) inflater.inflate(R.layout.licences_dialog, null);
            licencesView.loadUrl("file:///android_asset/open_source_licences.html");
            licencesDialog = new Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(getString(R.string.openSource))
                    .setView(licencesView)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ListView privacyListView = findViewById(R.id.privacyListView);
        privacyAdapter = new PrivacyInfoAdapter(this, R.layout.privacy_info_row, new ArrayList<String>());
        privacyListView.setAdapter(privacyAdapter);
        privacyListView.setOnItemClickListener(itemClickListener);

        // Rows are added after the adapter is attached; their text is what the click listener
        // compares against.
        privacyAdapter.add(getString(R.string.openSource));
        privacyAdapter.add(getString(R.string.eulaFull));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back, and the call still falls through to the superclass
            // result.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
