/*
 * Runs in the background and shows a draggable icon over other apps while a known chat app is in
 * front. After a start command, a Handler loop first runs one second later and then every 500 ms.
 * Each run asks ActivityManager for the top task, matches its package against ChatApp, and adds or
 * removes the icon through WindowManager. Dragging moves the icon and saves its spot, either for
 * the current chat app or as a global position. A touch that barely moves opens MainActivity. The
 * loop, the touch listener and the show/hide helpers share overlayShown, layoutParams and
 * currentApp on the main thread.
 */
package com.valratix.images.setting;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.util.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.List;

public class FastService extends Service {

    private WindowManager windowManager;

    private ImageView iconView;
    private Handler handler;

    /**
     * Maximum movement, in raw pixels per axis, for a press to count as a tap. For example, a
     * press that goes down at (200,300) and last moves to (208,305) is a tap, because 8 and 5 are
     * both at most 10.
     */
    private int tapSlop = 10;
    /**
     * Keeps addView and removeView paired, because WindowManager rejects adding a view that is
     * already attached.
     */
    private boolean overlayShown = false;

    private int iconIdle = R.drawable.ic_launcher;
    private int iconPressed = R.drawable.ic_launcher;
    /**
     * Stays null until the first addOverlay, then is reused for every later show and every drag.
     */
    private WindowManager.LayoutParams layoutParams;
    private float iconWidth = 100, iconHeight  = 100;

    private ActivityManager activityManager;
    /**
     * Set only when detectChatApp finds a match and never reset to null. After the first match, it
     * keeps naming the last matched app.
     */
    private ChatApp currentApp;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void onCreate() {
        initViews();
        super.onCreate();
    }

    /**
     * Must run before any polling, because detectChatApp and addOverlay use the managers obtained
     * here, and the loop needs the handler.
     */
    private void initViews() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        handler = new Handler();

        iconView = new ImageView(this);

        iconWidth = getResources().getDimension(R.dimen.pop_icon_width);
        iconHeight = getResources().getDimension(R.dimen.pop_icon_height);

