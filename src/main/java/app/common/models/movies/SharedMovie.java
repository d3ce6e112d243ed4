package app.common.models.movies;

/** A made movie: its file, its address and hash id on the server, and whether it is public. */
public class SharedMovie {
    private final String path;
    private final String url;
    private final String hashId;
    private boolean isPublic;

    public SharedMovie(String path, String url, String hashId, boolean isPublic) {
        this.path = path;
        this.url = url;
        this.hashId = hashId;
        this.isPublic = isPublic;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getHashId() {
        return hashId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
}
