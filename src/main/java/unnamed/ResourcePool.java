package unnamed;

/** Pooled network resources: release closes the HTTP client's idle connections. */
public class ResourcePool {

    public static void release() {
        HttpClient.evictConnections();
    }
}
