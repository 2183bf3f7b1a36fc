/*
 * Callback interface through which an HTTP fetch reports the response stream, each text line,
 * completion and an error status.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public interface HttpHandler {

    public abstract boolean onResponse(InputStream in, HttpConnection connection);

    public abstract void onComplete(HttpFetcher fetcher);

    public abstract boolean onLine(HttpFetcher fetcher, String line);

    public abstract void onError(int status);
}
