package shared.kit.io.files;

import android.os.Environment;

import java.io.File;

public final class StorageFolders {
    private StorageFolders() {
    }

    /** The folder of that name among the device's movies, made when missing. */
    public static String getFolderPath(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/" + name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
