package escape;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Stand-in for the string escaper: hands on to commons-text's Java escaping.
 */
public final class StringEscaper {
    private StringEscaper() {}

    public static void escape(Writer writer, String input) throws IOException {
        StringEscapeUtils.ESCAPE_JAVA.translate(input, writer);
    }
}
