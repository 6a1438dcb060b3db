package es.qualefen.opengate.exception;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Utilities for the exception system generation.
 * 
 * @version $Revision: 1.1 $
 */
public class ExceptionHelper {
	/** Serial version uid. */
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/01/21 10:44:27 $");

	/**
	 * This method extracts the cause of a Throwable and add it to the list of exceptions. If the parameter is an
	 * instance of RootException or RootRuntimeException, then this method adds the list of exception stored in
	 * them.
	 * 
	 * @param throwables
	 *            The list to which the method will add the exceptions.
	 * @param cause
	 *            The Throwable from which the method will extract the cause.
	 */
	public static void addThrowablesToList(List<Throwable> throwables, Throwable cause) {
		Throwable tmp = cause;

		// A null cause means there is nothing to wrap
		if (tmp == null) {
			return;
		}

		// A cause that is itself a RootExceptionInterface already lists itself and its own chain,
		// so its list is copied whole instead of walked.
		if (!(tmp instanceof RootExceptionInterface)) {
			throwables.add(tmp);
			boolean stop = false;

			while (!stop) {
				Throwable innerThr = tmp.getCause();

				if (innerThr == null) {
					// When getCause() is null, these two wrapper types still expose the wrapped
					// throwable through their own accessors.
					if (tmp instanceof ExceptionInInitializerError) {
						innerThr = ((ExceptionInInitializerError) tmp).getException();
					} else if (tmp instanceof InvocationTargetException) {
						innerThr = ((InvocationTargetException) tmp).getTargetException();
					}
				}

				// A throwable that is its own cause would otherwise loop forever.
				if (innerThr == null || innerThr == tmp) {
					stop = true;
				} else {
					// A wrapper deeper in the chain already lists everything below it, so its list
					// is taken and the walk ends.
					if (innerThr instanceof RootExceptionInterface) {
						throwables.addAll(((RootExceptionInterface) innerThr).getThrowables());
						stop = true;
					} else {
						tmp = innerThr;
						throwables.add(tmp);
					}
				}
			}
		} else {
			throwables.addAll(((RootExceptionInterface) tmp).getThrowables());
		}
	}
}
