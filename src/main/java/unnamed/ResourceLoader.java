/*
 * Serves a file from the application's jar as a read-only StreamConnection. The constructor turns
 * the URL into an absolute jar path, and openInputStream looks that path up. Output streams always
 * fail, and close does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * Connection to a file of the application's jar, named by a "resource://name" URL.
 */
public class ResourceLoader implements StreamConnection {
    private final String path;

    public ResourceLoader(String url) {
        String name = url;
        int i = name.indexOf("://");
        if (i >= 0) {
            name = name.substring(i + 3);
        }
        path = name.startsWith("/") ? name : "/" + name;
    }

    public InputStream openInputStream() throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        // getResourceAsStream returns null for a missing file, so that case becomes an
        // IOException.
        if (in == null) {
            throw new IOException("resource not found: " + path);
        }
        return in;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        throw new IOException("read only: " + path);
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        throw new IOException("read only: " + path);
    }

    public void close() {
    }
}
