package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Callbacks an HttpFetcher makes while running one HTTP exchange.
 */
public interface HttpHandler {

    public abstract boolean onResponse(InputStream inputstream, HttpConnection httpconnection);

    public abstract void onComplete(HttpFetcher httpfetcher);

    public abstract boolean onLine(HttpFetcher httpfetcher, String s);

    public abstract void onError(int i);
}
