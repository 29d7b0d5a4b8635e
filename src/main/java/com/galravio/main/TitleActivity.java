package com.galravio.main;

import android.os.Bundle;

import com.galravio.cloud_comm.R;

import org.xutils.view.annotation.ContentView;

/**
 * A screen whose own content is not part of this app yet: its title bar alone, titled by the
 * extra "type" or "title", else by its label.
 */
@ContentView(R.layout.activity_title)
public class TitleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "type" wins over "title". With neither, the screen's label is used.
        String title = getIntent().getStringExtra("type");
        if (title == null) {
            title = getIntent().getStringExtra("title");
        }
        // An empty right text leaves the right view without a listener.
        super.init(true, title != null ? title : getTitle().toString(), "", null);
    }
}
