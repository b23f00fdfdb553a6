/*
 * Lets the user reorder and hide stickers. It loads the visible and hidden stickers from
 * StickerDbHelper and shows one list at a time in a DragListView through a single EditAdapter.
 * Dragging renumbers sortInList in memory only. The remove listener writes each hide or restore to
 * the store straight away, moves the item between the two lists and broadcasts the change. The
 * restore button swaps which list the adapter holds and flips restore mode, which turns the row
 * button into a restore and turns dragging off. Closing writes the visible list's order to the
 * store and broadcasts a refresh.
 */
package com.valratix.images.setting.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valratix.images.R;
import com.valratix.images.controller.BaseActivity;
import com.valratix.images.database.StickerDbHelper;
import com.valratix.images.model.StickerInfo;
import com.valratix.library.dglist.DragController;
import com.valratix.library.dglist.DragListView;

import java.util.ArrayList;

public class EditActivity extends BaseActivity {

    private TextView titleView;

    private DragController dragController;
    private DragListView listView;
    private Button restoreButton;
    private EditAdapter adapter;
    private StickerDbHelper store;

    /**
     * Stickers shown in normal mode. The adapter holds this same list, so its removeItem and
     * addItem change it in place, and onSettingClose saves it.
     */
    private ArrayList<StickerInfo> stickers;
    /**
     * Hidden stickers, shown in restore mode. Removing a row from the adapter in that mode shrinks
     * this list.
     */
    private ArrayList<StickerInfo> removedStickers;

    /**
     * Drag settings handed to the DragController in createDragController. dragEnabled also goes
     * straight to the list view.
     */
    private int dragStartMode = 0;
    private boolean dropEnabled = false;
    private int dragScrollMode  = 0;
    private boolean sortEnabled = true;
    private boolean dragEnabled = true;
    /**
     * True while the button reads as an offer to show the hidden list, that is while the visible
     * list is showing.
     */
    private boolean restoreOffered = false;

