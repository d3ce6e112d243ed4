/*
 * Base list adapter that reuses or inflates MusicItemLayout rows and leaves data binding and click
 * handling to subclasses through two abstract hooks. Item ids are simply positions.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

public abstract class MusicListAdapter extends BaseAdapter {
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final MusicItemLayout itemView;
        // A recycled view is reused only if it is already a MusicItemLayout. Otherwise
        // item_music_list is inflated, and the cast relies on that layout's root being a
        // MusicItemLayout.
        if (convertView instanceof MusicItemLayout) {
            itemView = (MusicItemLayout) convertView;
        } else {
            itemView = (MusicItemLayout) View.inflate(parent.getContext(), R.layout.item_music_list, null);
        }

        bindItemView(position, itemView);

        // A new listener is attached on every bind, because a recycled row now represents a
        // different position than before.
        itemView.setOnClickListener(new MusicItemClickListener(position));

        return itemView;
    }

    protected abstract void bindItemView(int position, MusicItemView itemView);

    protected abstract void onItemSelected(int position);

    private class MusicItemClickListener implements View.OnClickListener {
        final int position;

        MusicItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemSelected(position);
        }
    }
}
