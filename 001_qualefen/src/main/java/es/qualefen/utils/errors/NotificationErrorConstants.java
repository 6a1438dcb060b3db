/*
 * Holds a separate small set of notification result codes and their labels. The values 100, 110
 * and 111 also appear in CErrorConstants with different meanings, so codes from the two sets are
 * not interchangeable.
 */
package es.qualefen.utils.errors;

public class NotificationErrorConstants {
	
	public static final int NO_ERROR 		= 100;
	public static final int ERR_BUFFER 		= 110;
	public static final int ERR_WRITE 		= 111;
	public static final int ERR_LISTENER	= 200;
	
	public static String errorCodeToString(int code) {

 	switch (code) {
 	case NO_ERROR:       
 		return "NO ERROR";
 	case ERR_BUFFER:       
 		return "ERROR IN ASBUFFER";
 	case ERR_WRITE:      
 		return "ERROR WRITTING IN DATABUS";
 	case ERR_LISTENER:     
 		return "NO USER LISTENER";
 	default:
 		return "Unknown";
 	}
	}   
}
