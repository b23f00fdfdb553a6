/*
 * Builds the share dialog from common_dialog_v2 and turns files into FileProvider content URIs.
 * buildDialog fills in the optional image, preview, title and content, then attaches one
 * DialogButtonListener per button, each tagged with a ButtonType. A single caller listener
 * therefore receives codes 1 to 7 to know which button was pressed. Every button dismisses the
 * dialog before the callback.
 */
package com.valratix.images.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valratix.images.R;
import com.valratix.images.controller.BaseActivity;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class DialogHelper {

    /**
     * Null or a finishing Activity means no dialog is built.
     */
    private static boolean isActivityAlive(Context context){
        if(context == null){
            return false;
        }
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            return !activity.isFinishing();
        }
        return true;
    }

    /**
     * Returns null when the context cannot host a dialog; otherwise returns the dialog without
     * showing it. An imageId or previewImageId of zero or less leaves that view as the layout
     * defines it. All seven buttons share the same listener.
     */
    public static Dialog buildDialog(Context context, int imageId, String title, String content, DialogInterface.OnClickListener listener, int previewImageId) {
        Dialog dialog = null;
        if(!isActivityAlive(context)){
            return dialog;
        }
        dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.common_dialog_v2);
        if (imageId > 0) {
            ImageView img = dialog.findViewById(R.id.common_dialog_image_view);
            img.setImageResource(imageId);
            img.setVisibility(View.VISIBLE);
        }
        // The preview is a GifImageView, so GIF resources animate there.
        if (previewImageId > 0) {
            GifImageView imageView = dialog.findViewById(R.id.preview_img);
            imageView.setImageResource(previewImageId);
        }
        if (!CommonUtil.isEmpty(title)) {
            TextView titleText = dialog.findViewById(R.id.common_dialog_title_text);
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        if (!CommonUtil.isEmpty(content)) {
            TextView contentText = dialog.findViewById(R.id.common_dialog_content_text);
            contentText.setTextSize(15.67f);
            contentText.setTextColor(Color.parseColor("#696969"));
            LinearLayout content_layout = dialog.findViewById(R.id.common_dialog_content_area);
            if (content_layout != null) {
                // At density 2.0, 9dp gives 9 × 2.0 + 0.5 = 18.5, which the cast turns into 18 px
                // of padding.
                content_layout.setPadding(0, DensityUtil.convertDpToPx(BaseActivity.appContext, 9), 0, DensityUtil.convertDpToPx(BaseActivity.appContext, 9));
            }
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
        }
        // Layout order follows code order: the first button is WHATSAPP (1) and the seventh is
        // MAKE_SHAPE (7).
        View sendWhatsapp = dialog.findViewById(R.id.common_dialog_first_btn_layout);
        sendWhatsapp.setOnClickListener(new DialogButtonListener(dialog, listener, ButtonType.WHATSAPP));

        View sendFacebook = dialog.findViewById(R.id.common_dialog_second_btn_layout);
        sendFacebook.setOnClickListener(new DialogButtonListener(dialog, listener, ButtonType.FBMESSENGER));

        View sendIns = dialog.findViewById(R.id.common_dialog_third_btn_layout);
        sendIns.setOnClickListener(new DialogButtonListener(dialog, listener, ButtonType.INSTAGRAM));


        View sendSms = dialog.findViewById(R.id.common_dialog_fourth_btn_layout);
        sendSms.setOnClickListener(new DialogButtonListener(dialog, listener, ButtonType.SMS));

        View sendFb = dialog.findViewById(R.id.common_dialog_fifth_btn_layout);
        sendFb.setOnClickListener(new DialogButtonListener(dialog, listener, ButtonType.FB));

        View otherShare = dialog.findViewById(R.id.common_dialog_sixth_btn_layout);
        otherShare.setOnClickListener(new DialogButtonListener(dialog, listener, ButtonType.OTHER));

        View otherShape = dialog.findViewById(R.id.common_dialog_seventh_btn_layout);
        otherShape.setOnClickListener(new DialogButtonListener(dialog, listener, ButtonType.MAKE_SHAPE));
        return dialog;
    }


    /**
     * Codes passed as the which argument. They run from 1 to 7, so they never clash with the
     * platform's negative BUTTON_ constants.
     */
    public enum ButtonType {
        WHATSAPP(1),
        FBMESSENGER(2),
        INSTAGRAM(3),
        SMS(4),
        FB(5),
        OTHER(6),
        MAKE_SHAPE(7);

        public int code;

        ButtonType(int code) {
            this.code = code;
        }
    }

    /**
     * The authority must match the declared FileProvider, and the file must lie under one of its
     * configured paths; otherwise FileProvider throws IllegalArgumentException.
     */
    public static Uri getUriForFile(Context context, File file) {
        String authority = "com.valratix.images.fileprovider";
        return FileProvider.getUriForFile(context, authority, file);
    }
}
