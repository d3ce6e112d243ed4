package shared.kit.cache;

public final class CacheEvents {
    private CacheEvents() {
    }

    /** Listener of cache events; nothing reports any yet. */
    public interface Listener {
    }
}
