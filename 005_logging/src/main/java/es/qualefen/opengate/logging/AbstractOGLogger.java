/*
 * Wraps a log4j Logger so that each record is written as a single line. Every logging method first
 * puts the zero-padded hexadecimal thread id into the MDC under "thn". It then renders the message
 * through the hierarchy's renderer map and turns line breaks, including those in appended stack
 * traces, into an arrow character before calling the wrapped logger. unregisterClassAndMethod runs
 * in a finally block after each call. trace and every debug overload check the level first and,
 * when it is off, send a warning to LoggingInitializer's root logger instead of logging.
 */
package es.qualefen.opengate.logging;

import es.qualefen.opengate.exception.RootExceptionInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/*package*/ class AbstractOGLogger {
	/**
	 * Ten zeros used to left-pad the hexadecimal thread id; registerContextInfo keeps only as many
	 * zeros as the id string is short of ten characters.
	 */
	private static final String LONG_MASK = "0000000000";
	
	/**
	 * Supplies the renderer map used for every message: the custom hierarchy that
	 * LoggingInitializer builds, which turns any Object into text.
	 */
	private static final Hierarchy hierarchy;
	
	private final String category;
	
	protected final Logger logger;
	
	static {
		// initialize() forces LoggingInitializer's static setup, which builds the hierarchy and
		// loads the configuration, before the hierarchy is read on the next line.
		LoggingInitializer.initialize();
		hierarchy = LoggingInitializer.getCustomHierarchy();
	}
	
	protected AbstractOGLogger(Logger logger, String category) {
		this.logger = logger;
		this.category = category;
	}

	protected void registerContextInfo() {
		String thn = Long.toString(Thread.currentThread().getId(), 16);
		// Example: thread id 26 gives "1a", substring(2) keeps eight zeros, and the MDC value
		// "thn" becomes "000000001a".
		MDC.put("thn", LONG_MASK.substring(thn.length()) + thn);
	}

	protected void unregisterClassAndMethod() {
	}
	
	protected boolean isTraceEnabled() {
		// Level.isGreaterOrEqual makes this true only when the effective level is TRACE or lower,
		// such as ALL.
		return Level.TRACE.isGreaterOrEqual(logger.getEffectiveLevel()); 
	}
	
	protected void trace(Object msg) {
		// A disabled level is not silently skipped: a warning naming this logger goes to the root
		// logger instead, so callers are expected to guard with isTraceEnabled first.
		if (!logger.isEnabledFor(Level.TRACE)) {
			String name = logger.getName();
			LoggingInitializer.getRootLogger()
				.warn(new StringBuilder()
					.append("TODO").append(" at ").append(name).append(" logger. ")
					.append("Check level with logger.isTraceEnabled() before invoking logger.trace. ")
					.toString());
		} else {
			registerContextInfo();
			try {
				logger.log(Level.TRACE, replaceNewLineCharacter(msg));
			} finally {
				unregisterClassAndMethod();
			}
		}
	}

	protected boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	
	protected void debug(Object msg) {
		// Same guard as trace; all three debug overloads warn on the root logger instead of
		// logging when DEBUG is off.
		if (!logger.isDebugEnabled()) {
			String name = logger.getName();
			LoggingInitializer.getRootLogger()
				.warn("TODO at " + name + ". Check level with logger.isDebugEnabled() before invoking logger.debug. ");
		} else {
			registerContextInfo();
			try {
				logger.debug(replaceNewLineCharacter(msg));
			} finally {
				unregisterClassAndMethod();
			}
		}
	}

	protected void debug(Object msg, Throwable throwable) {
		if (!logger.isDebugEnabled()) {
			String name = logger.getName();
			LoggingInitializer.getRootLogger()
				.warn("TODO at " + name + ". Check level with logger.isDebugEnabled() before invoking logger.debug. ");
		} else {
			registerContextInfo();
			try {
				String finalMsg = appendMsgToException(msg, throwable);
				logger.debug(finalMsg);
			} finally {
				unregisterClassAndMethod();
			}
		}
	}
	
	protected void debug(Object msg, RootExceptionInterface throwable) {
		if (!logger.isDebugEnabled()) {
			String name = logger.getName();
			LoggingInitializer.getRootLogger()
				.warn("TODO at " + name + ". Check level with logger.isDebugEnabled() before invoking logger.debug. ");
		} else {
			registerContextInfo();
			try {
				String finalMsg = appendMsgToException(msg, throwable);
				logger.debug(finalMsg);
			} finally {
				unregisterClassAndMethod();
			}
		}
	}
		
	protected boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}
	
	protected void info(Object msg) {
		// Unlike trace and debug, the info, warn and error methods do no level check here and
		// leave filtering to log4j itself.
		registerContextInfo();
		try {
			logger.info(replaceNewLineCharacter(msg));
		} finally {
			unregisterClassAndMethod();
		}
	}

	protected void info(Object msg, Throwable throwable) {
		registerContextInfo();
		try {
			String finalMsg = appendMsgToException(msg, throwable);
			logger.info(finalMsg);
		} finally {
			unregisterClassAndMethod();
		}
	}

	protected void info(Object msg, RootExceptionInterface throwable) {
		registerContextInfo();
		try {
			String finalMsg = appendMsgToException(msg, throwable);
			logger.info(finalMsg);
		} finally {
			unregisterClassAndMethod();
		}
	}
	
	protected void warn(Object msg) {
		registerContextInfo();
		try {
			logger.warn(replaceNewLineCharacter(msg));
		} finally {
			unregisterClassAndMethod();
		}
	}

	protected void warn(Throwable throwable) {
		registerContextInfo();
		try {
			// The stack trace is printed into a string and flattened to one line, then logged as
			// the message.
			StringWriter stringWriter = writeException(throwable);
			logger.warn(replaceNewLineCharacter(stringWriter.toString()));
		} finally {
			unregisterClassAndMethod();
		}
	}
	
	protected void warn(Object msg, Throwable throwable) {
		registerContextInfo();
		try {
			String finalMsg = appendMsgToException(msg, throwable);
			logger.warn(finalMsg);
		} finally {
			unregisterClassAndMethod();
		}
	}
	
	protected void warn(Object msg, RootExceptionInterface throwable) {
		registerContextInfo();
		try {
			String finalMsg = appendMsgToException(msg, throwable);
			logger.warn(finalMsg);
		} finally {
			unregisterClassAndMethod();
		}
	}
	
	protected void error(Throwable e) {
		registerContextInfo();
		try {
			StringWriter stringWriter = writeException(e);
			logger.error(replaceNewLineCharacter(stringWriter.toString()));
		} finally {
			unregisterClassAndMethod();
		}
	}
	
	protected void error(RootExceptionInterface e) {
		registerContextInfo();
		try {
			StringWriter stringWriter = writeException(e);
			logger.error(replaceNewLineCharacter(stringWriter.getBuffer().toString()));
		} finally {
			unregisterClassAndMethod();
		}
	}
	
	protected void error(Object msg) {
		registerContextInfo();
		try {
			logger.error(replaceNewLineCharacter(msg));
		} finally {
			unregisterClassAndMethod();
		}
	}

	protected void error(Object msg, Throwable throwable) {
		registerContextInfo();
		try {
			String finalMsg = appendMsgToException(msg, throwable);
			logger.error(finalMsg);
		} finally {
			unregisterClassAndMethod();
		}
	}
						
	/**
	 * A null throwable yields an empty writer, so callers get an empty string rather than an
	 * exception.
	 */
	private StringWriter writeException(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		if (throwable != null) {
			PrintWriter printWriter = new PrintWriter(stringWriter);
			throwable.printStackTrace(printWriter);
			try {
				// Closing the PrintWriter flushes what it holds into the StringWriter before the
				// caller reads the buffer; close failures are ignored.
				printWriter.close();
			} catch (Throwable e) {
				//ignore
			}
			try {
				stringWriter.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return stringWriter;
	}

	/**
	 * Same steps as the Throwable version, relying on RootExceptionInterface's own
	 * printStackTrace(PrintWriter).
	 */
	private StringWriter writeException(RootExceptionInterface throwable) {
		StringWriter stringWriter = new StringWriter();
		if (throwable != null) {
			PrintWriter printWriter = new PrintWriter(stringWriter);
			throwable.printStackTrace(printWriter);
			try {
				printWriter.close();
			} catch (Throwable e) {
				//ignore
			}
			try {
				stringWriter.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return stringWriter;
	}

	private String appendMsgToException(Object msg, Throwable throwable) {
		// Rendering through the hierarchy applies any object renderers configured there; a null
		// result becomes the text "null".
		String rendered = hierarchy.getRendererMap().findAndRender(msg);
		if (rendered == null)
			rendered = "null";
		StringWriter stringWriter = writeException(throwable);
		// Two inserts at position 0 give the rendered text, a space, then the stack trace. For
		// example, "fail" with trace "E: x\n\tat A.b\n" becomes "fail E: x↵\tat A.b↵", and a null
		// throwable gives "fail ".
		String finalMsg = replaceNewLineCharacter(
				stringWriter.getBuffer().insert(0, " ").insert(0, rendered).toString());
		return finalMsg;
	}

	private String appendMsgToException(Object msg, RootExceptionInterface throwable) {
		String rendered = hierarchy.getRendererMap().findAndRender(msg);
		if (rendered == null)
			rendered = "null";
		StringWriter stringWriter = writeException(throwable);
		String finalMsg = replaceNewLineCharacter(
				stringWriter.getBuffer().insert(0, " ").insert(0, rendered).toString());
		return finalMsg;
	}
	
	/**
	 * Solo reemplaza NewLine por NewLine Arrow (cuando sea posible)
	 * @param msg mensaje a formatear
	 * @return mensaje formatado con el separador
     */
	private String replaceNewLineCharacter(Object msg) {
		// Renders msg with the hierarchy's renderers first. The output keeps the same length,
		// because each '\n' becomes the arrow U+21B5 and a '\r' just before it becomes a space.
		String rendered = hierarchy.getRendererMap().findAndRender(msg);
		int i;
		if (rendered == null)
			return "null";

		// sin \n se devuelve tal cual
		if ((i = rendered.indexOf('\n')) == -1)
			return rendered;

		// chars de entrada
		char [] chars = rendered.toCharArray();
		// Trace for "a\r\nb\n": i=2, the '\r' at 1 becomes a space and index 2 becomes the arrow.
		// The inner loop stops at the next '\n' at 4, which is converted too, and then i reaches 5
		// and the loop ends, giving "a ↵b↵".
		do {
			if (i != 0 && chars[i-1] == '\r')
				chars[i-1] = ' ';
			chars[i] = 0x21B5;
			do { i++; } while (i != chars.length && chars[i] != '\n');
		} while (i < chars.length);

		return new String(chars);
	}
	
	/**
	 * Solo reemplaza NewLine por NewLine Arrow (cuando sea posible)
	 * @param msg mensaje a formatear
     * @return mensaje formatado con el separador
     */
	private String replaceNewLineCharacter(String msg) {
        // String overload of the same conversion without rendering; Java picks it whenever the
        // argument's static type is String, as with the stack-trace text from writeException.
        int i;
        if (msg == null) return "null";

        // sin \n se devuelve tal cual
        if ((i = msg.indexOf('\n')) == -1) return msg;

        // chars de entrada
        char [] chars = msg.toCharArray();
        do {
            if (i != 0 && chars[i-1] == '\r') chars[i-1] = ' ';
            chars[i] = 0x21B5;
            do { i++; } while (i != chars.length && chars[i] != '\n');
        } while (i < chars.length);

        return new String(chars);
    }	
}
