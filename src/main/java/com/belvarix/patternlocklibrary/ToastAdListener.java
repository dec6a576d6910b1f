/*
 * Ad callback that shows or hides an AdView depending on whether an ad loaded.
 */
package com.belvarix.patternlocklibrary;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class ToastAdListener extends AdListener {

    private Context mContext;
    private AdView mAdview;

    public ToastAdListener(Context _mContext, AdView mAdview) {
        this.mContext = _mContext;
        this.mAdview = mAdview;
    }

    @Override
    public void onAdLoaded() {
        mAdview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE rather than INVISIBLE, so a failed ad takes up no layout space.
        mAdview.setVisibility(View.GONE);
    }

    /**
     * The open, leave-application and close events leave the view as it is.
     */
    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }
}
