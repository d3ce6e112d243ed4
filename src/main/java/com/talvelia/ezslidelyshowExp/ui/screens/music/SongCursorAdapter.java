/*
 * Cursor-backed list of device audio tracks from MediaStore. Each row is a MusicItemLayout that
 * gets its title and artist, then subclass-specific state through bindSongView, and a click
 * listener that reports the song back through onSongSelected. The adapter starts without a cursor;
 * one built with the COLUMNS projection is supplied later.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

public abstract class SongCursorAdapter extends CursorAdapter {
    /**
     * Projection for the audio query that feeds this adapter. bindView looks up DATA, TITLE and
     * ARTIST by name, so a cursor without them gives an index of -1 there.
     */
    public static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION
    };

    public SongCursorAdapter(Context context) {
        // No cursor at construction. Flags 0 turn off auto-requery and content-observer
        // registration, so the cursor has to be swapped in and refreshed from outside.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.item_music_list, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final MusicItemLayout itemView = (MusicItemLayout) view;

        final int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        final int musicTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        final int musicArtistNameIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);

        final String data = cursor.getString(dataIndex);
        final String musicTitle = cursor.getString(musicTitleIndex);
        final String musicArtistName = cursor.getString(musicArtistNameIndex);

        itemView.setSongName(musicTitle);
        itemView.setArtistName(musicArtistName);
        bindSongView(data, itemView);

        // The listener keeps its own copy of the position and strings because the shared cursor
        // moves on as other rows bind. Reading the cursor at click time would give another row's
        // data.
        itemView.setOnClickListener(new SongClickListener(cursor.getPosition(), data, musicTitle, musicArtistName));
    }

    protected abstract void bindSongView(String path, MusicItemView itemView);

    protected abstract void onSongSelected(int position, String path, String title, String artist);

    private class SongClickListener implements View.OnClickListener {
        private final int position;
        private final String path;
        private final String title;
        private final String artist;

        SongClickListener(int position, String path, String title, String artist) {
            this.position = position;
            this.path = path;
            this.title = title;
            this.artist = artist;
        }

        @Override
        public void onClick(View v) {
            onSongSelected(position, path, title, artist);
        }
    }
}
