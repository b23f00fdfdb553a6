/*
 * Shows one sticker package at a time in a grid under a horizontal package strip, and lets the
 * user share a sticker or add it to favorites. A strip tap calls onPackageSelected, which runs
 * refreshTab. In refreshTab a worker thread builds a sticker list with loadStickers from the
 * tabItems entry at that index, and RefreshHandler puts the list into items and the adapter on the
 * handler's thread. A grid tap goes through MainActivity's interstitial, then copies the sticker
 * to cache and opens a share dialog. A long press offers to add the sticker to favorites, and
 * appendPackage, removePackage and reload keep tabItems in step with the strip.
 */
package com.valratix.images.module;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.adapter.StickerAdapter;
import com.valratix.images.controller.BaseActivity;
import com.valratix.images.database.StickerDbHelper;
import com.valratix.images.setting.ChatApp;
import com.valratix.images.shape.ShapeActivity;
import com.valratix.images.util.CommonUtil;
import com.valratix.images.util.DialogHelper;
import com.valratix.images.widget.CSHorizontalScrollView;
import com.valratix.images.widget.OnPackageClickListener;
import com.valratix.images.widget.StickerGridView;
import com.valratix.images.widget.StickerInfo;

import java.io.File;
import java.util.ArrayList;

public class ContentTab05View extends LinearLayout implements  OnPackageClickListener {

	/**
	 * Database helper used both for the visible package list (tabItems) and for the favorites that
	 * the long press adds.
	 */
	private StickerDbHelper favoriteStore;
    private StickerGridView gridView;
    /**
     * Overlay shown while a package loads; RefreshHandler hides it again once the list arrives.
     */
    private RelativeLayout progressBar;
    /**
     * Package strip; it reports taps back to this view through onPackageSelected.
     */
    private CSHorizontalScrollView scrollView;
    private StickerAdapter adapter;

    private Context context;

    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the view;
     * the worker in refreshTab sends each loaded list here.
     */
    private RefreshHandler handler;
    /**
     * Stickers of the package now shown; the click handlers index it by grid position, so it must
     * always match what the adapter holds.
     */
    private ArrayList<StickerInfo> items;

