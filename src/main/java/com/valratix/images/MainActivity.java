/*
 * Main screen that hosts the tab bar view, an adaptive banner ad and one interstitial ad, and
 * routes list-refresh broadcasts to the bar view. onCreate inflates the layout, posts the banner
 * load so the container has been measured, registers a receiver for three actions, and starts
 * loading the interstitial. Callers hand showInterstitialAd a callback, which is stored in
 * closeCallback and confirmed either at once or when the shown ad is dismissed. The back key asks
 * for a rating until the rate preference is set, and the menu opens the store listing or a share
 * chooser.
 */
package com.valratix.images;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valratix.images.config.StoreLinks;
import com.valratix.images.controller.BaseActivity;
import com.valratix.images.module.CSBarView;
import com.valratix.images.module.ContentTab05View.ShareCallback;
import com.valratix.images.service.RefreshBroadCastRevice;
import com.valratix.images.util.CommonUtil;
import com.valratix.images.util.PreferenceHelper;
import com.valratix.images.widget.StickerInfo;

public class MainActivity extends BaseActivity {
    public static StickerInfo stickerItem;

    /**
     * Created by loadBannerAd and null until the posted banner load runs, so the calls on it in
     * onPause, onResume and onDestroy can throw; those throws are caught.
     */
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Target of every refresh broadcast handled in onCreate.
     */
    public CSBarView barView;

    private RefreshBroadCastRevice.RefreshListener refreshListener;
    private RefreshBroadCastRevice refreshReceiver;

