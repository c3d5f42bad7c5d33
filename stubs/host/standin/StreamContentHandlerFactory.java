// Host piece: Android's URLConnection.getContent hands back the response stream (it has no content handlers), while the JDK's turns an image into an AWT image source; install() makes the host behave like Android.
package standin;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

public class StreamContentHandlerFactory implements ContentHandlerFactory {

	/** Sets this factory for the JVM; the JDK takes one factory only, so later calls find it set. */
	public static void install() {
		try {
			URLConnection.setContentHandlerFactory(new StreamContentHandlerFactory());
		} catch (Error alreadySet) {
			// set by an earlier test in this JVM
		}
	}

	@Override
	public ContentHandler createContentHandler(String mimetype) {
		return new ContentHandler() {
			@Override
			public Object getContent(URLConnection connection) throws IOException {
				return connection.getInputStream();
			}
		};
	}
}
