package es.qualefen.opengate.common.openprotocol.communication.request;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.OpenProtocolCommunicationHeader;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPInteger;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.UnsignedChar;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Clase que encapsula la información del header de un tipo de 
 * comunicación <i>request</i> del protocolo <i>Open Protocol</i>.
 *
 * @see    OpenProtocolCommunicationHeader
 */
public class OpenProtocolRequestHeader 
	extends OpenProtocolCommunicationHeader
{
	/**
	 * Nombre del channel o canal de comunicación.
	 */
	private String m_channelName;
	
	/**
	 * Identificador del usuario.
	 */
	private String m_login;
	
	/**
	 * Nombre de la organización.
	 */
	private String m_organization;
	
	/**
	 * Contraseña de acceso.
	 */
	private String m_password;
	
	/**
	 * Número máximo de mensajes que almacena un channel.
	 */
	private OPInteger m_maxMessageNumber;
	
	/**
	 * Información sobre el role de usuario.
	 */
	private OPInteger m_role;

	/**
	 * Información sobre la versión.
	 */
	private UnsignedChar m_version = new UnsignedChar(OpenProtocolConstants.VERSION_1);
	
	/**
	 * Constructor básico.
	 * <p>
	 * Se crea un header para un request.
	 */
	public OpenProtocolRequestHeader() 
	{
		super();
	}
	
	/**
	 * Devuelve el nombre del channel o canal que se desea abrir. 
	 */
	public String getChannelName()
	{
		return m_channelName;
	}
	
	/**
	 * Devuelve el identificador de acceso del usuario. 
	 */
	public String getLogin()
	{
		return m_login;
	}
	
	/** 
	 * Devuelve el número máximo de mensajes que el channel almacena. 
	 */
	public int getMaxMessageNumber()
	{
		// m_maxMessageNumber stays null until setMaxMessageNumber is called, so calling this first
		// throws NullPointerException.
		return m_maxMessageNumber.getInteger();
	}
	
	/**
	 * Devuelve el nombre de la organización. 
	 */
	public String getOrganization()
	{
		return m_organization;
	}

	/**
	 * Devuelve la contraseña de acceso. 
	 */
	public String getPassword()
	{
		return m_password;
	}

	/**
	 * Devuelve la información sobre el role del usuario. 
	 */
	public int getRole()
	{
		// m_role stays null until setRole is called, so calling this first throws
		// NullPointerException.
		return m_role.getInteger();
	}
	
	/**
	 * Devuelve la versión del mensaje.
	 */
	public short getVersion()
	{
		// Number's shortValue casts intValue, and 0..255 always fits in a short.
		return m_version.shortValue();
	}
	
	/**
	 * Establece el nombre del channel o canal que se desea abrir. 
	 */
	public void setChannelName(String _channelName)
	{
		m_channelName = _channelName;
	}

	/**
	 * Establece el identificador de acceso del usuario. 
	 */
	public void setLogin(String _login)
	{
		m_login = _login;
	}

	/** 
	 * Establece el número máximo de mensajes que el channel almacena. 
	 */
	public void setMaxMessageNumber(int _maxMessageNumber)
	{
		m_maxMessageNumber = new OPInteger(_maxMessageNumber);
	}
	
	/**
	 * Establece el nombre de la organización. 
	 */
	public void setOrganization(String _organization)
	{
		m_organization = _organization;
	}

	/**
	 * Establece la contraseña de acceso. 
	 */
	public void setPassword(String _password)
	{
		m_password = _password;
	}

	/**
	 * Establece la información sobre el role del usuario. 
	 */
	public void setRole(int _role)
	{
		m_role = new OPInteger(_role);
	}

	/**
	 * Establece la versión del mensaje.
	 */
	public void setVersion(short _version)
	{
		// UnsignedChar rejects values outside 0..255 with IllegalArgumentException, and the
		// previous version is then kept. Without a call to this method the version stays 1.
		m_version = new UnsignedChar(_version);
	}
	
	/**
	 * Implementa el método <code>toString</code>.
	 * <p>
	 * Devuelve una cadena con los valores básicos del header; la contraseña se enmascara.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		ToStringBuilder stringBuilder = new ToStringBuilder(this, StandardToStringStyle.SHORT_PREFIX_STYLE);
                                            
		stringBuilder.append("Version", m_version);
		stringBuilder.append("Method", getMethod());
		// Role and MaxMessageNumber print as null until their setters have run.
		stringBuilder.append("Role", m_role);
		stringBuilder.append("User", m_login);
		// Only a mask is printed, never the password. A null password stays null, so the output
		// shows whether one was set.
		stringBuilder.append("Password", m_password == null ? null : "****");
		
		stringBuilder.append("Channel", m_channelName);
		stringBuilder.append("Organization", m_organization);
		stringBuilder.append("MaxMessageNumber", m_maxMessageNumber);
		
		return stringBuilder.toString();
	}
}