    /**
     * Set when a load succeeds, and cleared when loading fails, showing fails or the shown ad is
     * dismissed; showInterstitialAd shows it only while it is non-null.
     */
    private InterstitialAd interstitialAd;
    private int interstitialState;
    /**
     * Counts showInterstitialAd calls; the ad is shown only on the call where this equals 1.
     */
    private int adShowCount = -1;
    /**
     * Callback from the latest showInterstitialAd call, kept so the dismiss handler can confirm it
     * after the ad closes.
     */
    private ShareCallback closeCallback = null;

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Before
     * layout the container width is 0, so the full screen width is used instead; for example, 1080
     * px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Builds a fresh AdView, replaces any existing child of the container with it, and sets the
     * size before loadAd because the request needs one. It needs the container to have a width,
     * which the post in onCreate arranges.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }



    /**
     * Shows the interstitial ad if it is due, otherwise confirms the callback right away.
     */
    public void showInterstitialAd(ShareCallback callback) {
        // Stored before either branch so the dismiss handler later confirms this same callback.
        closeCallback = callback;
        // Every call counts; starting at -1, the count is 1 on the third call, which shows the ad
        // if one has loaded. Otherwise the callback is confirmed at once.
        if (adShowCount == 1 && interstitialAd != null) {
            try {
                interstitialAd.show(this);
            } catch (Exception e) {
                // If show throws, the caller is confirmed here so it is not left waiting for a
                // dismissal that will never come.
                closeCallback.onConfirmed();
                e.printStackTrace();
            }
        }
        else {
            closeCallback.onConfirmed();
        }
        // Incremented after the check, so each call tests the count from before it; later calls
        // see values above 1 and confirm straight away.
        ++adShowCount;
    }

    /**
     * Load Interstitial ad.
     */
    public void loadInterstitialAd() {
        // The result arrives asynchronously: a loaded ad is stored and given a full-screen
        // callback that clears it and confirms closeCallback on dismissal. Nothing in this class
        // starts another load after the ad is cleared.
        AdRequest adRequest = new AdRequest.Builder().build();

        try {
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialState = 1;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Cleared so a later showInterstitialAd call does not show an ad that
                            // has already been shown, then the waiting caller is confirmed.
                            interstitialAd = null;
                            if (closeCallback != null) {
                                closeCallback.onConfirmed();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Cleared so an ad that could not be shown is not tried again.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        barView = findViewById(R.id.cs_view);

        adContainer = findViewById(R.id.ad_view_container);
        // Posted so loadBannerAd runs after the first layout pass, when getAdSize can read the
        // container's real width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        // Each broadcast is forwarded to the bar view: a sort request refreshes the panel, and
        // removal or append passes the package name through.
        refreshListener = new RefreshBroadCastRevice.RefreshListener() {
            @Override
            public void onSortRequested() {
                barView.refreshPanel();
            }

            @Override
            public void onRemovePackage(String packageName) {
                MainActivity.this.barView.removePackage(packageName);
            }

            @Override
            public void onAppendPackage(String packageName) {
                MainActivity.this.barView.appendPackage(packageName);
            }
        };

        // Registered here and unregistered in onDestroy.
        refreshReceiver = new RefreshBroadCastRevice(refreshListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_valratix_images_sort_refresh_list_action");
        filter.addAction("com_valratix_images_remove_tab_ontop_action");
        filter.addAction("com_valratix_images_append_tab_ontop_action");
        registerReceiver(refreshReceiver, filter);
        barView.selectCurrentTab();
        barView.setContentLayoutVisable(View.VISIBLE);

        // Loading starts at creation; showInterstitialAd shows the ad only if this load has
        // finished by the time it reaches its showing call.
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // All cleanup shares one try: if an earlier step throws, the later steps are skipped and
        // the message is logged as an analytics event. super.onDestroy runs either way.
        try {
            // Clear cache files.
            CommonUtil.clearCacheFiles();

            if (refreshReceiver != null) {
                unregisterReceiver(refreshReceiver);
            }

            adView.destroy();
        } catch (Exception e) {
            CommonUtil.logAnalyticsEvent(this, "Exception", "MainActivity-onDestroy", e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the back key is handled; while the rate preference is unset, the dialog is
            // shown and returning true consumes the key, so the activity stays open.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!PreferenceHelper.isRateEnabled(MainActivity.this)) {
                    Dialog loadingDialog = CommonUtil.createCommonDialog(MainActivity.this, null, getResources().getString(R.string.please_rate),
                            null, R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Set first, so the prompt does not come back once the user agrees,
                            // even if opening the store then fails.
                            PreferenceHelper.setRateEnabled(MainActivity.this, true);
                            // Start the market.
                            try {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StoreLinks.marketAppUrl)));
                            }
                            catch (ActivityNotFoundException e) {
                                // Fallback when no app handles the market scheme.
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StoreLinks.webAppUrl)));
                            }
                        }
                    }, R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit the app.
                            dialog.dismiss();
                            // Choosing no finishes the activity, so the back press still exits.
                            finish();
                        }
                    });
                    // With no cancel listener, cancelling the dialog only closes it and leaves the
                    // activity running.
                    loadingDialog.setOnCancelListener(null);
                    loadingDialog.show();

                    return true;
                }
            }
        } catch (Exception e) {
        }

        // Reached for other keys, once the rating flag is set, or when building the dialog throws.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens the store listing; when no market app exists it logs the failure
        // and opens the web page instead.
        if (item.getItemId() == R.id.action_settings) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StoreLinks.marketAppUrl)));
            }
            catch (ActivityNotFoundException e) {
                CommonUtil.logAnalyticsEvent(MainActivity.this, "Exception", "MainActivity.onOptionsItemSelected().startActivity(Market_App_Details)", e.getMessage());
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(StoreLinks.webAppUrl)));
            }

            return true;
        }
        else if (item.getItemId() == R.id.action_share_this) {
            // Plain-text share with an empty subject and the tell-a-friend text, offered through a
            // chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_a_friend_sms));
            startActivity(Intent.createChooser(intent, getString(R.string.tell_a_friend)));

            return true;
        }

        // Returning false leaves items not matched here to other handlers.
        return false;
    }

    @Override
    protected void onPause() {
        try {
            // Paused before super and resumed after super; a null adView before the banner loads
            // throws here, and the throw is ignored.
            adView.pause();
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            adView.resume();
        } catch (Exception e) {
        }
    }
}
