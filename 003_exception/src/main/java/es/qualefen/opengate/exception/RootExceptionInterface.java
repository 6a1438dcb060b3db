package es.qualefen.opengate.exception;

import java.io.PrintWriter;
import java.util.List;

/**
 * The base interface to be implemented by all thrown exceptions by the root package. This interface defines a set of
 * methods that allows an easy management of exceptions wrapping other exceptions. Thus, a RootException could wrap
 * exceptions of any kind, including RootExceptions.
 * 
 * @version $Revision: 1.1 $
 */
public interface RootExceptionInterface {
	/**
	 * Test the existence of the supplied Throwable class in one of the embedded Throwables.
	 * 
	 * @param thr The Throwable class to test.
	 * 
	 * @return If the class exists in one of the embedded Throwables or not.
	 * 
	 * @see RootException#containsThrowableClass(Class) Same method in a RootException
	 * @see RootRuntimeException#containsThrowableClass(Class) Same method in a RootRuntimeException
	 */
	@SuppressWarnings("rawtypes")
	boolean containsThrowableClass(Class thr);
	
	/**
	 * Retrieves the list of Throwables wrapped by this exception.
	 * 
	 * @return The list of throwables. Not null.
	 * 
	 * @see RootException#getThrowables() Same method in a RootException
	 * @see RootRuntimeException#getThrowables() Same method in a RootRuntimeException
	 */
	List<Throwable> getThrowables();
	
	/**
	 * Retrieves the embedded Throwables that are assignable to the supplied class.
	 * 
	 * @param thr The Throwable class to search.
	 * 
	 * @return The array of embedded throwables that are assignable to the supplied class or
	 * 		an empty array if none of the embedded Throwables is.
	 * 
	 * @see RootException#getThrowable(Class) Same method in a RootException
	 * @see RootRuntimeException#getThrowable(Class) Same method in a RootRuntimeException
	 */
	@SuppressWarnings("rawtypes")
	Throwable[] getThrowable(Class thr);
	
	
	// ####################################################################
	//                     Inherited from Throwable
	// ####################################################################
	
	/**
	 * Returns an array containing all of the elements in the stack trace of this exception. 
	 * 
	 * @return The stack trace of this exception.
	 * 
	 * @see RootException#getStackTrace() Same method in a RootException
	 * @see RootRuntimeException#getStackTrace() Same method in a RootRuntimeException
	 */
	StackTraceElement[] getStackTrace();

	/**
	 * Prints the stack trace of this exception to the standard error output stream. 
	 * 
	 * @see RootException#printStackTrace() Same method in a RootException
	 * @see RootRuntimeException#printStackTrace() Same method in a RootRuntimeException
	 */
	void printStackTrace();

	/**
	 * Prints the stack trace of this exception to the specified print writer. 
	 * 
	 * @param s The PrintWriter to which the stack trace will be written.
	 * 
	 * @see RootException#printStackTrace(PrintWriter) Same method in a RootException
	 * @see RootRuntimeException#printStackTrace(PrintWriter) Same method in a RootRuntimeException
	 */
	void printStackTrace(PrintWriter s);
}
