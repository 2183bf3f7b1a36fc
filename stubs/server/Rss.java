/*
 * Part of the stand-in for the app's server (see AppServer): the feed subscription of opcode 22.
 * The server, not the phone, fetches the RSS (or Atom) document and reads its channel title and
 * items; AppServer turns them into a journal.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Rss {
    String title;
    final List<String[]> items = new ArrayList<String[]>(); // {title, text, link}
    final List<Long> times = new ArrayList<Long>();

    /**
     * Fetches url: a file the stand-in serves itself (www folder of the data directory) is read
     * from disk, anything else over HTTP without a proxy.
     */
    static Rss fetch(String url, File www) throws Exception {
        URL u = new URL(url);
        File local = AppServer.localFile(www, u.getHost(), u.getPath());
        if (local != null)
            return parse(Files.readAllBytes(local.toPath()));
        HttpURLConnection c = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setInstanceFollowRedirects(true);
        if (c.getResponseCode() != 200)
            throw new IOException("HTTP " + c.getResponseCode());
        InputStream in = c.getInputStream();
        try {
            return parse(AppServer.readAll(in));
        } finally {
            in.close();
        }
    }

    static Rss parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setExpandEntityReferences(false);
        // old feeds name DTDs on hosts long gone: they are not fetched
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        Element root = doc.getDocumentElement();
        boolean atom = root.getTagName().equals("feed");
        Element channel = atom ? root : child(root, "channel");
        if (!atom && channel == null)
            throw new IOException("not an RSS feed");
        Rss rss = new Rss();
        rss.title = text(channel, "title");
        NodeList list = channel.getElementsByTagName(atom ? "entry" : "item");
        for (int i = 0; i < list.getLength(); i++) {
            Element item = (Element) list.item(i);
            String body = text(item, atom ? "summary" : "description");
            if (body.length() == 0)
                body = text(item, "content");
            String link = text(item, "link");
            Element l = child(item, "link");
            if (atom && l != null)
                link = l.getAttribute("href");
            rss.items.add(new String[] {text(item, "title"), body, link});
            rss.times.add(Long.valueOf(date(text(item, atom ? "updated" : "pubDate"))));
        }
        if (rss.title.length() == 0)
            rss.title = "feed";
        return rss;
    }

    private static Element child(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
                return (Element) n;
        return null;
    }

    private static String text(Element e, String tag) {
        Element c = child(e, tag);
        return c == null ? "" : c.getTextContent().trim();
    }

    /** RFC 822 (RSS) or ISO 8601 (Atom) date in ms, rounded to seconds; 0 when unreadable. */
    static long date(String s) {
        String[] forms = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
                "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};
        for (String form : forms) {
            try {
                long t = new SimpleDateFormat(form, Locale.US).parse(s.replace(" GMT", " +0000")).getTime();
                return t - t % 1000;
            } catch (Exception e) {
            }
        }
        return 0;
    }
}
