/*
 * Stand-in for the video engine's creator (the maker's engine and its upload are not rebuilt
 * here). A run renders the project in the background, one frame a second of its length, into a
 * file in the output folder headed by the project's title, theme, music, length and media; then
 * it hands the file to the server stand-in, which answers its hash id and address. No network
 * reached means FAILED_NO_INTERNET.
 */
package com.talvelia.videomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.project.MovieSettings;
import com.talvelia.videomaker.project.OutputConfig;

import common.core.net.AppServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class VideoCreator {
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_HASH_ID = "hash_id";
    public static final String EXTRA_IS_PUBLIC = "is_public";

    public enum State { PROCESSING, FINISHED, FAILED, FAILED_NO_INTERNET }

    private final Context context;
    private final AppServer server;
    private final Class<? extends Activity> resultActivity;
    private volatile State state = State.FAILED;
    private volatile float progress;
    private VideoProject project;
    private Thread job;
    private String path;
    private String hashId;

    public VideoCreator(Context context, AppServer server, Class<? extends Activity> resultActivity) {
        this.context = context.getApplicationContext();
        this.server = server;
        this.resultActivity = resultActivity;
    }

    public State getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    public synchronized void start(Context context, VideoProject project) {
        cancel();
        this.project = project;
        state = State.PROCESSING;
        progress = 0;
        job = new Thread(new Runnable() {
            @Override
            public void run() {
                render(Thread.currentThread());
            }
        }, "VideoCreator");
        job.start();
    }

    public void retry(Context context) {
        if (project != null) start(context, project);
    }

    public synchronized void cancel() {
        if (job != null) {
            job.interrupt();
            job = null;
            state = State.FAILED;
        }
    }

    private void render(Thread self) {
        if (!isOnline()) {
            finish(self, State.FAILED_NO_INTERNET, null, null);
            return;
        }
        OutputConfig output = project.getOutput();
        MovieSettings settings = project.getSettings();
        File file = new File(output.getFolder(), "Slideshow_" + System.currentTimeMillis() + ".mp4");
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                StringBuilder header = new StringBuilder()
                        .append("title=").append(settings.getTitle())
                        .append("\ntheme=").append(settings.getThemeId())
                        .append("\nmusic=").append(settings.getMusicPath())
                        .append("\nlength=").append(settings.getDuration());
                for (MediaItem item : project.getRenderer().getMedia()) header.append("\nmedia=").append(item.getPath());
                out.write(header.append("\n\n").toString().getBytes(StandardCharsets.UTF_8));
                int frames = (int) Math.max(1, settings.getDuration() / 1000);
                for (int i = 0; i < frames; i++) {
                    if (self.isInterrupted()) break;
                    Bitmap frame = project.getRenderer().renderFrame(output.getWidth(), output.getHeight(), i * 1000L);
                    frame.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    frame.recycle();
                    progress = (i + 1f) / (frames + 1);
                }
            }
            if (self.isInterrupted()) {
                file.delete();
                return;
            }
            if (!isOnline()) {
                finish(self, State.FAILED_NO_INTERNET, null, null);
                return;
            }
            finish(self, State.FINISHED, file.getPath(), server.publish(file));
        } catch (IOException e) {
            file.delete();
            finish(self, State.FAILED, null, null);
        }
    }

    private synchronized void finish(Thread self, State result, String path, String hashId) {
        if (job != self) return;
        this.path = path;
        this.hashId = hashId;
        if (result == State.FINISHED) progress = 1;
        state = result;
        job = null;
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Opens the result screen with the movie; Messenger's pick intent is handed on to it. */
    public void showResult(Activity activity) {
        Intent intent;
        if (Intent.ACTION_PICK.equals(activity.getIntent().getAction())) {
            intent = activity.getIntent().setClass(activity, resultActivity).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        } else {
            intent = new Intent(activity, resultActivity);
        }
        intent.putExtra(EXTRA_VIDEO_PATH, path).putExtra(EXTRA_VIDEO_URL, server.getUrl(hashId))
                .putExtra(EXTRA_HASH_ID, hashId).putExtra(EXTRA_IS_PUBLIC, server.isPublic(hashId));
        activity.startActivity(intent);
    }

    /** Keeps the state and result under that id, for a creator of a later process. */
    public void saveState(Context context, long id) {
        try {
            prefs(context).edit().putString(Long.toString(id), new JSONObject().put("state", state.name())
                    .put("progress", progress).put("path", path).put("hashId", hashId).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes back the state kept under that id, unless this creator has a run of its own. */
    public synchronized void restoreState(Context context, long id) {
        String saved = prefs(context).getString(Long.toString(id), null);
        prefs(context).edit().remove(Long.toString(id)).apply();
        if (saved == null || project != null) return;
        try {
            JSONObject json = new JSONObject(saved);
            State savedState = State.valueOf(json.getString("state"));
            // A run of an ended process can't go on.
            state = savedState == State.PROCESSING ? State.FAILED : savedState;
            progress = (float) json.getDouble("progress");
            path = json.optString("path", null);
            hashId = json.optString("hashId", null);
        } catch (JSONException e) {
            state = State.FAILED;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("video_creator", Context.MODE_PRIVATE);
    }
}
