/*
 * Shows the stored favourite stickers in a grid and lets the user send or remove each one.
 * reloadStickers reads StickerDbHelper on a worker thread and passes the list through LoadHandler,
 * which puts it into the stickers field and the adapter on the UI thread. A tap copies the
 * sticker's raw resource to a cache file, then opens a send dialog whose button code picks the
 * target app for an ACTION_SEND intent, or opens ShapeActivity. A long press asks for
 * confirmation, deletes the entry by resource name and reloads.
 */
package com.valratix.images.module;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.adapter.StickerAdapter;
import com.valratix.images.database.StickerDbHelper;
import com.valratix.images.setting.ChatApp;
import com.valratix.images.shape.ShapeActivity;
import com.valratix.images.util.CommonUtil;
import com.valratix.images.util.DialogHelper;
import com.valratix.images.widget.OnPackageClickListener;
import com.valratix.images.widget.StickerGridView;
import com.valratix.images.widget.StickerInfo;

import java.io.File;
import java.util.ArrayList;

public class StickerTabView extends LinearLayout implements OnPackageClickListener
{
    /**
     * Built in the constructor, so its messages are handled on the thread that creates this view.
     */
    private LoadHandler loadHandler;
    private StickerAdapter stickerAdapter;
    /**
     * Grid positions index into this list. LoadHandler puts a new list in its place on each
     * reload.
     */
    private ArrayList<StickerInfo> stickers;
    private StickerDbHelper favoriteStore;
    private Context context ;

    private RelativeLayout progressBar;
    private StickerGridView stickerGrid;

    public StickerTabView(Context context) {
        super(context);
        LinearLayout.inflate(getContext(), R.layout.content_tab04, this);
        this.context = context;
        loadHandler = new LoadHandler();
        favoriteStore = new StickerDbHelper(getContext());
        progressBar = findViewById(R.id.tab04_progress_bar);
        stickerGrid = findViewById(R.id.star_gridview);
        stickerAdapter = new StickerAdapter(getContext());
        stickers = new ArrayList<StickerInfo>();
        stickerGrid.setAdapter(stickerAdapter);
        // The grid starts bound to an empty list until the first reload delivers data.
        stickerGrid.getAdapter().setItems(stickers);

        stickerGrid.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Kept in the static MainActivity.stickerItem before the file copy, so it is set
                // even when the copy fails.
                MainActivity.stickerItem = stickers.get(position);
                final File file = CommonUtil.copyRawResourceToCache(context, stickers.get(position).resourceId, stickers.get(position).resourceName);
                // A null file means the copy failed; the tap is logged as an analytics event and
                // no dialog opens.
                if (file == null) {
                    CommonUtil.logAnalyticsEvent(context, "Exception", "ContentTab04View -setOnItemClickListener- SendTo", "imagename is null,return,nothing to do");
                } else {

                    CommonUtil.logAnalyticsEvent(context, "V26-Fav", "filename", stickers.get(position).resourceName);

                    // Saved as a final local so the dialog callback can still pass it to
                    // ShapeActivity after this method returns.
                    final int stickerResourceId = stickers.get(position).resourceId;

                    Dialog dialog = DialogHelper.buildDialog(context, 0, context.getString(R.string.send_dialog_title), null, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                            // This file Uri is used only by the SMS path below API 23. Every other
                            // path sends the Uri that DialogHelper.getUriForFile returns, with
                            // read permission granted.
                            Uri imageUri = Uri.fromFile(file);
                            sharingIntent.setType("image/*");
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, DialogHelper.getUriForFile(context, file));
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // The dialog's which value is compared with the ButtonType codes. Most
                            // branches only log the choice and set the target package before the
                            // shared chooser at the end.
                            if (which == DialogHelper.ButtonType.WHATSAPP.code) {
                                CommonUtil.logAnalyticsEvent(context, "setPackageName", "Fav_Page_Send", "whatsapp");
                                sharingIntent.setPackage(ChatApp.WHATSAPP.packageName);
                            } else if (which == DialogHelper.ButtonType.FBMESSENGER.code) {
                                CommonUtil.logAnalyticsEvent(context, "setPackageName", "Fav_Page_Send", "fbmessenger");
                                sharingIntent.setPackage(ChatApp.FACEBOOK_MESSENGER.packageName);
                            } else if (which == DialogHelper.ButtonType.INSTAGRAM.code) {
                                CommonUtil.logAnalyticsEvent(context, "setPackageName", "Fav_Page_Send", "instagram");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, DialogHelper.getUriForFile(context, file));
                                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                sharingIntent.setPackage(ChatApp.INSTAGRAM.packageName);
                            } else if (which == DialogHelper.ButtonType.FB.code) {
                                CommonUtil.logAnalyticsEvent(context, "setPackageName", "Fav_Page_Send", "fb");
                                sharingIntent.setPackage(ChatApp.FACEBOOK.packageName);
                            } else if (which == DialogHelper.ButtonType.SMS.code) {
                                CommonUtil.logAnalyticsEvent(context, "setPackageName", "Fav_Page_Send", "sms");
                                // Above API 19 the system's default SMS app is the target;
                                // otherwise the target is ChatApp.MESSANGER.
                                if (android.os.Build.VERSION.SDK_INT > 19) {
                                    String sms_package = android.provider.Telephony.Sms.getDefaultSmsPackage(context);
                                    sharingIntent.setPackage(sms_package);
                                } else {
                                    sharingIntent.setPackage(ChatApp.MESSANGER.packageName);
                                }
                                // Below API 23 a second intent with the plain file Uri is sent to
                                // ChatApp.MESSANGER, and the return skips the shared chooser, so
                                // sharingIntent is not launched on those versions.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                                    Intent sharingIntent2;
                                    sharingIntent2 = new Intent(Intent.ACTION_SEND);
                                    sharingIntent2.setPackage(ChatApp.MESSANGER.packageName);
                                    sharingIntent2.setType("image/*");
                                    try {
                                        sharingIntent2.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        context.startActivity(Intent.createChooser(sharingIntent2, getContext().getString(R.string.share)));

                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    return;
                                }

                            } else if (which == DialogHelper.ButtonType.OTHER.code) {
                                    CommonUtil.logAnalyticsEvent(context, "setPackageName", "Fav_Page_Send", "other");
                            } else if (which == DialogHelper.ButtonType.MAKE_SHAPE.code) {
                                Intent i = new Intent(context, ShapeActivity.class);
                                // ShapeActivity receives the sticker's resource id under the key
                                // src_bp_id, not the grid index.
                                i.putExtra("src_bp_id", stickerResourceId);
                                context.startActivity(i);
                                return;
                            }

                            // When a package has been set, the chooser offers only that app. If
                            // nothing can handle the intent, a toast is shown and the exception
                            // goes no further.
                            try {
                                // 套用內建的intent 分享功能
                                getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getString(R.string.share)));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getContext(), "There are no social apps installed.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    },stickerResourceId);

