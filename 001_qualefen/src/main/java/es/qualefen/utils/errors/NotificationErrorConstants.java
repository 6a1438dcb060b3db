package es.qualefen.utils.errors;

/**
 * These numbers overlap CErrorConstants with different meanings, for example 110 and 111. The
 * class that produced a code decides what it means.
 */
public class NotificationErrorConstants {
	
	public static final int NO_ERROR 		= 100;
	public static final int ERR_BUFFER 		= 110;
	public static final int ERR_WRITE 		= 111;
	public static final int ERR_LISTENER	= 200;
	
	public static String errorCodeToString(int code) {

 	switch (code) {
 	case 100:       
 		return "NO ERROR";
 	case 110:       
 		return "ERROR IN ASBUFFER";
 	case 111:      
 		return "ERROR WRITTING IN DATABUS";
 	case 200:     
 		return "NO USER LISTENER";
 	default:
 		return "Unknown";
 	}
	}   
}
