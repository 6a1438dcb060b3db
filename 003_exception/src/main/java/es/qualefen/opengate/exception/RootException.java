package es.qualefen.opengate.exception;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base exception to be extended to.
 * 
 * @version $Revision: 1.1 $
 */
public class RootException extends Exception implements RootExceptionInterface {
	/** Serial version uid. */
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/01/21 10:44:27 $");

	/** List of throwables wrapped by this exception. */
	private List<Throwable> throwables = new ArrayList<Throwable>();

	
	/**
	 * Creates a new RootException instance.
	 */
	public RootException() {
		super();
		// The list always starts with this exception, so it is never empty and lookups also match
		// this exception's own type.
		this.throwables.add(this);
	}

	
	/**
	 * Creates a new RootException instance.
	 * 
	 * @param message The exception message.
	 * @param cause The cause of the exception, which is saved for later retrieval by the Throwable.getCause() method.
	 *        (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public RootException(String message, Throwable cause) {
		super(message, cause);
		this.throwables.add(this);
		// Runs after add(this) so the list reads outermost first: an IOException caused by a
		// NullPointerException gives [this, IOException, NullPointerException].
		ExceptionHelper.addThrowablesToList(this.throwables, cause);
	}
	
	
	/**
	 * Creates a new RootException instance.
	 * 
	 * @param message The exception message.
	 */
	public RootException(String message) {
		super(message);
		this.throwables.add(this);
	}

	
	/**
	 * Creates a new RootException instance.
	 * 
	 * @param cause The cause of the exception, which is saved for later retrieval by the Throwable.getCause() method.
	 *        (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public RootException(Throwable cause) {
		super(cause);
		this.throwables.add(this);
		ExceptionHelper.addThrowablesToList(this.throwables, cause);
	}

	
	/**
	 * Tell if the a specified Throwable is wrapped by this exception.
	 * 
	 * @param thr The Throwable class looked for inside this exception.
	 * 
	 * @return True if the specified Throwable is wrapped by this instance, false otherwise.
	 */
	@SuppressWarnings("rawtypes")
	public boolean containsThrowableClass(Class thr) {
		for (Throwable actual : this.throwables) {
			// Subclasses also match, so passing Throwable.class always returns true; a null class
			// throws NullPointerException.
			if (thr.isAssignableFrom(actual.getClass())) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Gets the Throwables of a class of throwable.
	 * 
	 * @param thr The class of throwable looked for.
	 * 
	 * @return The throwables, or an empty array if the looked for throwable isn't wrapped by this exception.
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
	 * Gets the list of throwables wrapped by this exception.
	 * 
	 * @return The list of throwables. Not null.
	 */
	public List<Throwable> getThrowables() {
		// Read-only view of the live list; callers cannot add to it.
		return Collections.unmodifiableList(this.throwables);
	}
}