                    if (null != dialog) {
                        dialog.show();
                    }
                }
            }
        });

        stickerGrid.getGridView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The resource name is the key that deleteKaomoji removes from the favourites
                // store.
                final String imgName = stickers.get(position).resourceName;
                final String title = getContext().getString(R.string.deleteconfirmdialog_title);
                final String message = null;
                final DialogInterface.OnClickListener onCreateDeleteLIstener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            CommonUtil.logAnalyticsEvent(context, "ContentTab04View - setOnItemLongClickListener", "remove img from fav", imgName);
                        } catch (Exception e) {
                            CommonUtil.logAnalyticsEvent(context, "Exception", "ContentTab04View - setOnItemLongClickListener", e.getMessage());
                        }
                        // The entry is removed from the database, then the grid is rebuilt from a
                        // fresh read rather than by editing the list in place.
                        favoriteStore.deleteKaomoji(imgName);
                        reloadStickers();
                        dialog.dismiss();
                    }
                };
                final DialogInterface.OnClickListener onCancelDeleteLIstener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                Dialog alert = CommonUtil.createCommonDialog(getContext(), null, title
                        , message, R.string.yes, onCreateDeleteLIstener, R.string.no
                        , onCancelDeleteLIstener);
                if (null != alert) {
                    alert.show();
                }
                // Returning true consumes the long press, so the item-click send dialog does not
                // open too.
                return true;
            }
        });

        reloadStickers();
    }

    /**
     * The index is ignored; any package selection triggers a full reload.
     */
    @Override
    public void onPackageSelected(int index)
    {
        reloadStickers();
    }

    /**
     * Hides the grid, empties the adapter and shows the progress bar at once; the database read
     * runs on a new thread, and LoadHandler restores the grid when the read is done.
     */
    public void reloadStickers()
    {
        stickerGrid.setVisibility(View.GONE);
        stickerGrid.getAdapter().clear();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable()
        {
            public void run()
            {
                // The list the database returns goes to LoadHandler, which puts it in place of the
                // field on the UI thread and gives it to the adapter.
                loadHandler.obtainMessage(20, favoriteStore.getKaomojiItems()).sendToTarget();
            }
        }).start();
    }

    /**
     * Accepts a listener but keeps no reference to it.
     */
    public void setOnInputTextListener(InputTextListener l) {
    }

    class LoadHandler extends Handler
    {
        /**
         * Handles every message the same way whatever its what code. It runs on the handler's
         * thread, so the list swap and the view changes happen there.
         */
        public void dispatchMessage(Message msg)
        {
            // Empties the old list before replacing the field; the message object, cast unchecked
            // to an ArrayList of StickerInfo, becomes the new list for both the grid positions and
            // the adapter.
            stickers.clear();
            stickers = (ArrayList<StickerInfo>) msg.obj;
            stickerGrid.getAdapter().setItems(stickers);
            progressBar.setVisibility(View.GONE);
            stickerGrid.setVisibility(View.VISIBLE);
        }
    }
}
