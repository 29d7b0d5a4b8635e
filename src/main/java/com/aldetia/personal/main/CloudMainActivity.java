/*
 * Keeps a static handle to the live main cloud screen so other code can reach it without a
 * reference.
 */
package com.aldetia.personal.main;

import android.os.Bundle;

import com.galravio.main.TitleActivity;

/**
 * The cloud account's main screen; closed when the password changes.
 */
public class CloudMainActivity extends TitleActivity {
    public static CloudMainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance created first keeps its
        // handle.
        if (instance == this) {
            instance = null;
        }
    }
}
