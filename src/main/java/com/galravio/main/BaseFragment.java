/*
 * Base of every fragment. xUtils builds the view from the fragment's annotations, and animations
 * are forwarded to the hosting BaseActivity.
 */
package com.galravio.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Every fragment: its layout and views come from its xUtils annotations.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the @ContentView layout, binds @ViewInject fields and @Event methods, and
        // returns the root view.
        return x.view().inject(this, inflater, container);
    }

    /**
     * The cast requires the fragment to live in a BaseActivity.
     */
    public void showForwardAnim() {
        ((BaseActivity) getActivity()).showForwardAnim();
    }
}
