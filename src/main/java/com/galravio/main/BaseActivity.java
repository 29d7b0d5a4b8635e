package com.galravio.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravio.cloud_comm.R;

import org.xutils.x;

/**
 * Every screen: its layout and views come from its xUtils annotations.
 */
public class BaseActivity extends FragmentActivity {
    /** One progress dialog at a time, so that a callback can close it without its screen. */
    private static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view and fills the annotated views, so subclasses can use them right
        // after super.onCreate.
        x.view().inject(this);
    }

    /**
     * Puts the title bar on top of the layout (whose root is a vertical LinearLayout): a back
     * text that closes the screen, the title, and a right text with its listener.
     */
    public void init(boolean back, String title, String right, View.OnClickListener rightListener) {
        // The content frame's first child is the layout's root. It must be a ViewGroup, or the
        // cast fails.
        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View bar = getLayoutInflater().inflate(R.layout.layout_title_bar, root, false);
        // Index 0 puts the bar above the layout's own views.
        root.addView(bar, 0);
        TextView tvBack = (TextView) bar.findViewById(R.id.title_bar_back);
        // INVISIBLE rather than GONE, so the back text keeps its space either way.
        tvBack.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition must be set right after finish() to apply to this close.
                finish();
                showBackwardAnim();
            }
        });
        ((TextView) bar.findViewById(R.id.title_bar_title)).setText(title);
        TextView tvRight = (TextView) bar.findViewById(R.id.title_bar_right);
        // With no right text no listener is set, so a null listener is fine then.
        if (!TextUtils.isEmpty(right)) {
            tvRight.setText(right);
            tvRight.setOnClickListener(rightListener);
        }
    }

    public void showProgressBar() {
        // Closes any dialog left open, even another screen's, since the field is shared.
        disMissProgressBar();
        // The dialog belongs to this screen, which must still be showing.
        progressDialog = ProgressDialog.show(this, null, "加载中...");
    }

    public static void disMissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when already hidden, so a stale dialog is never kept.
        progressDialog = null;
    }

    public void showForwardAnim() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void showBackwardAnim() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
