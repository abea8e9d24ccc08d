/*
 * Decides at start whether to ask for WRITE_EXTERNAL_STORAGE or go straight on. If the permission
 * is already granted it calls openHome directly. Otherwise the system dialog's answer arrives in
 * onRequestPermissionsResult, which either opens home or shows a toast and closes.
 */
package com.VelvaTra.advanced.Main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * The app's start: asks for the storage permission, then opens FileHome with entry "first", which
 * scans the storage.
 */
public class Launcher extends AppCompatActivity {
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            openHome();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request gives an empty grantResults, which is treated as a denial. Only
        // the first result is checked, because only one permission was asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openHome();
        } else {
            Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void openHome() {
        Intent in = new Intent(this, FileHome.class);
        in.putExtra("entry", "first");
        startActivity(in);
        // Finishing here takes the launcher off the back stack, so pressing back from FileHome
        // does not return to it.
        finish();
    }
}
