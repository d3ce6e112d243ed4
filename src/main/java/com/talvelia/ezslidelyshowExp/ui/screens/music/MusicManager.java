/*
 * Keeps the selected track (its list type and position, plus name and path) and a single
 * MediaPlayer preview, and both list adapters draw their rows from that state. Taps from the
 * adapters go to onTrackTapped. A device track plays from its path at once, while a popular one is
 * first copied to the cache on a background thread, and the result is posted back through the
 * handler before playing. Each playback change goes through setPlaybackState, which refreshes both
 * lists. serialize and restore keep the selection but not the playback.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The music of the video: the popular and the device's lists, the selected track and its preview.
 * A tap selects a track and plays it; a popular track is first copied to the cache (DOWNLOADING).
 * A tap on the track that plays stops it.
 */
public class MusicManager {
    private final Handler handler;
    private final AssetStore assetStore;
    /**
     * With a single thread, cache copies run one at a time, in tap order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final PopularAdapter popularAdapter = new PopularAdapter();
    private final MyMusicAdapter myAdapter;
    /**
     * Stays null until load succeeds; the popular adapter shows no rows until then.
     */
    private List<AssetStore.Track> popular;
    private MusicListType selectedListType = MusicListType.POPULAR;
    /**
     * -1 means nothing is selected, since it matches no row position.
     */
    private int selectedTrackPosition = -1;
    private String trackName;
    private String trackPath;
    private PlaybackState playbackState = PlaybackState.IDLE;
    /**
     * Holds only the current player. play replaces it, and the prepare callback of a replaced
     * player is ignored by comparing against this field.
     */
    private MediaPlayer player;

    public MusicManager(Context context, Handler handler, AssetStore assetStore) {
        this.handler = handler;
        this.assetStore = assetStore;
        this.myAdapter = new MyMusicAdapter(context);
    }

    /** Stops the preview and loads the popular catalogue once; false when it can't be read. */
    public boolean load() {
        // stopPlayback also resets the state to IDLE and refreshes both lists.
        stopPlayback();
        // The catalogue is read only once. After a failure popular stays null, so the next load
        // tries again.
        if (popular == null) {
            try {
                popular = assetStore.loadCatalogue();
            } catch (IOException e) {
                return false;
            }
            popularAdapter.notifyDataSetChanged();
        }
        return true;
    }

    public ListAdapter getListAdapter(MusicListType type) {
        return type == MusicListType.MY ? myAdapter : popularAdapter;
    }

    public MusicListType getSelectedListType() {
        return selectedListType;
    }

    public int getSelectedTrackPosition() {
        return selectedTrackPosition;
    }

    /**
     * Returns the same value as getSelectedListType.
     */
    public MusicListType getSource() {
        return selectedListType;
    }

    public String getTrackPath() {
        return trackPath;
    }

    public String getTrackName() {
        return trackName;
    }

