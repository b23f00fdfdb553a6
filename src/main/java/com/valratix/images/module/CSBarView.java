/*
 * Hosts the middle bar of the screen: two tab headers swap a package panel and a favourites panel
 * into one content area, a settings area opens SettingActivity, and host-supplied buttons delete
 * from or share the text of an EditText. A tap on the delete button removes one character straight
 * away. A long press starts a DeleteRepeater thread that sends a message every 100 ms to
 * ClearHandler, and ClearHandler deletes on the thread that built the view. The shared flags
 * deleting and longPressed link the long-press, click and touch listeners so that a release stops
 * the loop.
 */
package com.valratix.images.module;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valratix.images.R;
import com.valratix.images.util.CommonUtil;
import com.valratix.images.setting.SettingActivity;
import com.valratix.images.widget.PackageMarker;

/**
 * Bar with a package tab and a favourites tab sharing one content area, plus delete and share buttons
 * wired to an EditText the host passes in. setInputEditText must run before any delete or share
 * action, because inputField starts null.
 */
public class CSBarView extends RelativeLayout implements InputTextListener
{
    private LinearLayout tabLayout;
    private View tab01View;
    private View tab04View;
    /**
     * Host-supplied field that every delete and share path reads; it is also read from the
     * DeleteRepeater thread to decide when to stop.
     */
    private EditText inputField;
    private LinearLayout contentLayout;
    private ContentTab05View packagePanel;
    private StickerTabView favouritePanel;
    private ImageView settingsImage;
    private RelativeLayout goLayout;
    /**
     * 0 means the package tab and 1 the favourites tab. setTabState takes 1-based indexes, so it
     * receives currentTab + 1.
     */
    private int currentTab = 0;
    private LinearLayout deleteButton;
    /**
     * Loop condition for DeleteRepeater. The long-press listener sets it to true, and a release,
     * the click after a long press, or an empty field sets it to false.
     */
    private boolean deleting = true;
    /**
     * A ClearHandler created in setupListeners; DeleteRepeater posts to it so that the edit runs
     * on the thread whose looper the handler took, not on the worker.
     */
    private Handler handler;
    /**
     * True from a long press until the next click or ACTION_DOWN, so the click that follows a long
     * press stops the loop instead of deleting one more character.
     */
    private boolean longPressed = false;
    private Context context;

    public CSBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this RelativeLayout, so
        // the findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.mid_bar, this, true);
        this.context = context;

        tabLayout = findViewById(R.id.emojidialog_tab_layout);

        // findViews must run before setupListeners, which attaches listeners to the views it
        // finds. The panels are built after it, which works because the listeners read
        // packagePanel and favouritePanel only when clicked.
        findViews();
        setupListeners();
        packagePanel = new ContentTab05View(this.getContext());
        packagePanel.setOnInputTextListener(this);
        favouritePanel = new StickerTabView(this.getContext());
        favouritePanel.setOnInputTextListener(this);

