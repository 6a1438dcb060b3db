package es.qualefen.opengate.exception;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base runtime exception to be extended to.
 * 
 * @version $Revision: 1.1 $
 */
public class RootRuntimeException extends RuntimeException implements RootExceptionInterface {
	/** Serial version uid. */
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/01/21 10:44:27 $");

	/** List of throwables wrapped by this exception. */
	private List<Throwable> throwables = new ArrayList<Throwable>();
	
	
	/**
	 * Creates a new RootRuntimeException instance.
	 */
	public RootRuntimeException() {
		super();
		// Every constructor adds this first, so the list is never empty and includes this
		// exception's own type.
		this.throwables.add(this);
	}
	
	
	/**
	 * Creates a new RootRuntimeException instance.
	 * 
	 * @param message The exception message.
	 * @param cause The cause of the exception, which is saved for later retrieval by the Throwable.getCause() method.
	 *        (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public RootRuntimeException(String message, Throwable cause) {
		super(message, cause);
		this.throwables.add(this);
		// Must follow add(this) to keep the list outermost first, with the cause chain after it.
		ExceptionHelper.addThrowablesToList(this.throwables, cause);
	}
	
	
	/**
	 * Creates a new RootRuntimeException instance.
	 * 
	 * @param message The exception message.
	 */
	public RootRuntimeException(String message) {
		super(message);
		this.throwables.add(this);
	}
	
	
	/**
	 * Creates a new RootRuntimeException instance.
	 * 
	 * @param cause The cause of the exception, which is saved for later retrieval by the Throwable.getCause() method.
	 *        (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public RootRuntimeException(Throwable cause) {
		super(cause);
		this.throwables.add(this);
		ExceptionHelper.addThrowablesToList(this.throwables, cause);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("rawtypes")
    public boolean containsThrowableClass(Class thr) {
		for (Throwable actual : this.throwables) {
			// Subclasses also match, so Throwable.class always returns true; a null class throws
			// NullPointerException.
			if (thr.isAssignableFrom(actual.getClass())) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("rawtypes")
	public Throwable[] getThrowable(Class thr) {
		List<Throwable> thrs = new ArrayList<Throwable>();
		Throwable actual;
		
		for (Iterator<Throwable> it = this.throwables.iterator(); it.hasNext(); ){
			actual = it.next();
			
			if (thr.isAssignableFrom(actual.getClass())) {
				thrs.add(actual);
			}
		}
		
		// Matches keep list order; no match gives an empty array, never null.
		return thrs.toArray(new Throwable[thrs.size()]);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public List<Throwable> getThrowables() {
		// Read-only view of the live list; callers cannot add to it.
		return Collections.unmodifiableList(this.throwables);
	}
}
