/*
 * Renders a drawable into an SpView in one of five shapes, lets the user tune the shape spacing
 * and scale with two seek bars, then saves the result and offers to share it. onCreate reads the
 * drawable id from the launching intent, wires each seek bar to the view and highlights the heart
 * button. Each shape button sends the same index, 0 to 4, to the view and to updateShapeSelection,
 * so those two mappings must stay in step. onSendBtn saves the image, shows a preview dialog and
 * builds an ACTION_SEND intent aimed at the app behind the tapped dialog button; any exception
 * there sends the user back to MainActivity.
 */
package com.valratix.images.shape;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.config.StoreLinks;
import com.valratix.images.controller.BaseActivity;
import com.valratix.images.setting.ChatApp;
import com.valratix.images.util.CommonUtil;
import com.valratix.images.util.DialogHelper;

import java.io.File;

public class ShapeActivity extends BaseActivity {

    private SeekBar dpSeekBar;
    private TextView dpSeekNumbers;

    private SeekBar sizeSeekBar;
    private TextView sizeSeekNumbers;

    private ImageButton heartBtn;
    private ImageButton starBtn;
    private ImageButton star2Btn;
    private ImageButton smileBtn;
    private ImageButton smile2Btn;

    private SpView shapeView;

    private RelativeLayout progressBar;
    /**
     * Drawable resource id of the source picture; it stays 0 until onCreate reads the "src_bp_id"
     * extra, which falls back to monkey_key_1 when the extra is absent.
     */
    private int srcBpId = 0;

    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity in this task forward instead of
        // stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Finishing after the main screen is started removes this screen from the back stack, so Back
     * from MainActivity will not return here.
     */
    public void onBackBtn(View view) {
        returnToMain();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shape_main);

        progressBar = findViewById(R.id.shape_progress_bar);
        // The overlay stays hidden except while onSendBtn is saving the image.
        progressBar.setVisibility(View.GONE);

        heartBtn = findViewById(R.id.shape_menubar_heart_btn);
        starBtn = findViewById(R.id.shape_menubar_star_btn);
        star2Btn = findViewById(R.id.shape_menubar_star2_btn);
        smileBtn = findViewById(R.id.shape_menubar_smile_btn);
        smile2Btn = findViewById(R.id.shape_menubar_smile2_btn);

        srcBpId = getIntent().getIntExtra("src_bp_id", R.drawable.monkey_key_1);

        shapeView = findViewById(R.id.shapeView);
        shapeView.setBackgroundColor(Color.WHITE);
        // The view must be looked up before it gets the source id, because setBitmapSrc is called
        // on the found instance.
        shapeView.setBitmapSrc(srcBpId);

        dpSeekBar = findViewById(R.id.dpSeekBar);
        sizeSeekBar = findViewById(R.id.sizeSeekBar);
        sizeSeekNumbers = findViewById(R.id.sizeSeekNumbers);
        dpSeekNumbers = findViewById(R.id.dpSeekNumbers);

