package es.qualefen.opengate.common;

/**Esta clase define un conjunto de constantes que se utilizan en el protocolo
 * OGMessage y en determinados servicios OPENGATE.
 *
 */
public class OGConstants {
	/**Cadena que representa el nombre del LogAppender que se utiliza para almacenar las trazas del servicio*/
	public static final String LOG_APPENDER = "OPENGATE";

	/**Versiones conocidas de la API de OPENGATE*/
	public static final int API_VERSION_2X=200;
	public static final int API_VERSION_300=300;
	public static final int API_VERSION_310=310;
	public static final int API_VERSION_410=410;

	/*---- Tipos de transporte (bits bajos del tipo de conector) */
	public static final int TRANSPORT_MASK = 0x07FF;
	/**
	 * Each transport is one bit within bits 0 to 10. TRANSPORT_UNKNOW is a bit of its own rather
	 * than zero, and the string methods report it through their default branch.
	 */
	public static final int TRANSPORT_UNKNOW = 0x0001;
	public static final int TRANSPORT_TCP = 0x0002;
	public static final int TRANSPORT_WEBSERVICE = 0x0004;
	public static final int TRANSPORT_SMS = 0x0008;
	public static final int TRANSPORT_USSD = 0x0010;
	public static final int TRANSPORT_JMS = 0x0020;
	public static final int TRANSPORT_FTS = 0x0040;
	public static final int TRANSPORT_OPEN_PROTOCOL = 0x0080;
	public static final int TRANSPORT_MODEM = 0x0100;
	public static final int TRANSPORT_BLOCKING_OPEN_PROTOCOL = 0x0200;
	public static final int TRANSPORT_SERVICE = 0x0400;
	
	/**
	 * The two masks split the low 16 bits with no overlap (0x07FF | 0xF800 = 0xFFFF), so a
	 * connector type is one transport bit ORed with one role bit. Bits above 16 belong to neither.
	 */
	public static final int ROLE_MASK = 0xF800;
	public static final int ROLE_UNKNOW = 0x0800;
	public static final int ROLE_CLIENT = 0x1000;
	public static final int ROLE_APPLICATION = 0x2000;
	public static final int ROLE_CONSUMER = 0x4000;
	
	/**Versión actual del protocolo utilizado para los mensajes SMS*/
	public static final int SMS_VERSION_1=1;

	/**Versión actual del protocolo utilizado para los mensajes JMS*/
	public static final int JMS_VERSION_1=1;

	/**Versión actual del protocolo utilizado para los mensajes XML de OPENGATE*/
	public static final int XML_VERSION_310=310;

	/**Versión actual del protocolo utilizado para los mensajes OPEN_PROTOCOL*/
	public static final int OPEN_PROTOCOL_VERSION_1=1;
	
	/**Versión que no se define o que no procede*/
	private static final int NO_VERSION = 0;

	/**Tipo de adaptador Tcp*/
	public static final int TCP_ADAPTER = 10;

	/**Tipo de adaptador XML*/
	public static final int XML_ADAPTER = 20;

	/**Tipo de adaptador SMS*/
	public static final int SMS_ADAPTER = 30;

	/**Tipo de adaptador USSD*/
	public static final int USSD_ADAPTER = 40;

	/**Tipo de adaptador JMS*/
	public static final int JMS_ADAPTER = 50;

	/**Tipo de adaptador OPEN_PROTOCOL*/
	public static final int OPEN_PROTOCOL_ADAPTER = 60;
	
	/**Nombre de la propiedad que indica el identificador del elemento*/
	public static final String CONNECTOR_ID_SELECTOR_PROPERTY="ConnectorId";

	/**Nombre de la propiedad que indica el tipo de conector*/
	public static final String CONNECTOR_TYPE_SELECTOR_PROPERTY="ConnectorType";

	
	
	
	
