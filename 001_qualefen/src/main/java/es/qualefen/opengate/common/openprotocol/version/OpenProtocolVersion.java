/*
 * Fixed set of protocol versions built on the commons-lang Enum, which registers each constant by
 * its name when the class loads; the static methods look up that registry for this class.
 */
package es.qualefen.opengate.common.openprotocol.version;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpenProtocolVersion extends org.apache.commons.lang.enums.Enum {

	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion( "$Revision: 1.1 $", "$Date: 2010/02/10 15:13:19 $" );

	/**
	 * Only declared constant, registered under the name "1".
	 */
	public static final OpenProtocolVersion V_1_0_0 = new OpenProtocolVersion ("1");
	
	/**
	 * Private, so no version can exist besides the constants declared here.
	 */
	private OpenProtocolVersion (String _string) {
		super(_string);	
	}
	
	public static OpenProtocolVersion getEnum (String _string) {
		// Returns null when no constant has the given name.
		return (OpenProtocolVersion)getEnum(OpenProtocolVersion.class, _string);
	}

	
	public static Map getEnumMap() {
		return getEnumMap(OpenProtocolVersion.class);
	}

	
	public static List getEnumList() {
		return getEnumList(OpenProtocolVersion.class);
	}

	
	public static Iterator iterator() {
		return iterator(OpenProtocolVersion.class);
	}

}
