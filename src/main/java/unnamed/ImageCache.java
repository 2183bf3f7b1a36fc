/*
 * Loads images by URL or resource path and keeps each result in a process-wide table keyed by the
 * full URL, so a repeat request for the same address returns the stored image without loading it
 * again. loadImage and loadImageWithBase both end in loadImageCached with async off. HTTP
 * addresses go through fetchHttpImage, which follows redirects, while other paths are read as
 * application resources. A failed load is replaced by the /wait.png placeholder, which is cached
 * as well, so the same URL is not tried again.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class ImageCache {

    /**
     * Keyed by the resolved URL, after baseUrl has been prefixed; shared by every caller and never
     * emptied here.
     */
    static Hashtable imageCache = new Hashtable();
    static boolean debugLoading = false;

    public static Image loadImage(String url) {
        return loadImageWithBase(url, null);
    }

    public static Image loadImageWithBase(String url, String baseUrl) {
        // This will load image in a foreground way. To load images in
        // background, use loadImageCached with async set.
        return loadImageCached(url, baseUrl, false);
    }

    public static Image loadImageCached(String url, String baseUrl, boolean async) {
        Image img = null;
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http://") && baseUrl != null) {
            url = baseUrl + url;
        }
        try {
            img = (Image) imageCache.get(url);
            if (img == null) {

                System.out.println("Tryinbg to get:" + url);
                // Any colon marks a network address. A bare path such as /icon.png is read as a
                // resource, and a one-character path is not loaded at all and gets the
                // placeholder.
                if (url.indexOf(':') != -1) {
                    System.out.println("Loading from web");

                    // With async the thread is started and img stays null here, so this call
                    // returns and caches the placeholder.
                    if (async) {
                        new Thread(new ImageFetchTask(url)).start();
                    } else {
                        img = fetchHttpImage(url);
                    }
                } else if (url.length() > 1) {
                    try {
                        img = Image.createImage(url);
                    } catch (java.io.IOException e) {
                        // a missing resource gets the placeholder below
                    }
                }
                if (img == null) {
                    img = Image.createImage("/wait.png");
                }
                imageCache.put(url, img);
                System.out.println("Ima creation ok..");
            }
        } catch (Exception e) {
            System.out.println("Error while creating image:" + url);
            e.printStackTrace();
            img = null;
        }

        return img;
    }

    static Image fetchHttpImage(String url) {
        HttpConnection conn = null;
        InputStream in = null;
        Image img = null;
        try {
            // At most five responses are followed; if every one is a redirect, the loop ends with
            // img still null.
            for (int redirects = 0; redirects < 5; redirects++) {
                conn = HttpFetcher.openConnection(url);
                int code = conn.getResponseCode();
                if (code == HttpConnection.HTTP_TEMP_REDIRECT || code == HttpConnection.HTTP_MOVED_TEMP
                        || code == HttpConnection.HTTP_MOVED_PERM) {
                    String hdr = conn.getHeaderField("Location");
                    hdr = hdr.indexOf("://") > 0 ? hdr : "http://"
                    + conn.getHost() + hdr;
                    url = hdr;
                    conn.close();
                } else if (code == HttpConnection.HTTP_OK) {
                    img = Util.loadImage(in = conn.openInputStream());
                    break;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return img;
    }

}
