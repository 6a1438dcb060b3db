/*
 * Logger for categories prefixed "__time." that tags each record with an id stored in the MDC key
 * "msgId". Each trace, debug and info call first sets or removes msgId from the given id or ids.
 * It then delegates to AbstractOGLogger, which adds the thread id, flattens the message and
 * applies its own checks. The info methods add a level check of their own; when INFO is off they
 * warn on the root logger and leave msgId untouched. Because log4j's MDC is per thread, a msgId
 * set by one call stays on that thread until the next registerId call there.
 */
package es.qualefen.opengate.logging;

import es.qualefen.opengate.lang.ByteUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class OGLogger4Time extends AbstractOGLogger {
	private static final OGLog4jLoggerFactory ogLog4jLoggerFactory = new OGLog4jLoggerFactory();
	private static final String BASE_CATEGORY = "__time.";
	
	public static OGLogger4Time getLogger(final String name) {
		String category = BASE_CATEGORY + name;
		return new OGLogger4Time(Logger.getLogger(category, ogLog4jLoggerFactory), category);
	}
	
	public static OGLogger4Time getLogger(final Class clazz) {
		String name = clazz.getName();
		String category = BASE_CATEGORY + name;
		return new OGLogger4Time(Logger.getLogger(category, ogLog4jLoggerFactory), category);
	}

	protected OGLogger4Time(Logger logger, String category) {
		super(logger, category);
	}
	
	public long newUniqueCorrelationId() {
		long threadId = Thread.currentThread().getId();
		long millis = System.currentTimeMillis();
		long random = ByteUtil.fastRandom();
		// The id is the XOR of the thread id shifted left by 43, the current milliseconds shifted
		// left by 21, and ByteUtil.fastRandom(); newUniqueMsgId uses the same formula.
		return threadId<<43 ^ millis<<21 ^ random;
	}

	public long newUniqueMsgId() {
		long threadId = Thread.currentThread().getId();
		long millis = System.currentTimeMillis();
		long random = ByteUtil.fastRandom();
		return threadId<<43 ^ millis<<21 ^ random;
	}
		
	protected void registerId(Object correlationId) {
		// A null id removes msgId, so an id from an earlier call on this thread does not show on
		// this record. Long and Integer ids are written as hex by ByteUtil, and any other object
		// by toString.
		if (correlationId == null) {
			MDC.remove("msgId");
		} else {
			Object result;
			if (correlationId instanceof Long) {
				result = ByteUtil.toHexString(((Long)correlationId).longValue());
			} else if (correlationId instanceof Integer) {
				result = ByteUtil.toHexString(((Integer)correlationId).intValue());
			} else {
				result = correlationId.toString();
			}
			MDC.put("msgId", result);
		}
	}
	
	protected void registerId(Object[] correlationIds) {
		if (correlationIds == null || correlationIds.length == 0) {
			MDC.remove("msgId");
		} else {
			// Each id gets a slot: place is shifting divided by the count, and shifting drops by
			// 64 for each id. Two ids are shifted by 32 and 0. Three ids are shifted by 42, 21 and
			// 0 (128/3, 64/3, 0/3), and a single id is not shifted. Null entries are skipped, and
			// the shifted values are combined with XOR.
			int shifting = 8*8 * correlationIds.length - 8*8;
			long correlationId = 0;
			for (int i = 0; i < correlationIds.length; i++) {
				int place = shifting/correlationIds.length;
				Object token = correlationIds[i];
				if (token != null) {
					if (token instanceof Long) {
						correlationId = correlationId ^ (((Long) token).longValue() << place); 
					} else {
						// hashCode is widened to a long before the shift, so each id keeps its slot.
						correlationId = correlationId ^ ((long) token.hashCode() << place); 
					}
				}				
				shifting -= 8*8;
			}			
			MDC.put("msgId", ByteUtil.toHexString(correlationId));	
		}
	}
	
	/* ---- TRACE ---- */	
	public boolean isTraceEnabled() {
		return super.isTraceEnabled();
	}

	/**
	 * A call with no ids passes an empty array, which removes msgId. A call with exactly one extra
	 * argument binds to the single-Object overload instead of this varargs form.
	 */
	public void trace(String msg, Object... correlationIds) {
		registerId(correlationIds);
		super.trace(msg);
	}

	public void trace(String msg, Object correlationId) {
		registerId(correlationId);
		super.trace(msg);
	}
	
	/**
	 * Id-first form: the correlation id comes before the message.
	 */
	public void trace(Object correlationId, Object msg) {
		registerId(correlationId);
		super.trace(msg);
	}
	
	public boolean isDebugEnabled() {
		return super.isDebugEnabled();
	}
	
	/* ---- DEBUG ---- */	
	public void debug(String msg, Object... correlationIds) {
		registerId(correlationIds);
		super.debug(msg);
	}

	public void debug(String msg, Object correlationId) {
		registerId(correlationId);
		super.debug(msg);
	}
	
	public void debug(Object correlationId, Object msg) {
		registerId(correlationId);
		super.debug(msg);
	}
	
	public boolean isInfoEnabled() {
		return super.isInfoEnabled();
	}

	/* ---- INFO ---- */	
	public void info(Object msg, Object... correlationIds) {
		// Unlike the inherited info, these methods check the level first; when INFO is off, a
		// warning goes to the root logger and neither msgId nor the record is written.
		if (!logger.isInfoEnabled()) {
			String name = logger.getName();
			LoggingInitializer.getRootLogger().warn("TODO" + " at " + name + ". Check level with logger.isInfoEnabled() before invoking logger.info. ");
		} else {
			registerId(correlationIds);
			super.info(msg);
		}
	}

	public void info(String msg, Object correlationId) {
		if (!logger.isInfoEnabled()) {
			String name = logger.getName();
			LoggingInitializer.getRootLogger().warn("TODO" + " at " + name + ". Check level with logger.isInfoEnabled() before invoking logger.info. ");
		} else {
			registerId(correlationId);
			super.info(msg);
		}
	}

	public void info(Object correlationId, Object msg) {
		if (!logger.isInfoEnabled()) {
			String name = logger.getName();
			LoggingInitializer.getRootLogger().warn("TODO" + " at " + name + ". Check level with logger.isInfoEnabled() before invoking logger.info. ");
		} else {
			registerId(correlationId);
			super.info(msg);
		}
	}

}
