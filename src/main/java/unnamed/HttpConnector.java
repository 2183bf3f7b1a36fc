package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

/**
 * Opens http and https URLs through the Generic Connection Framework. The shared map holds
 * request properties (name to value) set on every connection.
 */
public class HttpConnector extends ResourceSource {
    private final ObjectMap properties;

    public HttpConnector(String protocol, ObjectMap properties) {
        super(protocol);
        this.properties = properties;
    }

    public StreamConnection openStream(String url) throws IOException {
        HttpConnection conn = (HttpConnection) Connector.open(url);
        if (properties != null) {
            Object[] keys = properties.keyArray();
            for (int i = 0; i < keys.length; i++) {
                conn.setRequestProperty((String) keys[i], (String) properties.get(keys[i]));
            }
        }
        return conn;
    }
}
