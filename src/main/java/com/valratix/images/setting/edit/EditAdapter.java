/*
 * Adapts a sticker list owned by the caller, which it changes in place with addItem and removeItem
 * and replaces with setItems. Each row shows the name, the thumbnail and sortInList. The row
 * button is wired by mode: a confirmed delete in normal mode, or an immediate removal in restore
 * mode. Both paths end in DragListView.removeItem.
 */
package com.valratix.images.setting.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valratix.images.R;
import com.valratix.images.model.StickerInfo;
import com.valratix.images.util.CommonUtil;
import com.valratix.library.dglist.DragListView;

import java.util.ArrayList;

public class EditAdapter extends BaseAdapter {
    Context context;

    ArrayList<StickerInfo> items;
    private LayoutInflater inflater;

    boolean restoreMode;

    public EditAdapter(Context context, ArrayList<StickerInfo> items) {
        this.restoreMode = false;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public StickerInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they change when rows move.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        RowHolder holder;
        // Rows are reused through the holder kept in the view's tag. Every binding call below runs
        // on each pass, so a recycled row takes the current mode and item.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.edit_service_item, null);
            holder = new RowHolder(this.context, (ViewGroup) convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        View.OnClickListener listener;
        if (restoreMode) {
            holder.setRestoreMode(true);
            // restoring needs no confirmation
            listener = new View.OnClickListener() {
                public void onClick(View v) {
                    ((DragListView) parent).removeItem(position);
                }
            };
        } else {
            holder.setRestoreMode(false);
            listener = new DeleteListener(this, parent, position);
        }
        holder.setDeleteListener(listener);
        holder.position = position;
        holder.setName(getItem(position).stickersName);
        // The thumbnail drawable is looked up by name: the tab icon name with "tap" appended.
        holder.setThumbnailResource(CommonUtil.getDrawableId(this.context, getItem(position).stickerTabIconName + "tap"));
        // The status text carries the sort order number.
        holder.setDownloadStatus(getItem(position).sortInList + "");
        return convertView;
    }

    public void addItem(StickerInfo item, int position) {
        this.items.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        this.items.remove(position);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<StickerInfo> ary) {
        this.items = ary;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh rows. The activity follows it with setItems, whose notify redraws the rows
     * in the new mode.
     */
    public void setRestoreMode(boolean b) {
        this.restoreMode = b;
    }

    public boolean isRestoreMode() {
        return this.restoreMode;
    }
}
