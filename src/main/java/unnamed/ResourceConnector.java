package unnamed;

import javax.microedition.io.StreamConnection;

/**
 * Opens a ResourceLoader for each URL; the default protocol name is "resource".
 */
public class ResourceConnector extends ResourceSource {

  public ResourceConnector() {
    this("resource");
  }
  
  public ResourceConnector(String protocol) {
    super(protocol);
  }
  
  public StreamConnection openStream(String url) {
    return new ResourceLoader(url);
  }
}
