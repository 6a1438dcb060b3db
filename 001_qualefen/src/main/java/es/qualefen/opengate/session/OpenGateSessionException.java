package es.qualefen.opengate.session;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * This is an exception which can be thrown throughout access to OpenGate driver.
 */
public class OpenGateSessionException extends Exception
{
    private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:20 $");
    
    /** has the exception error code */
    private int m_errorCode = CErrorConstants.NO_ERROR;
    
    public int getErrorCode()
    {
        return m_errorCode;
    }

    /**
     * Instantiates a new open gate exception.
     *
     * @param _errorMessage the error message
     * @param _errorCode the error code
     */
    public OpenGateSessionException(String _errorMessage, int _errorCode)
    {
        super(_errorMessage);
        m_errorCode = _errorCode;
    }
    
    /**
     * Instantiates a new open gate exception.
     *
     * @param _throwable the throwable
     * @param _errorCode the error code
     */
    public OpenGateSessionException(Throwable _throwable, int _errorCode)
    {
        super(_throwable);
        m_errorCode = _errorCode;
    }
    
    /**
     * Instantiates a new open gate exception.
     *
     * @param _message the message
     * @param _throwable the throwable
     * @param _errorCode the error code
     */
    public OpenGateSessionException(String _message, Throwable _throwable, int _errorCode)
    {
        super(_message, _throwable);
        m_errorCode = _errorCode;
    }

    /**
     * Instantiates a new open gate exception.
     */
	public OpenGateSessionException() 
	{
		super();
	}

	/**
	 * Instantiates a new open gate exception.
	 *
	 * @param _message the message
	 */
	public OpenGateSessionException(String _message) 
	{
		super(_message);
	}

	/**
	 * Instantiates a new open gate exception.
	 *
	 * @param _message the message
	 * @param _cause the cause
	 */
	public OpenGateSessionException(String _message, Throwable _cause) 
	{
		super(_message, _cause);
	}

	/**
	 * Instantiates a new open gate exception.
	 *
	 * @param _cause the cause
	 */
	public OpenGateSessionException(Throwable _cause) 
	{
		super(_cause);
	}
    
}
