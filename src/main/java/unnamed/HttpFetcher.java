/*
 * Fetches a URL on its own thread and hands the body to an optional HttpHandler. run follows up to
 * ten redirects and adds Basic authentication when a user is set. It then either lets the handler
 * consume the stream or reads it byte by byte, passing each completed line to onLine and
 * collecting the text in output. A res: URL is served from the class resources instead.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// fetches the body of a response
public class HttpFetcher implements Runnable {

	public StringBuffer output = new StringBuffer();

	// the url we fetch
	private String url;

	boolean started = false;

	HttpHandler callback = null;

	// credentials for basic authentication
	private String user;
	private String password;
	private String method = "GET";
	// http shared query string
	public static String sharedQuery = null;

	public HttpFetcher(String url) {
		this.url = url;
	}

	public void start() {
		new Thread(this).start();
	}

	/**
	 * sharedQuery is static, so when set it is appended to the URL of every fetch, joined with ?
	 * or & depending on whether the URL already has a query.
	 */
	public static HttpConnection openConnection(String url) throws IOException {
		if (sharedQuery != null) {
			if (url.indexOf('?') == -1) {
				url += "?" + sharedQuery;
			} else {
				url += "&" + sharedQuery;
			}
		}
		return (HttpConnection) Connector.open(url);
	}

	public void setCallback(HttpHandler callback) {
		this.callback = callback;
	}

	public void run() {
		InputStream in = null;
		HttpConnection connection = null;
		String requestUrl = null;
		// Resource URLs skip HTTP and the loop below. Without a callback nothing is read, and
		// onComplete is not called on this path.
		if (url.startsWith("res:")) {
			if (callback != null) {
				try {
					in = getClass().getResourceAsStream(url.substring(4));
					callback.onResponse(in, null);
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(-1);
				}
			}
			return;
		}
		requestUrl = url;
		try {
			// maximum of 10 requests
			int responseStatus = -1;
			// The condition increments before testing, so the body runs for i 1 through 10. After
			// ten redirects the last 3xx status falls through to the non-200 check.
			for (int i = 0; i++ < 10;) {
				Util.log("URL:" + requestUrl);
				connection = openConnection(requestUrl);
				connection.setRequestMethod(method);
				if (this.user != null) {
					String base64 = encodeBase64String(user + ":" + password);
					connection.setRequestProperty("Authorization", "Basic "
							+ base64);
				}
				responseStatus = connection.getResponseCode();

				connection.getType();
				// handle the response status
				switch (responseStatus) {
				case HttpConnection.HTTP_TEMP_REDIRECT: // 307
				case HttpConnection.HTTP_MOVED_TEMP: // Redirecting
				case HttpConnection.HTTP_MOVED_PERM: {
					String location = connection
							.getHeaderField("Location");
					if (!location.startsWith("http://")
							&& !location.startsWith("https://")) {
						// a relative location keeps the scheme, host and port of the request
						location = HtmlPage.getOrigin(requestUrl) + location;
					}
					requestUrl = location;
					connection.close();
					Util.log("Status:" + responseStatus + " Redirecting to "
							+ requestUrl);
					continue;
				}
				}
				// got something, break from loop
				break;
			}
			int b;
			// 200 OK
			if (responseStatus != HttpConnection.HTTP_OK) {
				// With a callback, onError is reported and the return skips onComplete. Without
				// one, the thrown IOException lands in the catch below and is shown by
				// Util.showError.
				output.append("Error:" + responseStatus);
				// report the error
				if (callback != null) {
					callback.onError(responseStatus);
				} else {
					throw new IOException("Response status not OK ["
							+ responseStatus + "]");
				}
				return;
			}
			in = connection.openInputStream();
			// a handler that takes the stream itself skips line reading
			if (callback == null || callback.onResponse(in, connection)) {
				// Bytes are buffered until a newline and then decoded together as UTF-8, so
				// multi-byte characters are not split. A false from onLine stops reading and skips
				// onComplete.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				String line;
				// read line by line
				while ((b = in.read()) != -1) {
					baos.write(b);
					if (b == '\n') {
						line = new String(baos.toByteArray(), "UTF-8");
						if (callback != null) {
							if (!callback.onLine(this, line)) {
								return;
							}
						}
						baos.reset();
						// append the line to output
						output.append(line);
						System.out.println(line);
					}
				}
				output.append(new String(baos.toByteArray(), "UTF-8"));
				Util.log("\nLu:" + output.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Util.showError(e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached after a full read, after a handler that kept the stream, or after a caught
		// exception.
		if (callback != null) {
			callback.onComplete(this);
		}

	}

	public static String encodeBase64(byte[] binaryData) {
		return encodeInto(binaryData, 0, binaryData.length, null).toString();
	}

	public static String encodeBase64String(String plainText) {
		return encodeBase64(plainText.getBytes());
	}

	static final char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Encodes len bytes from offset, turning each three input bytes into four characters and
	 * adding a CRLF after every fifteen groups. One or two leftover bytes are padded with = signs,
	 * so the two bytes 0x4D 0x61 give TWE=.
	 */
	public static StringBuffer encodeInto(byte[] binaryData, int offset, int len,
			StringBuffer buf) {
		if (buf == null)
			buf = new StringBuffer(binaryData.length * 3 / 2);

		int end = offset + len - 3;
		int i = offset;
		int n = 0;

		while (i <= end) {
			int d = ((binaryData[i] & 0x0ff) << 16)
					| ((binaryData[i + 1] & 0x0ff) << 8)
					| (binaryData[i + 2] & 0x0ff);

			buf.append(BASE64_ALPHABET[(d >> 18) & 63]);
			buf.append(BASE64_ALPHABET[(d >> 12) & 63]);
			buf.append(BASE64_ALPHABET[(d >> 6) & 63]);
			buf.append(BASE64_ALPHABET[d & 63]);

			i += 3;

			// n counts groups and reaches 14 at the check on the fifteenth group, so each line
			// holds 60 characters.
			if (n++ >= 14) {
				n = 0;
				buf.append("\r\n");
			}
		}

		if (i == offset + len - 2) {
			int d = ((binaryData[i] & 0x0ff) << 16)
					| ((binaryData[i + 1] & 0x0ff) << 8);

			buf.append(BASE64_ALPHABET[(d >> 18) & 63]);
			buf.append(BASE64_ALPHABET[(d >> 12) & 63]);
			buf.append(BASE64_ALPHABET[(d >> 6) & 63]);
			buf.append("=");
		} else if (i == offset + len - 1) {
			int d = (binaryData[i] & 0x0ff) << 16;

			buf.append(BASE64_ALPHABET[(d >> 18) & 63]);
			buf.append(BASE64_ALPHABET[(d >> 12) & 63]);
			buf.append("==");
		}

		return buf;
	}

}