        // The package panel is shown at start, which matches currentTab = 0.
        showPanel(packagePanel);
    }

    /**
     * Any view in this window gives the same window token, so tabLayout serves to close the soft
     * keyboard before the content area is shown.
     */
    private void hideKeyboard() {
        View view;
        view = tabLayout;
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setupListeners()
    {
        handler = new ClearHandler();

        tab01View.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                currentTab = 0;

                showContent();
                setTabState(1);

                showPanel(packagePanel);
            }
        });

        // Copies the pressed state of the whole settings area onto its image. Returning false
        // leaves the event unconsumed, so the click listener below still fires.
        goLayout.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    settingsImage.setPressed(true);
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    settingsImage.setPressed(false);
                }
                return false;
            }
        });

        goLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SettingActivity in the task
                // forward instead of stacking a second one.
                Intent i = new Intent(context , SettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);
            }
        });

        tab04View.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                currentTab = 1;

                showContent();
                setTabState(2);

                showPanel(favouritePanel);
                // The favourites list is read from the database again on every tab press, so
                // stickers added elsewhere appear without any other refresh.
                favouritePanel.reloadStickers();
            }
        });

    }

    /**
     * Keeps at most one child in contentLayout. The first call adds the view and makes it visible;
     * later calls remove every child and add the new one, leaving its visibility as it is.
     */
    public void showPanel(View v)
    {
        if(contentLayout.getChildCount() == 0) {
            contentLayout.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            v.setVisibility(View.VISIBLE);
        } else {
            contentLayout.removeAllViews();
            contentLayout.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void appendPackage(String packageName)
    {
        packagePanel.appendPackage(packageName);
    }

    /**
     * Removes the character before the cursor, or a two-char surrogate pair. For example, with the
     * cursor at 5 an ordinary char deletes the range 4 to 5, while a surrogate at index 4 deletes
     * 3 to 5.
     */
    public void deleteLastChar()
    {
        // Returns without change when the text is empty or the cursor is at position 0, so delete
        // is never given a negative start in those cases.
        if(inputField.getText().length() < 1)
            return;

        int currentPosition = inputField.getSelectionStart();
        if(currentPosition <= 0)
            return;

        Editable edText = inputField.getText();
        if(CommonUtil.isSurrogate(edText.charAt(currentPosition - 1)))
        {
            edText.delete(currentPosition - 2, currentPosition);
        }
        else
        {
            edText.delete(currentPosition - 1, currentPosition);
        }
    }

    public void findViews()
    {
        contentLayout = findViewById(R.id.emojidialog_content_layout);
        tab01View = findViewById(R.id.emojidialog_tab01);
        tab04View = findViewById(R.id.emojidialog_tab04);
        goLayout = findViewById(R.id.set_layout_go);
        settingsImage = findViewById(R.id.set_imageBtn);
    }

    public void refreshPanel()
    {
        packagePanel.reload();
    }

    public void setContentLayoutVisable(int v)
    {
        contentLayout.setVisibility(v);
    }

    public void setDeleteButton(LinearLayout deleteBtn)
    {
        deleteButton = deleteBtn;
        deleteButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // This click is the release that ends a long press: the loop is stopped and the
                // flag cleared, and no extra character is deleted.
                if(longPressed)
                {
                    deleting = false;
                    longPressed = false;
                }
                else
                {
                    deleteLastChar();
                }
            }
        });

        // Starts repeated deletion every 100 ms until the field is empty or the button is released.
        // Returning false lets the release also fire onClick, and onClick then sees longPressed
        // and stops the loop.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                longPressed = true;
                deleting = true;
                DeleteRepeater dr = new DeleteRepeater();
                Thread t = new Thread(dr);
                t.start();
                return false;
            }
        });

        // A finger that slides off the button before it lifts gets no click, so the release
        // itself ends the repeat, and the next press starts without the long-press flag.
        deleteButton.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    deleting = false;
                }
                return false;
            }
        });
    }

    public void setInputEditText(EditText editText)
    {
        inputField = editText;
    }

    /**
     * Accepts a listener but keeps no reference to it, so the call has no effect.
     */
    public void setOnCsBarViewLoadListener(PackageMarker l)
    {
    }

    public void setShareButton(LinearLayout shareBtn)
    {
        shareBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // An empty field opens no chooser. Otherwise the full text goes out as plain text
                // with an empty subject.
                if (inputField.getText().length() < 1)
                    return;

                String text = inputField.getText().toString();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getString(R.string.share)));
            }
        });
    }

    /**
     * tabIndex is 1-based and counts only RelativeLayout children of tabLayout. If the children
     * are tab, divider view, tab, then index 2 selects the third child.
     */
    public void setTabState(final int tabIndex)
    {
        // This Handler is bound to the calling thread's looper, so the update runs after the work
        // currently on that thread, not during this call.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            public void run()
            {
                int index = 0;
                for (int i = 0; i < tabLayout.getChildCount(); i++)
                {
                    View curView = tabLayout.getChildAt(i);

                    if (curView instanceof RelativeLayout)
                    {
                        index++;
                        RelativeLayout curTab = (RelativeLayout) curView;
                        RelativeLayout tabIconLayout = (RelativeLayout) curTab.getChildAt(0);

                        // The selected tab is disabled so it cannot be tapped again, and only its
                        // first child, the icon layout, is shown. Every other tab is enabled and
                        // its icon layout is GONE.
                        if (tabIndex == index)
                        {
                            curTab.setEnabled(false);
                            curTab.setSelected(true);
                            tabIconLayout.setVisibility(VISIBLE);
                        }
                        else
                        {
                            curTab.setEnabled(true);
                            curTab.setSelected(false);
                            tabIconLayout.setVisibility(GONE);
                        }
                    }
                }
            }
        });
    }

    public void removePackage(String packageName)
    {
        packagePanel.removePackage(packageName);
    }

    /**
     * Converts the 0-based currentTab to the 1-based index that setTabState expects: tab 0 becomes
     * 1.
     */
    public void selectCurrentTab()
    {
        setTabState(currentTab + 1);
    }

    /**
     * The keyboard is hidden only when the content area changes from hidden to visible, not on
     * every tab switch.
     */
    public void showContent()
    {
        if (contentLayout.getVisibility() != VISIBLE)
        {
            hideKeyboard();
            contentLayout.setVisibility(VISIBLE);
        }
    }

    class ClearHandler extends Handler
    {
        /**
         * Overrides dispatchMessage, not handleMessage. Message 16, sent when the field is empty,
         * does nothing, and any other code, such as 17, deletes one character.
         */
        public void dispatchMessage(Message msg)
        {
            if (msg.what != 16)
            {
                deleteLastChar();
            }
        }
    }

    class DeleteRepeater extends Thread
    {
        public void run()
        {
            // Each pass deletes through the handler and then sleeps 100 ms, so a one-second hold
            // after the long press removes about ten characters.
            while(deleting)
            {
                if(inputField.getText().length() >= 1)
                {
                    handler.sendEmptyMessage(17);
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    // Once the field is empty the thread clears deleting itself, so the loop ends
                    // even if the finger is still down.
                    handler.sendEmptyMessage(16);
                    deleting = false;
                    break;
                }
            }
        }
    }
}
