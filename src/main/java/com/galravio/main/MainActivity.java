/*
 * The launcher screen, whose content area holds the home page fragment. A static handle to the
 * live instance lets other code reach it.
 */
package com.galravio.main;

import android.os.Bundle;

import com.galravio.cloud_comm.R;
import com.galravio.personal.main.fragment.HomePageFragment;

import org.xutils.view.annotation.ContentView;

/**
 * The launcher screen: the home page.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores HomePageFragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new HomePageFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer instance has replaced the handle.
        if (instance == this) {
            instance = null;
        }
    }
}
