package es.qualefen.utils.errors;

 /**
  * Result codes grouped by number range: 100s connection and transport, 120s server commands, 200s
  * validation and processing, 250s user state, 270s listener state, 300 SOAP, 1000 and above
  * server operations.
  */
 public class CErrorConstants
 {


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

   public static final int ERR_SVR_COMMAND_NOT_FOUND      = 120;
   public static final int ERR_SVR_CORRUPT_DATA_BUFFER    = 121;
   public static final int ERR_SVR_COMMAND_EXCEPTION      = 122;
   public static final int ERR_SVR_COMMAND_DENIED         = 123;
   public static final int ERR_SVR_LOGIN_REFUSED          = 124;
   public static final int ERR_SVR_PASSWD_INVALID         = 125;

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


   public static final int ERR_SVR_OPERATION              = 1000;

   /**
    * 1500 lies inside the range of 1000 and above, so errorCodeToString has to test for it before
    * that range check.
    */
   public static final int ERR_USER_EXCEPTION             = 1500; 

   public static final int ERR_WRONG_SMS_SIZE             = 1001;

   public static final int CB_ERR_APP_OPERATION           = 10000;



   /**
    * Returns a label for a code. Some labels are the constant's name and others are a sentence.
    * The 103 and 104 labels differ from their constant names. Codes not listed, including negative
    * ones, give "Unknown".
    */
   public static String errorCodeToString ( int _error )
   {

     // Must come before the range test below, or 1500 would be reported as ERR_SVR_OPERATION.
     if ( _error == 1500 )
       return "ERR_USER_EXCEPTION";

     // Every code of 1000 or more other than 1500 and 1001 returns this label, for example 10000
     // (CB_ERR_APP_OPERATION).
     if ( _error >= 1000 && _error != 1001 )
       return "ERR_SVR_OPERATION";

     // The cases use literal numbers, so renumbering a constant means changing its case here as
     // well.
     switch(_error)
     {
     case 100 :
       return "NO_ERROR";
     case 101 :
       return "ERR_PROCESSING";
     case 102 :
       return "ERR_TIMEOUT";
     case 103 :
       return "RESPONSE_COMMS_ERROR";
     case 104 :
       return "ERR_ALREADY_CONNECTED";
     case 105 :
       return "ERR_CONN_REFUSED";
     case 106 :
       return "ERR_NOT_CONNECTED";
     case 107:
       return "ERR_DEFAULT_DESTINATION_NOT_DEFINED";
     case 108 :
       return "Unresolved response not found";
     case 109 :
       return "Destination without persistence not connected";
     case 110:
       return "Error while writing message in persistence";
     case 111:
       return "Error routing message. Transport selected is wrong.";
     case 112:
       return "ERR_BAD_VERSION";
     case 120 :
       return "ERR_SVR_COMMAND_NOT_FOUND";
     case 121 :
       return "ERR_SVR_CORRUPT_DATA_BUFFER";
     case 122 :
       return "ERR_SVR_COMMAND_EXCEPTION";
     case 123 :
       return "ERR_SVR_COMMAND_DENIED";
     case 124 :
       return "ERR_SVR_LOGIN_REFUSED";
     case 125 :
       return "ERR_SVR_PASSWD_INVALID";
     case 201 :    
       return "Invalid user";
     case 202 :
       return "Access not authorized";
     case 203 :
       return "Command must have only a message";
     case 204 :
       return "The destination does not belong to the channel";
     case 205 :
       return "Error while writing in the DataBus";
     case 206 :
       return "Error while validating xml";
     case 207 :
       return "Semantic error in xml";
     case 208 :
       return "Method does not exist";
     case 209 :
       return "Error while deserializing the message";
     case 210 :
       return "Connector error";
     case 211 :
       return "Transaction id not found";
     case 212 :
       return "No message found";
     case 250 :
       return "User is up";
     case 251 :
       return "User is down";
     case 252 :
       return "User not exists";
     case 270 : 
       return "Listener is up";
     case 271: 
       return "Listener is down";
     case 300: 
       return "SOAP error";
     case 1001: 
       return "Message size is longer than 140 bytes (160 characters)";
     default:
       return "Unknown";
     } 
   }
  
 }
