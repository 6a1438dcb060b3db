/*
 * Defines the integer result codes used by this package and turns a code into a printable label.
 * Codes are grouped by range: 100–112 for connection and delivery results, 120–125 for server
 * command results, 201–212 for request handling, 250–252 and 270–271 for user and listener state,
 * 300 for SOAP, and 1000 upward for server operations. errorCodeToString checks 1500 first, then
 * folds most codes of 1000 or more into one label, and looks up the rest in a switch. Some labels
 * repeat the constant name, while others are sentences.
 */
package es.qualefen.utils.errors;

 public class CErrorConstants
 {


   /**
    * NO_ERROR is 100, not 0, so a zero code is not a success value here and errorCodeToString maps
    * it to "Unknown".
    */
   public static final int NO_ERROR                       = 100;
   public static final int ERR_PROCESSING                 = 101;
   public static final int ERR_TIMEOUT                    = 102;
   public static final int ERR_COMMS_ERROR                = 103;
   public static final int ERR_ALREADYCONNECTED           = 104;
   public static final int ERR_CONN_REFUSED               = 105;
   public static final int ERR_NOT_CONNECTED              = 106;
   public static final int ERR_DEFAULT_DESTINATION_NOT_DEFINED = 107;
   public static final int ERR_RESPONSE                   = 108;
   public static final int ERR_DEST_PERSISTENCE           = 109;
   public static final int ERR_PERSISTENCE                = 110;
   public static final int ERR_ROUTING                    = 111;
   public static final int ERR_BAD_VERSION                = 112;

   /**
    * Server command codes start at 120, which leaves 113–119 unassigned; those codes map to
    * "Unknown".
    */
   public static final int ERR_SVR_COMMAND_NOT_FOUND      = 120;
   public static final int ERR_SVR_CORRUPT_DATA_BUFFER    = 121;
   public static final int ERR_SVR_COMMAND_EXCEPTION      = 122;
   public static final int ERR_SVR_COMMAND_DENIED         = 123;
   public static final int ERR_SVR_LOGIN_REFUSED          = 124;
   public static final int ERR_SVR_PASSWD_INVALID         = 125;

   /**
    * For the group starting at 201, the switch returns a descriptive sentence rather than the
    * constant name.
    */
   public static final int ERR_VALIDATION                 = 201;
   public static final int ERR_AUTHORIZATION              = 202;
   public static final int ERR_COMMAND                    = 203;
   public static final int ERR_DESTINATION                = 204;
   public static final int ERR_WRITEDB                    = 205;
   public static final int ERR_SINTACTIC                  = 206;
   public static final int ERR_SEMANTIC                   = 207;
   public static final int ERR_METHOD                     = 208;
   public static final int ERR_DESERIALIZING              = 209;
   public static final int ERR_INTERN                     = 210;
   public static final int ERR_TRANSACTION                = 211;
   public static final int ERR_READ                       = 212;

   public static final int USR_UP   = 250;
   public static final int USR_DOWN = 251;
   public static final int USR_EXIST= 252;

   public static final int LST_UP   = 270;
   public static final int LST_DOWN = 271;

   public static final int ERR_SOAP = 300;


   /**
    * ERR_SVR_OPERATION is the floor of an open range: errorCodeToString reports any code of at
    * least 1000 under this label unless the code is 1500 or 1001.
    */
   public static final int ERR_SVR_OPERATION              = 1000;

   public static final int ERR_USER_EXCEPTION             = 1500; 

   /**
    * 1001 is numbered inside the server operation range, so errorCodeToString excludes it
    * explicitly to keep its own SMS size label.
    */
   public static final int ERR_WRONG_SMS_SIZE             = 1001;

   /**
    * 10000 has no case of its own and gets the ERR_SVR_OPERATION label through the range check.
    */
   public static final int CB_ERR_APP_OPERATION           = 10000;



   /**
    * The two checks before the switch decide every code of 1000 or more, so the only switch case
    * they let through from that range is 1001.
    */
   public static String errorCodeToString ( int _error )
   {

     // This runs before the range test because 1500 is also at least 1000 and would otherwise be
     // reported as ERR_SVR_OPERATION.
     if ( _error == ERR_USER_EXCEPTION )
       return "ERR_USER_EXCEPTION";

     // Every code of 1000 or more other than 1500 and 1001 returns this label, for example 10000
     // (CB_ERR_APP_OPERATION).
     if ( _error >= ERR_SVR_OPERATION && _error != ERR_WRONG_SMS_SIZE )
       return "ERR_SVR_OPERATION";

     switch(_error)
     {
     case NO_ERROR :
       return "NO_ERROR";
     case ERR_PROCESSING :
       return "ERR_PROCESSING";
     case ERR_TIMEOUT :
       return "ERR_TIMEOUT";
     case ERR_COMMS_ERROR :
       // The label for 103 is "RESPONSE_COMMS_ERROR", not the constant's name, so callers that
       // match on the text must use this string.
       return "RESPONSE_COMMS_ERROR";
     case ERR_ALREADYCONNECTED :
       return "ERR_ALREADY_CONNECTED";
     case ERR_CONN_REFUSED :
       return "ERR_CONN_REFUSED";
     case ERR_NOT_CONNECTED :
       return "ERR_NOT_CONNECTED";
     case ERR_DEFAULT_DESTINATION_NOT_DEFINED:
       return "ERR_DEFAULT_DESTINATION_NOT_DEFINED";
     case ERR_RESPONSE :
       return "Unresolved response not found";
     case ERR_DEST_PERSISTENCE :
       return "Destination without persistence not connected";
     case ERR_PERSISTENCE:
       return "Error while writing message in persistence";
     case ERR_ROUTING:
       return "Error routing message. Transport selected is wrong.";
     case ERR_BAD_VERSION:
       return "ERR_BAD_VERSION";
     case ERR_SVR_COMMAND_NOT_FOUND :
       return "ERR_SVR_COMMAND_NOT_FOUND";
     case ERR_SVR_CORRUPT_DATA_BUFFER :
       return "ERR_SVR_CORRUPT_DATA_BUFFER";
     case ERR_SVR_COMMAND_EXCEPTION :
       return "ERR_SVR_COMMAND_EXCEPTION";
     case ERR_SVR_COMMAND_DENIED :
       return "ERR_SVR_COMMAND_DENIED";
     case ERR_SVR_LOGIN_REFUSED :
       return "ERR_SVR_LOGIN_REFUSED";
     case ERR_SVR_PASSWD_INVALID :
       return "ERR_SVR_PASSWD_INVALID";
     case ERR_VALIDATION :    
       return "Invalid user";
     case ERR_AUTHORIZATION :
       return "Access not authorized";
     case ERR_COMMAND :
       return "Command must have only a message";
     case ERR_DESTINATION :
       return "The destination does not belong to the channel";
     case ERR_WRITEDB :
       return "Error while writing in the DataBus";
     case ERR_SINTACTIC :
       return "Error while validating xml";
     case ERR_SEMANTIC :
       return "Semantic error in xml";
     case ERR_METHOD :
       return "Method does not exist";
     case ERR_DESERIALIZING :
       return "Error while deserializing the message";
     case ERR_INTERN :
       return "Connector error";
     case ERR_TRANSACTION :
       return "Transaction id not found";
     case ERR_READ :
       return "No message found";
     case USR_UP :
       return "User is up";
     case USR_DOWN :
       return "User is down";
     case USR_EXIST :
       return "User not exists";
     case LST_UP : 
       return "Listener is up";
     case LST_DOWN: 
       return "Listener is down";
     case ERR_SOAP: 
       return "SOAP error";
     case ERR_WRONG_SMS_SIZE: 
       return "Message size is longer than 140 bytes (160 characters)";
     // Any code below 1000 that is not listed, such as 0, 113 or a negative number, returns
     // "Unknown".
     default:
       return "Unknown";
     } 
   }
  
 }
