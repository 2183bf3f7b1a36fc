package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A text with markup, shown as a StyledText of its own.
 */
public class TextItem extends StyledText {
    public TextItem(String text) throws IOException {
        super(Resources.textStyle);
        parseStream(new ByteArrayInputStream((text != null ? text : "").getBytes("UTF-8")), "UTF-8");
    }
}