    /**
     * Called with adapter positions when a drag ends. It moves the item by removing it and
     * reinserting it at the target, then renumbers only the rows between the two positions. For
     * example, from 4 to 1: the item lands at index 1 and indices 1 to 4 get orders 2 to 5, while
     * rows outside that range keep their numbers. Equal positions change nothing.
     */
    private DragListView.DropListener dropListener = new DragListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                StickerInfo item = adapter.getItem(from);
                adapter.removeItem(from);
                adapter.addItem(item, to);
                // renumber the moved range with 1-based sort orders
                if (from > to) {
                    for(int ii = to; ii <= from; ii++) {
                        adapter.getItem(ii).sortInList = ii + 1;
                    }
                    return;
                }
                for(int ii = from; ii <= to; ii++) {
                    adapter.getItem(ii).sortInList = ii + 1;
                }
            }
        }
    };
    /**
     * Called by the list view when a row's button asks for removal, and its effect depends on the
     * adapter's mode. Each branch writes to the store first and returns if that fails, so the
     * in-memory lists and the broadcast change only after the database write succeeds.
     */
    private DragListView.RemoveListener removeListener = new DragListView.RemoveListener() {
        @Override
        public void remove(int position) {
            boolean result;
            int startSortOrder;
            if (adapter.isRestoreMode()) {
                // A restored sticker goes to the end of the visible list, so its sort order is one
                // past the current visible count, as the orders renumbered here start at 1.
                startSortOrder  = stickers.size() + 1;
                // A restore stores state 1 together with the new last sort order.
                result = store.updateStickerState(removedStickers.get(position).id, 1, startSortOrder);
                if (result == false) return;
                // Tells other components to add the sticker's tab, passing its tab icon name as an
                // extra.
                Intent intent = new Intent();
                intent.putExtra("com_valratix_images_remove_pkg_name", removedStickers.get(position).stickerTabIconName);
                intent.setAction("com_valratix_images_append_tab_ontop_action");
                sendBroadcast(intent);
                // An analytics failure is caught and logged as a separate event, so it does not
                // stop the restore.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.VALUE, "EditActivity - RestoreType -append : "+removedStickers.get(position).stickerTabIconName);
                    FirebaseAnalytics.getInstance(getBaseContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }catch(Exception e){
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.VALUE, "EditActivity.onRemoveListener-append : "+e.getMessage());
                    FirebaseAnalytics.getInstance(getBaseContext()).logEvent("Exception", bundle);
                }
                if (stickers == null) {
                    stickers = new ArrayList<>();
                }
                // Appends the sticker to the visible list. Removing the row from the adapter then
                // drops the same item from removedStickers, which is the list the adapter holds in
                // restore mode.
                removedStickers.get(position).sortInList = startSortOrder;
                stickers.add(removedStickers.get(position));
                adapter.removeItem(position);


            } else {
                // Hiding stores state 0 and sort order -1, and the same -1 is set on the item in
                // memory.
                startSortOrder  = -1;
                result = store.updateStickerState(stickers.get(position).id, 0, startSortOrder);
                if (result == false) return;
                Intent intent = new Intent();
                intent.putExtra("com_valratix_images_remove_pkg_name", stickers.get(position).stickerTabIconName);
                intent.setAction("com_valratix_images_remove_tab_ontop_action");
                sendBroadcast(intent);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.VALUE, "EditActivity - RemoveType : "+stickers.get(position).stickerTabIconName);
                    FirebaseAnalytics.getInstance(getBaseContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }catch(Exception e){
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.VALUE, "EditActivity - RemoveType : "+e.getMessage());
                    FirebaseAnalytics.getInstance(getBaseContext()).logEvent("Exception", bundle);
                }
                if (removedStickers == null) {
                    removedStickers = new ArrayList<>();
                }
                stickers.get(position).sortInList = startSortOrder;
                removedStickers.add(stickers.get(position));
                // When no hidden stickers existed before, the first hide reveals the button, which
                // offers the hidden list.
                if(restoreButton.getVisibility() != View.VISIBLE){
                    restoreOffered = true;
                    restoreButton.setVisibility(View.VISIBLE);
                }
                adapter.removeItem(position);
                // shift the sort orders of the items after the removed one
                if (position != adapter.getCount()) {
                    for (int ii = position; ii < adapter.getCount(); ii++) {
                        adapter.getItem(ii).sortInList = ii + 1;
                    }
                }
            }
        }
    };

    /**
     * Wires the drag controller as both the float view manager and the touch listener. It then
     * adds a header row, built from the item layout with its description area shown, and attaches
     * the adapter over the visible list. Call it only after stickers is loaded, because the
     * adapter keeps that list reference.
     */
    public void setupListView() {
        listView = findViewById(R.id.listview);
        dragController = createDragController(listView);

        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(dragEnabled);
        listView.setRemoveListener(removeListener);
        View itemView = LayoutInflater.from(this).inflate(R.layout.edit_service_item, null);

        itemView.findViewById(R.id.edit_sticker_row_edit_desc_area).setVisibility(View.VISIBLE);
        listView.addHeaderView(itemView);

        adapter = new EditAdapter(this, stickers);
        listView.setAdapter(adapter);
        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
    }

    /**
     * Builds the controller with the row's move button as the drag handle and with the drag
     * settings from the fields above.
     */
    public DragController createDragController(DragListView listView) {
        DragController dragController = new DragController(listView);
        dragController.setDragHandleId(R.id.edit_sticker_row_move_btn);
        dragController.setDropEnabled(dropEnabled);
        dragController.setSortEnabled(sortEnabled);
        dragController.setDragStartMode(dragStartMode);
        dragController.setDragScrollMode(dragScrollMode);
        return dragController;
    }

    /**
     * Loads the visible stickers before setupListView, which needs them. The restore button starts
     * hidden until setupRestoreButton finds hidden stickers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_edit);
        titleView = findViewById(R.id.h_title);
        titleView.setText(R.string.settings_editstickers);
        restoreButton = findViewById(R.id.restore_btn);
        restoreButton.setVisibility(View.GONE);
        store = new StickerDbHelper(this);
        stickers = store.getVisibleStickers();
        setupListView();
        setupRestoreButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves and closes through onSettingClose. If that throws, the key falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            try{
                onSettingClose(null);
                return true;
            }catch(Exception e){
            }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the current order of the visible list, which drags and removals have renumbered, then
     * broadcasts a list refresh and closes. The back key passes null as the view.
     */
    public void onSettingClose(View v){
        Intent intent;
        store.updateSortOrder(stickers);
        intent = new Intent();
        intent.setAction("com_valratix_images_sort_refresh_list_action");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Loads the hidden stickers and installs the toggle. The button shows only when hidden
     * stickers exist. restoreOffered starts true, so the first tap switches to the hidden list.
     */
    private void setupRestoreButton() {
        removedStickers = store.getHiddenStickers();
        restoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // toggles between the removed list and the visible list
                if (restoreOffered) {
                    restoreOffered = false;
                    restoreButton.setText(getString(R.string.edit));
                    // Rows cannot be reordered while the hidden list is shown.
                    if (listView.isDragEnabled()) {
                        listView.setDragEnabled(false);
                    }
                    adapter.setRestoreMode(true);
                    adapter.setItems(removedStickers);
                    return;
                }
                restoreOffered = true;
                restoreButton.setText(getString(R.string.restore));
                if (!listView.isDragEnabled()) {
                    listView.setDragEnabled(true);
                }
                // Going back to the visible list hides the button again once every hidden sticker
                // has been restored.
                if (removedStickers == null || removedStickers.size() == 0) {
                    restoreButton.setVisibility(View.GONE);
                }
                adapter.setRestoreMode(false);
                adapter.setItems(stickers);
            }
        });
        if (removedStickers == null || removedStickers.size() == 0) {
            restoreButton.setVisibility(View.GONE);
            return;
        }
        restoreOffered = true;
        restoreButton.setVisibility(View.VISIBLE);
    }
}
