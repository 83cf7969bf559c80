/*
 * Shows the stored TFTP server in a text field and stores the trimmed text back whenever the
 * screen pauses, using the same preferences file and key that the tests write.
 */
package com.mivodor.dx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

/**
 * Edits the TFTP server that AudioPlayService fetches Play files from.
 */
public class SettingsActivity extends AppCompatActivity {

    private EditText tftpServerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        tftpServerView = (EditText) findViewById(R.id.tftpserver);
        tftpServerView.setText(getSharedPreferences("com.mivodor.dx.PREFS", MODE_PRIVATE).getString("tftpserver", "127.0.0.1"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps an edit whether the screen is left by back or by finish.
        // apply writes in the background.
        getSharedPreferences("com.mivodor.dx.PREFS", MODE_PRIVATE).edit()
                .putString("tftpserver", tftpServerView.getText().toString().trim())
                .apply();
    }
}
