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

    private String imageUrl;
    private Map<String, String> news;

    public NewsFragment(String adUrl) {
        this.imageUrl = adUrl;
    }

    public NewsFragment(Map<String, String> news) {
        this.news = news;
        this.imageUrl = news.get("imageUrl");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Glide.with(this).load(imageUrl).into(mIvNews);
        mTvTitle.setText(news != null ? news.get("title") : "");
    }

    @Event(R.id.news_fragment_iv)
    private void openNews(View v) {
        if (news != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.get("link"))));
            showForwardAnim();
        }
    }
}
