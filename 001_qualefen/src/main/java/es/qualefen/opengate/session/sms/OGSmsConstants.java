/*
 * Maps the SMS status codes 100, 101 and 102 to fixed descriptions.
 */
package es.qualefen.opengate.session.sms;

public class OGSmsConstants {
	public static final int STATUS_CODE_MSG_SENT = 100;
	public static final int STATUS_CODE_MSG_TOO_LONG = 101;
	public static final int STATUS_CODE_MODEM_CONN = 102;
	
	public static String getDescription(int _code) {
		// Any code outside the three constants falls through to default and returns this empty
		// string, never null.
		String description = "";
		switch (_code) {
		case STATUS_CODE_MSG_SENT:
			description = "Message sent!";
			break;
		case STATUS_CODE_MSG_TOO_LONG:
			description = "Message is too long. Impossible to send...";
			break;
		case STATUS_CODE_MODEM_CONN:
			description = "Modem connection error...";
			break;
	
		default:
			break;
		}
		return description;
	}
}
