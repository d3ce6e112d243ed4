package com.talvelia.ezslidelyshowExp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's media store, for tests: rows over files that the test writes, by table. */
public class TestMediaStore extends ContentProvider {
    /**
     * Table name to rows; each row maps a column name to its value.
     */
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /**
     * One counter for all tables, so ids and dates are unique across images, video and audio.
     */
    private long nextId = 1;

    public static TestMediaStore install() {
        // Using the "media" authority makes the app's resolver reach this provider for media store
        // uris.
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    public File image(String name) throws IOException {
        return add("images", name, null, null);
    }

    public File video(String name, long duration) throws IOException {
        return add("video", name, duration, null);
    }

    public File audio(String title, String artist) throws IOException {
        // Every audio row has a fixed duration of 2000.
        return add("audio", title, 2000L, artist);
    }

    /** A row whose file can't be read. */
    public File missingImage(String name) throws IOException {
        File file = add("images", name, null, null);
        // The row stays while its file is removed, so readers get a path with nothing behind it.
        file.delete();
        return file;
    }

    private File add(String table, String name, Long duration, String artist) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's content is just the bytes of its name.
            out.write(name.getBytes());
        }
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns._ID, nextId);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The date equals the id before the counter advances: the first row gets id 1 and date 1,
        // the next gets 2 and 2.
        row.put(MediaStore.MediaColumns.DATE_ADDED, nextId++);
        row.put(MediaStore.MediaColumns.TITLE, name);
        // Non-audio rows store a null artist.
        row.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        row.put(MediaStore.MediaColumns.DURATION, duration);
        // A table's list is created on its first row.
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // An unknown table yields an empty cursor with the requested columns.
        for (Map<String, Object> row : tables.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
            Object[] values = new Object[projection.length];
            // Columns a row lacks come back as null; the rows are not filtered and the sort order
            // is ignored.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // No setup is needed, so creation always reports success.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