    /**
     * The content list
     */
    private ArrayList<com.valratix.images.model.StickerInfo> tabItems;

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message, whatever its what
     * value, is taken as a finished sticker list: it replaces items, hands the list to the
     * adapter, hides the progress overlay and shows the grid again.
     */
    class RefreshHandler extends Handler{
        @Override
        public void dispatchMessage(Message msg) {
            items = (ArrayList<StickerInfo>) msg.obj;
            gridView.getAdapter().setItems(items);
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * The context must be a MainActivity, because the tap handler casts it to call
	 * showInterstitialAd. Views, adapter and listeners are all wired before refreshTab(0) runs
	 * last, so the handler and grid exist before the first list arrives.
	 */
	public ContentTab05View(Context context) {
        super(context);

        inflate(getContext(), R.layout.content_tab05, this);

        this.context = context;

        this.handler = new RefreshHandler();

		this.favoriteStore = new StickerDbHelper(getContext());

        this.progressBar = findViewById(R.id.tab05_progress_bar);
        this.gridView = findViewById(R.id.tab05_gridview);
        this.scrollView = findViewById(R.id.pkg_content);
        this.scrollView.setOnClickMyPackageListener(this);

        this.adapter = new StickerAdapter(getContext());
        this.items = new ArrayList<StickerInfo>();

        gridView.setAdapter(adapter);
        // The adapter is given the same list instance that the click handlers read; each load
        // replaces it for both through the handler.
        gridView.getAdapter().setItems(items);

        // A tap records the sticker in MainActivity.stickerItem at once, but the share flow only
        // runs when the interstitial callback confirms.
        gridView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    final int position, long id) {

                    MainActivity.stickerItem = items.get(position);

                    ((MainActivity)context).showInterstitialAd(new ShareCallback() {
                        @Override
                        public void onConfirmed() {
                            // The sticker is copied from raw resources to a cache file because the
                            // share intents send a file URI; if the copy returns null, the failure
                            // is logged and no dialog is shown.
                            final File imageFile = CommonUtil
                                    .copyRawResourceToCache(context,
                                            items.get(position).resourceId,
                                            items.get(position).resourceName);
                            if (null == imageFile) {
                                Bundle params = new Bundle();
                                params.putString("value",
                                        "ContentTab05View -setOnItemClickListener- SendTo : imagename is null,return,nothing to do -"
                                                + items.get(position).resourceName);

                                FirebaseAnalytics.getInstance(getContext()).logEvent("Exception", params);

                                return;
                            }

                            Bundle params = new Bundle();
                            params.putString("value", items.get(position).resourceName);

                            FirebaseAnalytics.getInstance(getContext()).logEvent("share", params);
                            // The sticker's resource id is captured now so the dialog and the shape
                            // screen do not depend on the position still being valid after items
                            // is reloaded.
                            final int stickerResourceId = items.get(position).resourceId;
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    Uri uri = DialogHelper.getUriForFile(BaseActivity.appContext, imageFile);

                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    if (which == DialogHelper.ButtonType.WHATSAPP.code) {
                                        CommonUtil.logAnalyticsEvent(context, "sns", null, "whatsapp");

                                        intent.setPackage(ChatApp.WHATSAPP.packageName);
                                    } else if (which == DialogHelper.ButtonType.FBMESSENGER.code) {
                                        Bundle params = new Bundle();
                                        params.putString("value",
                                                "content05 :  fbmessenger");

                                        FirebaseAnalytics.getInstance(getContext()).logEvent(
                                                "sns", params);

                                        CommonUtil.logAnalyticsEvent(context, "sns", null, "fbmessenger");

                                        intent.setPackage(ChatApp.FACEBOOK_MESSENGER.packageName);
                                    } else if (which == DialogHelper.ButtonType.INSTAGRAM.code) {
                                        CommonUtil.logAnalyticsEvent(context, "sns", null, "instagram");

                                        // Instagram gets a URI built from this view's context
                                        // instead of the application context, and the read grant
                                        // is added again.
                                        Uri uriImg = DialogHelper.getUriForFile(context, imageFile);
                                        intent.putExtra(Intent.EXTRA_STREAM, uriImg);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        intent.setPackage(ChatApp.INSTAGRAM.packageName);
                                    } else if (which == DialogHelper.ButtonType.FB.code) {
                                        CommonUtil.logAnalyticsEvent(context, "sns", null, "fb");

                                        intent.setPackage(ChatApp.FACEBOOK.packageName);
                                    } else if (which == DialogHelper.ButtonType.SMS.code) {
                                        CommonUtil.logAnalyticsEvent(context, "sns", null, "sms");

                                        // On API levels above 19 the device's default SMS app is
                                        // targeted; on 19 and below the ChatApp.MESSANGER package
                                        // is used.
                                        intent.setPackage((Build.VERSION.SDK_INT > 19) ? Telephony.Sms.getDefaultSmsPackage(context) : ChatApp.MESSANGER.packageName);

                                        if (Build.VERSION.SDK_INT < 23) {
                                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                            sendIntent.setPackage(ChatApp.MESSANGER.packageName);
                                            sendIntent.setType("image/*");

                                            try {
                                                Uri uriImg = Uri.fromFile(imageFile);
                                                sendIntent.putExtra(Intent.EXTRA_STREAM, uriImg);

                                                context.startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.share)));
                                            } catch (Exception e) {
                                                CommonUtil.logAnalyticsEvent(context, "Exception", null, "sms", e.getMessage());
                                                e.printStackTrace();
                                            }

                                            return;
                                        }
                                    } else if (which == DialogHelper.ButtonType.OTHER.code) {
                                        CommonUtil.logAnalyticsEvent(context, "sns", null, "other");
                                    } else if (which == DialogHelper.ButtonType.MAKE_SHAPE.code) {
                                        // Opens ShapeActivity with the captured resource id under
                                        // the extra key src_bp_id instead of sharing the file.
                                        Intent sendIntent = new Intent(context, ShapeActivity.class);
                                        sendIntent.putExtra("src_bp_id", stickerResourceId);
                                        context.startActivity(sendIntent);
                                        return;
                                    }

                                    // If no app can take the intent, a toast is shown instead of
                                    // letting ActivityNotFoundException escape the click.
                                    try {
                                        getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.share)));
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getContext(), "There are no social apps installed.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            };
                            // The dialog is only shown if DialogHelper returns one.
                            Dialog dialog = DialogHelper.buildDialog(context, 0, context.getString(R.string.send_dialog_title), null, onClickListener, stickerResourceId);
                            if (null != dialog) dialog.show();

                        }
                    });
	            }
        	});

        // A long press offers to add the sticker to favorites, keyed by its resource name, the
        // file-style name built in loadStickers.
        gridView.getGridView().setOnItemLongClickListener(
                        new AdapterView.OnItemLongClickListener() 
                        {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {

	                            final String resourceId = items.get(position).resourceName;
	                            
	                            // A sticker already in favorites gets no dialog; returning false
	                            // leaves the long press unconsumed.
	                            if(favoriteStore.hasKaomoji(resourceId)) {
	                            	return false;
	                            }
	                            
	                            DialogInterface.OnClickListener postiveClickListener = new DialogInterface.OnClickListener() {
	                    	    		@Override
	                    	    		public void onClick(DialogInterface dialog, int which) {
				                            	// The analytics call is wrapped so that a logging
				                            	// failure is itself logged and does not stop the
				                            	// sticker being added below.
				                            	try {
				                            		CommonUtil.logAnalyticsEvent(context, "ContentTab05View - setOnItemLongClickListener", "Add to Fav", resourceId );
				                            		
				                            	} catch (Exception e) {
				                            		
				                            		CommonUtil.logAnalyticsEvent(context, "Exception", "ContentTab05View - setOnItemLongClickListener - AddtoFav", e.getMessage());
				                            	}
				                            	
	                    	    		    	favoriteStore.addKaomojiStar(resourceId);
	                    		        		dialog.dismiss();
	                    	    		}
	                    		};
	                    		
	                    		// The No button runs no code of its own.
	                    		DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
	                    	    		@Override
	                    	    		public void onClick(DialogInterface dialog, int which) {

	                    		        }
	                    		};
	                    		    
                                final Dialog  dialog = CommonUtil.createCommonDialog(getContext(),null, getContext().getString(R.string.add_to_favorites_description), null,
                                		                                              R.string.yes,  postiveClickListener, R.string.no, negativeClickListener); 
                                if (null != dialog){
                                	dialog.show();
                                }                                       
                                
                                // Returning true marks the long press as handled.
                                return true;
	                    }
                    });
        
         refreshTab(0);
    }
	
	/**
	 * The grid is scrolled to the top and emptied and the progress overlay shown before the worker
	 * starts, so the old package is not shown while the new one loads. index must be a valid
	 * position in tabItems.
	 */
	private void refreshTab(final int index){
        gridView.scrollTo(0, 0);
        gridView.getAdapter().clear();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Fills a list of its own, which the handler puts in place on the main
                        // thread, so no list that the grid or a tap reads changes here.
                        ArrayList<StickerInfo> loaded = new ArrayList<StickerInfo>();
                        loadStickers(index, loaded);
                        // The message's what value is never read, because RefreshHandler treats
                        // every message as a loaded list.
                        handler.obtainMessage(18, loaded).sendToTarget();
                    }
                }
        ).start();
    }


    @Override
    public void onPackageSelected(int pkgId) {
        refreshTab(pkgId);
    }

	public void setOnInputTextListener(InputTextListener mListener) {
		
	}

    /**
     * The package is added to the strip and tabItems is read again, so later strip positions still
     * index the right entry.
     */
    public void appendPackage(String packageName){
        scrollView.addPackage(packageName);
        tabItems = favoriteStore.getVisibleStickers();
    }

    /**
     * Load stickers with index, and append to the given item list
     */
    public void loadStickers(int index, ArrayList<StickerInfo> items){
        // tabItems is read from the database only when it is null or empty; an index outside it
        // throws IndexOutOfBoundsException.
        if(tabItems == null || tabItems.size() == 0){
            tabItems = favoriteStore.getVisibleStickers();
        }
        com.valratix.images.model.StickerInfo tabInfo = tabItems.get(index);
        // Each entry gives a name prefix (remark) and an inclusive number range. For remark cat
        // with startIndex 1 and endIndex 3 it adds cat1, cat2 and cat3, each with its drawable id
        // and the names cat1.png, cat2.png and cat3.png. If startIndex exceeds endIndex nothing is
        // added.
        for (int i = tabInfo.startIndex; i <= tabInfo.endIndex; i++) {
            String resName = tabInfo.remark + String.valueOf(i);
            items.add(new StickerInfo(CommonUtil.getDrawableId(getContext(), resName), (resName + ".png")));
        }
    }

    /**
     * Rebuilds the strip, returns it to the start, rereads tabItems and loads the first package,
     * in that order so that index 0 refers to the refreshed list.
     */
    public void reload(){
        scrollView.refreshPackages();
        scrollView.scrollToStart();
        tabItems = favoriteStore.getVisibleStickers();
        onPackageSelected(0);
    }

    public void removePackage(String packageName) {
        scrollView.removePackage(packageName);
        // The strip's positions changed, so the list that they index is read again.
        tabItems = favoriteStore.getVisibleStickers();
    }

    /**
     * Passed to MainActivity.showInterstitialAd; the share flow in the tap handler runs inside
     * onConfirmed.
     */
    public static interface  ShareCallback {
        public void onConfirmed();
    }

}