    public String serialize() {
        try {
            // org.json drops a key whose value is null, so a missing name or path is simply left
            // out. restore's optString default brings it back as null.
            return new JSONObject().put("list", selectedListType.name()).put("position", selectedTrackPosition)
                    .put("name", trackName).put("path", trackPath).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void restore(String serialized) {
        // Null means nothing was saved, and the current selection is kept.
        if (serialized == null) return;
        try {
            JSONObject json = new JSONObject(serialized);
            // valueOf throws IllegalArgumentException for an unknown name, which the catch below
            // treats like bad JSON.
            selectedListType = MusicListType.valueOf(json.getString("list"));
            selectedTrackPosition = json.getInt("position");
            trackName = json.optString("name", null);
            trackPath = json.optString("path", null);
        } catch (JSONException | IllegalArgumentException e) {
            return;
        }
        // Refreshes the rows so the restored selection shows; no preview is started.
        notifyLists();
    }

    /**
     * Device rows are drawn by comparing paths instead, in MyMusicAdapter.bindSongView.
     */
    private boolean isSelected(MusicListType type, int position) {
        return type == selectedListType && position == selectedTrackPosition;
    }

    private void onTrackTapped(MusicListType type, int position, String name, String path) {
        // Read before stopPlayback, because that call resets the state to IDLE. A tap on the
        // selected row while it downloads or plays stops it and keeps it selected. A tap on an
        // idle selected row plays it again.
        boolean wasPlaying = isSelected(type, position) && playbackState != PlaybackState.IDLE;
        stopPlayback();
        if (wasPlaying) return;
        selectedListType = type;
        selectedTrackPosition = position;
        trackName = name;
        trackPath = path;
        // A null path marks a popular tap, whose position indexes the loaded catalogue.
        if (path != null) {
            play(path);
        } else {
            fetchAndPlay(popular.get(position), position);
        }
    }

    private void fetchAndPlay(final AssetStore.Track track, final int position) {
        // Set before the copy starts, so the posted result can tell whether this request is still
        // the live one.
        setPlaybackState(PlaybackState.DOWNLOADING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = assetStore.fetch(track);
                } catch (IOException ignored) {
                    // Not fetched: the track stays selected without a file, and nothing plays.
                }
                final String path = file == null ? null : file.getPath();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if another row was tapped or playback was stopped
                        // meanwhile. For example: tap popular row 2, then row 5 before the copy
                        // ends; row 2 is no longer selected, so its file is not played.
                        if (!isSelected(MusicListType.POPULAR, position) || playbackState != PlaybackState.DOWNLOADING) return;
                        // When the copy failed, the path is null and the track stays selected with
                        // no file.
                        trackPath = path;
                        if (path != null) {
                            play(path);
                        } else {
                            setPlaybackState(PlaybackState.IDLE);
                        }
                    }
                });
            }
        });
    }

    private void play(String path) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before preparing, so onPrepared can tell whether this player is still current.
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player that was stopped or replaced before it finished preparing does not
                // start.
                if (player != mediaPlayer) return;
                mp.start();
                setPlaybackState(PlaybackState.PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end of the track releases the player and returns the rows to IDLE.
                stopPlayback();
            }
        });
        // setDataSource or prepareAsync may throw. The player is then released and the state goes
        // back to IDLE.
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stopPlayback();
        }
    }

    private void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Always goes to IDLE and refreshes, even when nothing was playing.
        setPlaybackState(PlaybackState.IDLE);
    }

    private void setPlaybackState(PlaybackState state) {
        playbackState = state;
        notifyLists();
    }

    private void notifyLists() {
        popularAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetChanged();
    }

    private PlaybackState stateOf(MusicListType type, int position) {
        // Only the selected row shows the live state; every other row shows IDLE.
        return isSelected(type, position) ? playbackState : PlaybackState.IDLE;
    }

    private class PopularAdapter extends MusicListAdapter {
        @Override
        public int getCount() {
            // Zero rows until the catalogue is loaded.
            return popular == null ? 0 : popular.size();
        }

        @Override
        public AssetStore.Track getItem(int position) {
            return popular.get(position);
        }

        @Override
        protected void bindItemView(int position, MusicItemView itemView) {
            AssetStore.Track track = getItem(position);
            itemView.setSongName(track.name);
            itemView.setArtistName(track.artist);
            itemView.setState(isSelected(MusicListType.POPULAR, position), stateOf(MusicListType.POPULAR, position));
        }

        @Override
        protected void onItemSelected(int position) {
            // Passing a null path sends this tap through the cache copy.
            onTrackTapped(MusicListType.POPULAR, position, getItem(position).name, null);
        }
    }

    private class MyMusicAdapter extends SongCursorAdapter {
        MyMusicAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindSongView(String path, MusicItemView itemView) {
            // Device rows are matched by trackPath, not by position, while onTrackTapped tests the
            // tapped row's position through isSelected.
            boolean selected = selectedListType == MusicListType.MY && path.equals(trackPath);
            itemView.setState(selected, selected ? playbackState : PlaybackState.IDLE);
        }

        @Override
        protected void onSongSelected(int position, String path, String title, String artist) {
            onTrackTapped(MusicListType.MY, position, title, path);
        }
    }
}