        // The starting value is set before the listener is attached, so 50 updates the label only
        // and is never passed to setSpacing; the view keeps its own spacing until the user drags.
        dpSeekBar.setProgress(50);
        dpSeekNumbers.setText(String.valueOf(50));
        dpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //We cannot have 0 dp to adjust.
                if (progress == 0) {
                    return;
                }
                dpSeekNumbers.setText(String.valueOf(progress));
                // Spacing is 1.5 times the progress, so progress 20 gives 30 and progress 50 gives
                // 75.
                shapeView.setSpacing(progress * 1.5f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // As with the dp bar, 25 is set before the listener exists, so the scale of 0.5 it stands
        // for is not sent to the view at start.
        sizeSeekBar.setProgress(25);
        sizeSeekNumbers.setText(String.valueOf(25));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeSeekNumbers.setText(String.valueOf(progress));
                // Scale is progress divided by 50: 25 gives 0.5, 50 gives 1.0, and 0 passes a
                // scale of 0, because this bar has no zero check.
                shapeView.setScale(progress / 50f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Marks the heart button selected without calling setCurrentShapeType, so this matches the
        // view only while the view starts on shape 0.
        updateShapeSelection(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tries the store app link first and falls back to the web link when no activity can
        // handle the market URI.
        if (item.getItemId() == R.id.action_settings) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.marketAppUrl)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.webAppUrl)));
            }
            return true;

        } else if (item.getItemId() == R.id.action_share_this) {
            // Shares the invitation text with an empty subject through a chooser titled with the
            // tell-a-friend string.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, getString(
                    R.string.tell_a_friend_sms));
            startActivity(Intent.createChooser(intent,
                    getString(R.string.tell_a_friend)));
            return true;
        } else {
            // Returning false lets other handlers process items not handled here.
            return false;
        }
    }

    /**
     * Clears all five buttons, then selects the one for the index; an index outside 0 to 4 leaves
     * no button selected.
     */
    private void updateShapeSelection(int shape) {
        heartBtn.setSelected(false);
        starBtn.setSelected(false);
        star2Btn.setSelected(false);
        smileBtn.setSelected(false);
        smile2Btn.setSelected(false);
        ImageButton selectedBtn = null;

        if (shape == 0) {
            selectedBtn = heartBtn;
        } else if (shape == 1) {
            selectedBtn = starBtn;
        } else if (shape == 2) {
            selectedBtn = star2Btn;
        } else if (shape == 3) {
            selectedBtn = smileBtn;
        } else if (shape == 4) {
            selectedBtn = smile2Btn;
        }
        if (selectedBtn != null) {
            selectedBtn.setSelected(true);
        }
    }

    /**
     * Each click handler changes the rendered shape and the highlighted button with the same
     * index.
     */
    public void onClickHeartBtn(View view) {
        shapeView.setCurrentShapeType(0);
        updateShapeSelection(0);
    }

    public void onClickStarBtn(View view) {
        shapeView.setCurrentShapeType(1);
        updateShapeSelection(1);
    }

    public void onClickStar02Btn(View view) {
        shapeView.setCurrentShapeType(2);
        updateShapeSelection(2);
    }

    public void onClickSmilyBtn(View view) {
        shapeView.setCurrentShapeType(3);
        updateShapeSelection(3);
    }

    public void onClickSmily02Btn(View view) {
        shapeView.setCurrentShapeType(4);
        updateShapeSelection(4);
    }

    public void onSendBtn(View view) {
        try {
            progressBar.setVisibility(View.VISIBLE);

            // saveImage returns the path of the written file; a null or empty path or a missing
            // file ends the send quietly with nothing shared.
            String imagePath = shapeView.saveImage();
            progressBar.setVisibility(View.GONE);

            if (imagePath == null || "".equals(imagePath)) {
                return;
            }
            final File imageFile = new File(imagePath);
            if (!imageFile.exists())
                return;


            // The listener receives the code of the dialog button pressed, and that code picks the
            // target app.
            final Dialog dialog = DialogHelper.buildDialog(context, 0, context.getString(R.string.send_dialog_title), null, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int buttonCode) {
                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

                    Uri uri = Uri.fromFile(imageFile);

                    sendIntent.setType("image/*");
                    // The stream URI comes from DialogHelper.getUriForFile with a read grant and
                    // is shared by every branch below.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, DialogHelper.getUriForFile(context, imageFile));
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Each branch logs an analytics event and pins the intent to one package; the
                    // OTHER branch sets no package, so the chooser lists every matching app.
                    if (buttonCode == DialogHelper.ButtonType.WHATSAPP.code) {
                        CommonUtil.logAnalyticsEvent(context, "appname", "DIY", "whatsapp");
                        sendIntent.setPackage(ChatApp.WHATSAPP.packageName);
                    } else if (buttonCode == DialogHelper.ButtonType.FBMESSENGER.code) {
                        CommonUtil.logAnalyticsEvent(context, "send", "DIY", "fbmessenger");
                        sendIntent.setPackage(ChatApp.FACEBOOK_MESSENGER.packageName);
                    } else if (buttonCode == DialogHelper.ButtonType.INSTAGRAM.code) {
                        CommonUtil.logAnalyticsEvent(context, "send", "DIY", "instagram");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, DialogHelper.getUriForFile(context, imageFile));
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setPackage(ChatApp.INSTAGRAM.packageName);
                    } else if (buttonCode == DialogHelper.ButtonType.FB.code) {
                        CommonUtil.logAnalyticsEvent(context, "send", "DIY", "fb");
                        sendIntent.setPackage(ChatApp.FACEBOOK.packageName);
                    } else if (buttonCode == DialogHelper.ButtonType.SMS.code) {
                        CommonUtil.logAnalyticsEvent(context, "send", "DIY", "sms");
                        // Above KitKat the system's default SMS app is asked for; on KitKat and
                        // older the ChatApp.MESSANGER package is used.
                        String defaultSmsPackageName = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                                ? Telephony.Sms.getDefaultSmsPackage(context)
                                : ChatApp.MESSANGER.packageName;

                        sendIntent.setPackage(defaultSmsPackageName);
                        // Below Marshmallow a separate intent is launched and the return skips the
                        // shared chooser below; any failure there is only printed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            // Older versions share a plain file uri through the messenger app directly.
                            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setPackage(ChatApp.MESSANGER.packageName);
                            intent.setType("image/*");

                            try {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }
                    } else if (buttonCode == DialogHelper.ButtonType.OTHER.code) {
                        CommonUtil.logAnalyticsEvent(context, "send", "DIY", "other");
                    }

                    try {
                        // If no app can take the intent, a short toast is shown instead of the
                        // exception propagating.
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(ShapeActivity.this, "There are no social apps installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, -1);

            // buildDialog may return null, in which case nothing is shown; otherwise the saved
            // file is loaded into the preview and the seventh button's layout is hidden before
            // display.
            if (dialog != null) {
                ImageView img = dialog.findViewById(R.id.preview_img);
                img.setImageURI(Uri.fromFile(imageFile));
                dialog.findViewById(R.id.common_dialog_seventh_btn_layout).setVisibility(View.INVISIBLE);
                dialog.show();
            }
        } catch (Exception e) {
            // Any exception while saving or building the dialog returns to the main screen and
            // closes this one.
            returnToMain();
            finish();
        }
    }

}
