package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import cn.fenbedex.corelib.core.Logger;

/**
 * A GET whose body is kept in a file (dir/name). The callback accepts a body by returning true; an
 * accepted network body replaces the file.
 */
public class CachedRequest {

    public interface Callback {
        /** fromCache: the body came from the file. Return whether it was usable. */
        boolean onResponse(String content, boolean fromCache);
    }

    private final String url;
    private final File file;

    public CachedRequest(String url, String dir, String name) {
        this.url = url;
        this.file = new File(dir, name);
    }

    /** The cached body if the callback accepts it, else the network's. */
    public void request(Callback callback) {
        String cached = read();
        if (cached != null && callback.onResponse(cached, true)) {
            return;
        }
        refresh(callback, true);
    }

    /** Fetches anew; with force false a usable cached body is offered first. */
    public void refresh(final Callback callback, boolean force) {
        if (!force) {
            String cached = read();
            if (cached != null && callback.onResponse(cached, true)) {
                return;
            }
        }
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                if (e != null || result == null) {
                    Logger.debug("CachedRequest", url + " failed: " + e);
                    return;
                }
                if (callback.onResponse(result, false)) {
                    write(result);
                }
            }
        });
    }

    private String read() {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private void write(String content) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logException(e);
        }
    }
}
