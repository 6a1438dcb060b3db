/*
 * Registers four SMS operation mappings, each tying an operation name to the OGSms input type, a
 * handler class and a handler method. Only OG_SMS_CMD also names a response type. init fills a new
 * OGMapInfo for each mapping in turn and passes it to addMessageInfo.
 */
package es.qualefen.opengate.session.sms;

import es.qualefen.opengate.session.mapped.OGDefaultMessageMap;
import es.qualefen.opengate.session.mapped.OGMapInfo;

public class SmsMessageMapping extends OGDefaultMessageMap {


	@Override
	public void init() {
		OGMapInfo info = null;
		info = new OGMapInfo();
		info.setInType("es.qualefen.opengate.session.sms.OGSms");
		info.setOutType("es.qualefen.opengate.session.sms.OGSmsResponse");
		info.setMessageHandlerClassName("es.qualefen.opengate.session.sms.OGSmsHandler");
		info.setMethodName("sendAsCommand");
		info.setOperationName("OG_SMS_CMD");		
		addMessageInfo(info);
		
		// Unlike OG_SMS_CMD above, this mapping and the two after it set no output type.
		info = new OGMapInfo();
		info.setInType("es.qualefen.opengate.session.sms.OGSms");
		info.setMessageHandlerClassName("es.qualefen.opengate.session.sms.OGSmsHandler");
		info.setMethodName("sendAsAsyncCommand");
		info.setOperationName("OG_SMS_ACMD");		
		addMessageInfo(info);
		
		info = new OGMapInfo();
		info.setInType("es.qualefen.opengate.session.sms.OGSms");
		info.setMessageHandlerClassName("es.qualefen.opengate.session.sms.OGSmsHandler");
		info.setMethodName("sendAsEvent");
		info.setOperationName("OG_SMS_EVT");
		addMessageInfo(info);

		// Only this mapping uses OGSmsReceiverHandler and its handleSms method.
		info = new OGMapInfo();
		info.setInType("es.qualefen.opengate.session.sms.OGSms");
		info.setMessageHandlerClassName("es.qualefen.opengate.session.sms.OGSmsReceiverHandler");
		info.setMethodName("handleSms");
		info.setOperationName("OG_SMS_IN_EVT");
		addMessageInfo(info);
	}
	
}
