/*
 * Writes plain-text banners to the PrintWriter given at construction: upDownLines frames lines
 * between two rows of '=', and underline prints a title over a row of '-', optionally followed by
 * items or properties indented through tabbed. The writer is flushed after writing, so output
 * appears immediately.
 */
package es.qualefen.utils.text;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
* Class PrettyPrinter. This is used to make logs pretty (cool).
*/
public class PrettyPrinter {
    /**
     * PrintWriter to print messages
     */
    private PrintWriter m_printWriter = null;

    /**
     * Constructor
     * @param _printWriter PrintWriter to print messages
     */
    public PrettyPrinter(PrintWriter _printWriter) {
        m_printWriter = _printWriter;
    }

    /**
     * Double underline logging
     */
    public void upDownLines(String[] _string) {
        int length = 0;
        for (int i = 0; i < _string.length; i++) {
            // Finds the longest input line; an empty array leaves 0 and gives rules of "==".
            length = Math.max(length, _string[i].length());
        }

        // The rule is two characters wider than the longest line: a longest line of 8 gives 10
        // '='.
        int fullLengh = length + 2;
        String line = StringUtils.repeat("=", fullLengh);

        m_printWriter.println();
        m_printWriter.println(line);
        for (int i = 0; i < _string.length; i++) {
            // Pads each line on both sides to the longest length, so "ab" among lines of 6 prints
            // as "  ab  ".
            String s = StringUtils.center(_string[i], length, " ");
            m_printWriter.println(s);
        }

        m_printWriter.println(line);
        m_printWriter.flush();
    }

    /**
     * Double underline logging
     */
    public void upDownLines(String _string) {
        upDownLines(new String[] {_string});
    }

    /**
     * Simple underline logging
     */
    public void underline(String _title, String[] _string) {
        underline(_title);
        for (int i = 0; i < _string.length; i++) {
            tabbed(_string[i]);
        }

        m_printWriter.flush();
    }


    /**
     * Simple underline logging
     */
    public void underline(String _title, String _string) {
        underline(_title);
        m_printWriter.println(_string);

        m_printWriter.flush();
    }

    /**
     * Simple underline logging
     */
    public void underline(String _string) {
        // The dashes match the title length exactly.
        int legth = _string.length();
        String line = StringUtils.repeat("-", legth);

        m_printWriter.println();
        m_printWriter.println(_string);
        m_printWriter.println(line);

        m_printWriter.flush();
    }

    /**
     * Simple underline logging
     */
    public void underline(String _title, Properties _properties) {
        underline(_title);
        Enumeration<?> keys = _properties.keys();
        while (keys.hasMoreElements()) {
            // Keys must be Strings or this cast fails; Properties enumerates them in hash order,
            // not insertion order.
            String key = (String) keys.nextElement();
            String value = _properties.getProperty(key);
            tabbed(key + ":" + value);
        }
    }

    /**
     * Simple tabbed logging
     */
    public void tabbed(String _string) {
        // Four spaces set items apart from the title above them.
        String s = "    " + _string;
        m_printWriter.println(s);
        m_printWriter.flush();
    }
}
