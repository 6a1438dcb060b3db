package es.qualefen.utils.comms.tcp.framework;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * Excepción del framework de TCP
 *
 */
public class TcpFrameworkException extends java.lang.Exception {

    /**
     * Identificar de version de serialización.
     */
    private static final long serialVersionUID =
      SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $",
        "$Date: 2010/02/10 15:13:22 $");

  /**
   * Codigo del error
   */
  private int m_errorCode = CErrorConstants.NO_ERROR;

  /**
   * @return devuelve el codigo de error
   */
  public int getErrorCode() {
      // Codes used in this package: 101 setup or state errors, 103 I/O and connect failures, 104
      // listener already open, 105 session refused. Constructors without a code keep 100.
      return m_errorCode;
  }

  /**
   *
   * @param _exceptionMessage Mensaje de la excepcion
   * @param _errorCode codigo de error
   */
  public TcpFrameworkException(String _exceptionMessage, int _errorCode) {
    super(_exceptionMessage);
    m_errorCode = _errorCode;
  }

  /**
   *
   * @param _thowable descripcion del error en el encapsulador
   * @param _errorCode codigo de error
   */
  public TcpFrameworkException(Throwable _thowable, int _errorCode) {
    // The message is taken from the cause's toString.
    super(_thowable);
    m_errorCode = _errorCode;
  }

  /**
   *
   * @param _message mansaje de la excepcion
   * @param _thowable error encapsulado
   * @param _errorCode codigo de el error
   */
  public TcpFrameworkException(String _message, Throwable _thowable,
    int _errorCode) {
      super (_message, _thowable);
      m_errorCode = _errorCode;
  }

  /**
   * Constructora por defecto de la excepción
   */
  public TcpFrameworkException() {
      // The error code stays at 100.
      super();
  }

  /**
   * @param _message mensaje
   */
  public TcpFrameworkException(String _message) {
      super(_message);
  }

  /**
   * @param _message mensaje
   * @param _cause causa de la excepción
   */
  public TcpFrameworkException(String _message, Throwable _cause) {
      super(_message, _cause);
  }

  /**
   * @param _cause causa de la excepción
   */
  public TcpFrameworkException(Throwable _cause) {
      super(_cause);
  }

}
