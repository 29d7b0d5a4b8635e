/*
 * One carousel page, built either from an ad image address or from a news map. Everything goes
 * into the arguments Bundle so the system can rebuild the page. onViewCreated shows the image and
 * the title from those arguments. A tap on the image opens the "link" argument in a viewing
 * activity when one is present.
 */
package com.galravio.personal.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galravio.cloud_comm.R;
import com.galravio.main.BaseFragment;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * A carousel page: the ad's image, or a news item's image and title, whose link opens when
 * tapped.
 */
@ContentView(R.layout.fragment_news)
public class NewsFragment extends BaseFragment {
    @ViewInject(R.id.news_fragment_iv)
    ImageView mIvNews;
    @ViewInject(R.id.news_fragment_title_tv)
    TextView mTvTitle;

    /** For the system, which makes the page again from its arguments. */
    public NewsFragment() {
    }

    /**
     * Only "imageUrl" is set, so the title shows empty and a tap opens nothing.
     */
    public NewsFragment(String adUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("imageUrl", adUrl);
        setArguments(arguments);
    }

    /**
     * Every entry becomes a string argument; only the keys "imageUrl", "title" and "link" are read
     * later.
     */
    public NewsFragment(Map<String, String> news) {
        Bundle arguments = new Bundle();
        for (Map.Entry<String, String> entry : news.entrySet()) {
            arguments.putString(entry.getKey(), entry.getValue());
        }
        setArguments(arguments);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Glide.with(this) ties the load to the fragment's lifecycle, so it stops when the page
        // goes.
        Glide.with(this).load(getArguments().getString("imageUrl")).into(mIvNews);
        mTvTitle.setText(getArguments().getString("title", ""));
    }

    /**
     * Bound by xUtils reflection during injection, which is why a private method works.
     */
    @Event(R.id.news_fragment_iv)
    private void openNews(View v) {
        String link = getArguments().getString("link");
        // Ad pages carry no link, so taps on them are ignored.
        if (link != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            showForwardAnim();
        }
    }
}
