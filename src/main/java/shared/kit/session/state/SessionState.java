package shared.kit.session.state;

/** State that lasts as long as the app's process. */
public final class SessionState {
    private static boolean storagePermissionDenied;
    private static String titleArgument;

    private SessionState() {
    }

    /** Set when storage access was refused for good: the system asks no more. */
    public static void setStoragePermissionDenied(boolean denied) {
        storagePermissionDenied = denied;
    }

    public static boolean isStoragePermissionDenied() {
        return storagePermissionDenied;
    }

    public static void setTitleArgument(String argument) {
        titleArgument = argument;
    }

    public static String getTitleArgument() {
        return titleArgument;
    }
}