	/**Este método devuelve el tipo de transporte, a partir de su valor entero
	 * 
	 * @param _transport Valor entero del tipo de transporte
	 * @return Cadena con el transporte
	 */
	public static String getTransportAsString(int _transport) {
		String transport;
		// The value is matched exactly with no masking, so any role bit or second transport bit
		// falls to "UNKNOW". 0x1008 gives "UNKNOW" here but "SMS" from getConnectorTypeAsString.
		switch(_transport) {
		case TRANSPORT_TCP:  
			transport="TCP"; 
			break;
			
		case TRANSPORT_WEBSERVICE: 
			transport="WEBSERVICE";
			break;
			
		case TRANSPORT_SMS:  
			transport="SMS"; 
			break;
			
		case TRANSPORT_USSD: 
			transport="USSD"; 
			break;
			
		case TRANSPORT_JMS:  
			transport="JMS"; 
			break;
			
		case TRANSPORT_FTS:  
			transport="FTS"; 
			break;
			
		case TRANSPORT_OPEN_PROTOCOL:  
			transport="OPEN_PROTOCOL"; 
			break;
			
		case TRANSPORT_MODEM:  
			transport="MODEM"; 
			break;
			
		case TRANSPORT_BLOCKING_OPEN_PROTOCOL:  
			transport="BLOCKING_OPEN_PROTOCOL"; 
			break;
			
		case TRANSPORT_SERVICE:  
			transport="SERVICE"; 
			break;
			
		default: 
			transport="UNKNOW"; 
			break;
		}
		return transport;
	}

	
	/**Este método devuelve el tipo de conector como una cadena, a partir de su entero
	 * 
	 * @param _type Valor entero del tipo de conector
	 * @return Cadena con el tipo de conector
	 */
	public static String getConnectorTypeAsString(int _type) {
		String connectorType;
		// Role bits are cleared before the switch, so a combined type such as TRANSPORT_SMS |
		// ROLE_CLIENT (0x1008) yields "SMS". A value with two transport bits set matches no case
		// and yields "UNKNOW".
		int transport = _type &TRANSPORT_MASK;
		
		switch(transport) {
		case TRANSPORT_TCP:  
			connectorType="TCP"; 
			break;
			
		case TRANSPORT_WEBSERVICE: 
			connectorType="WEBSERVICE";
			break;
			
		case TRANSPORT_SMS:  
			connectorType="SMS"; 
			break;
			
		case TRANSPORT_USSD: 
			connectorType="USSD"; 
			break;
			
		case TRANSPORT_JMS:  
			connectorType="JMS"; 
			break;
			
		case TRANSPORT_FTS:  
			connectorType="FTS"; 
			break;
			
		case TRANSPORT_OPEN_PROTOCOL:  
			connectorType="OPEN_PROTOCOL"; 
			break;
			
		case TRANSPORT_MODEM:  
			connectorType="MODEM"; 
			break;
			
		case TRANSPORT_BLOCKING_OPEN_PROTOCOL:  
			connectorType="BLOCKING_OPEN_PROTOCOL"; 
			break;
			
		case TRANSPORT_SERVICE:  
			connectorType="SERVICE"; 
			break;
			
		default: 
			connectorType="UNKNOW"; 
			break;
		}
		return connectorType;
	}
	
	/**Indica si el tipo de transporte proporcionado corresponde con el tipo de transporte que se desea comprobar
	 * 
	 * @param _transportType Tipo de transporte
	 * @param _transportToCheck Tipo de transporte que se quiere comprobar
	 * @return true si ambos tipos coinciden, false en caso contrario
	 */
	public static boolean isTransportType(int _transportType, int _transportToCheck) {
		// Only the first argument is masked; the second is compared as given, so a
		// _transportToCheck that carries role bits never matches.
		return (_transportType&TRANSPORT_MASK)==_transportToCheck;
	}


	/**Indica si el tipo de rol proporcionado corresponde con el tipo de rol que se desea comprobar
	 * 
	 * @param _roleType Tipo de rol
	 * @param _roleToCheck Tipo de rol que se quiere comprobar
	 * @return true si ambos tipos coinciden, false en caso contrario
	 */
	public static boolean isRoleType(int _roleType, int _roleToCheck) {
		// Only the first argument is masked, so a _roleToCheck with transport bits set never
		// matches.
		return (_roleType&ROLE_MASK)==_roleToCheck;
	}	

	
	/**Este método devuelve el rol del tipo indicado
	 * 
	 * @param _type Valor entero del tipo de rol
	 */
	public static int getRole(int _type) {
		// Role bits stay in place, e.g. 0x1008 gives 0x1000, ready to compare with the ROLE_
		// constants.
		return _type&ROLE_MASK;
	}	

	
	/**Este método devuelve el tipo de transporte del tipo indicado
	 * 
	 * @param _type Valor entero del tipo de transporte
	 */
	public static int getTransport(int _type) {
		// 0x1008 gives 0x0008, i.e. TRANSPORT_SMS.
		return _type&TRANSPORT_MASK;
	}
	
	/**Método principal de la clase utilizado para pruebas
	 * @param args No se utilizan argumentos
	 */
	public static void main(String[] args) {
		try {
			// No entry carries role bits, so both printed numbers are equal and the name comes
			// from the transport alone. 0x0001 prints "UNKNOW" through the default branch.
			int transportes[] = {
					0x0040, 0x0020, 0x0100, 0x0008, 
					0x0002, 0x0080, 0x0001, 0x0010, 0x0004,
					TRANSPORT_BLOCKING_OPEN_PROTOCOL,
					TRANSPORT_SERVICE,
				
			};
			for(int i=0; i<transportes.length; i++){
				int connector = transportes[i];
				System.out.println("CONNECTOR & ROLE: "+ connector +" ["+OGConstants.getConnectorTypeAsString(connector)+"]");
				System.out.println("CONNECTOR: "+ transportes[i]);
			}
	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
