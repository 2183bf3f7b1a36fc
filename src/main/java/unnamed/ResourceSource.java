package unnamed;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * Opens connections for one URL scheme of an HtmlPage.
 */
public abstract class ResourceSource {
    private final String protocol;

    public ResourceSource(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public abstract StreamConnection openStream(String url) throws IOException;
}
