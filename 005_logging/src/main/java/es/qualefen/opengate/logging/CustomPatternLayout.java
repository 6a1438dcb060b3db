/*
 * Rewrites every %n in a conversion pattern as tab, NUL character, tab, then %n, so each formatted
 * record ends with that marker just before the line separator.
 */
package es.qualefen.opengate.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.PatternLayout;

public class CustomPatternLayout extends PatternLayout {

    private static final Pattern pattern = Pattern.compile("%n");

    private final String separator = new StringBuffer().append('\t').append('\0').append('\t').append("%n").toString();

    @Override
    public void setConversionPattern(String conversionPattern) {
        Matcher matcher = pattern.matcher(conversionPattern);
        super.setConversionPattern(matcher.replaceAll(separator));
    }

}