        iconView.setImageResource(iconIdle);
        iconView.setOnTouchListener(new DragTouchListener());
    }



    public void onDestroy() {
        // Stops the polling loop and takes the icon off the screen; clearing the handler afterwards
        // makes schedulePolling do nothing if a late start command arrives.
        handler.removeCallbacks(pollRunnable);
        hideOverlay();
        handler = null;
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        schedulePolling();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removing pending callbacks before posting keeps repeated start commands from running several
     * loops at once. The disabled branch only stops the loop and leaves a shown icon on screen.
     */
    private void schedulePolling() {
        if (PreferenceHelper.isShowWindowEnabled(this)) {
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 1000);
            }
        } else {
            if (handler != null) {
                handler.removeCallbacks(pollRunnable);
            }
        }
    }

    /**
     * The size comes from the dimensions read once in initViews. Later calls only move the
     * existing params. With TOP|LEFT gravity, x and y are offsets from the top-left corner.
     */
    private void addOverlay(Point position) {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams((int)iconWidth, (int)iconHeight, position.x, position.y,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        }
        layoutParams.x = position.x;
        layoutParams.y = position.y;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(iconView, layoutParams);
    }

    /**
     * Reposts itself every time, so only removeCallbacks in schedulePolling or onDestroy ends the
     * loop.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (detectChatApp()) {
                showOverlay();
            } else {
                hideOverlay();
            }
            handler.postDelayed(pollRunnable, 500);
        }
    };

    /**
     * Keeps the finger's grip point inside the icon (touchOffset) so the icon does not jump under
     * the finger. It compares the press position with the last move position to tell a tap from a
     * drag.
     */
    class DragTouchListener implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private float touchOffsetX;
        private float touchOffsetY;
        private float lastRawX;
        private float lastRawY;
        private int statusBarHeight;

        // Reads the status bar height through the internal dimen resource, cached after the first lookup
        private int getStatusBarHeight() {
            // Zero means not yet found. If the reflective lookup fails, the height stays 0 and is
            // retried on every call, so raw y is then used unshifted.
            if (statusBarHeight == 0) {
                try {
                    Class<?> cIntDimen = Class.forName("com.android.internal.R$dimen");
                    Object cIntDimenInstance = cIntDimen.newInstance();
                    Field fStatusBarHeight = cIntDimen.getField("status_bar_height");
                    int id = (int) fStatusBarHeight.get(cIntDimenInstance);
                    statusBarHeight = getResources().getDimensionPixelSize(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return statusBarHeight;
        }

        /**
         * On a move, the window position is the raw finger position minus the grip offset. For
         * example, with raw (300,500), a status bar of 60 and a grip at (40,30), x becomes 260 and
         * y becomes 500-60-30 = 410.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = motionEvent.getX();
                    touchOffsetY = motionEvent.getY();
                    downRawX = motionEvent.getRawX();
                    downRawY = motionEvent.getRawY() - getStatusBarHeight();
                    lastRawX = motionEvent.getRawX();
                    lastRawY = motionEvent.getRawY() - getStatusBarHeight();

                    iconView.setImageResource(iconPressed);

                    break;
                case MotionEvent.ACTION_MOVE:
                    lastRawX = motionEvent.getRawX();
                    lastRawY = motionEvent.getRawY() - getStatusBarHeight();
                    layoutParams.x = (int) (lastRawX - touchOffsetX);
                    layoutParams.y = (int) (lastRawY - touchOffsetY);
                    windowManager.updateViewLayout(iconView, layoutParams);
                    break;
                // ACTION_UP coordinates are not read, so the tap test uses the last DOWN or MOVE
                // position. Because currentApp is never cleared, the global position stops being
                // updated once any chat app has been seen.
                case MotionEvent.ACTION_UP:
                    iconView.setImageResource(iconIdle);
                    if (currentApp != null) {
                        PreferenceHelper.setPositionFor(FastService.this, currentApp.packageName, layoutParams.x, layoutParams.y);
                    } else {
                        PreferenceHelper.setIconPosition(FastService.this, layoutParams.x, layoutParams.y);
                    }
                    if (Math.abs(downRawX - lastRawX) <= tapSlop && Math.abs(downRawY - lastRawY) <= tapSlop) {
                        openMainActivity();
                    }
                    break;
            }
            // Returning true consumes every event, which is needed for MOVE and UP to reach this
            // listener.
            return true;
        }
    }

    /**
     * A service has no activity task, so NEW_TASK is required. CLEAR_TASK also discards whatever
     * task MainActivity already had.
     */
    private void openMainActivity() {
        Intent intent = new Intent(FastService.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * The flag is cleared before removal, and any failure from removeView is swallowed, so a
     * second call does nothing.
     */
    private void hideOverlay() {
        if (!overlayShown) {
            return;
        }
        overlayShown = false;
        if (windowManager != null) {
            try {
                windowManager.removeView(iconView);
            } catch (Exception e) {
            }
        }
    }

    private void showOverlay() {
        if (overlayShown) {
            return;
        }

        Point point = PreferenceHelper.getIconPosition(this);
        // The global position is always read, but it is used only while no chat app has ever been
        // matched.
        addOverlay(currentApp != null ? PreferenceHelper.getPositionFor(this, currentApp.packageName) : point);


        overlayShown = true;
    }

    /**
     * Starting leads to onStartCommand and a fresh schedulePolling. Stopping leads to onDestroy,
     * which ends the loop and removes the icon. Failures are only printed.
     */
    public static void refreshService(Context context) {
        try {
            if(PreferenceHelper.isShowWindowEnabled(context)){
                context.startService(new Intent(context, FastService.class));
            }else {
                context.stopService(new Intent(context, FastService.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean detectChatApp() {
        if (activityManager == null) {
            return false;
        }
        // Only the single top task is requested.
        List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
        // Newer platforms may list no task at all, which counts as no chat app.
        if (appTasks.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo task = appTasks.get(0);
        ComponentName componentInfo = task.topActivity;
        String packageName = componentInfo.getPackageName();
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        String className = componentInfo.getClassName();
        if (className == null || "".equals(className)) {
            return false;
        }

        // Only the package name decides the match. The class name is checked just for being
        // present.
        ChatApp app = ChatApp.fromPackage(packageName);
        if (app != null) {
            currentApp = app;
            return true;
        }
        return false;
    }
}
