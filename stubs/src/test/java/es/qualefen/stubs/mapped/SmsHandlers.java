package es.qualefen.stubs.mapped;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import es.qualefen.opengate.session.sms.OGSms;
import es.qualefen.opengate.session.sms.OGSmsConstants;
import es.qualefen.opengate.session.sms.OGSmsHandler;
import es.qualefen.opengate.session.sms.OGSmsReceiverHandler;
import es.qualefen.opengate.session.sms.OGSmsResponse;

/** The SMS handlers of a gateway and of an application. */
public class SmsHandlers {
	public static final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

	static String describe(OGSms sms) {
		return sms.getText() + " from " + sms.getFromTelephone() + " via " + sms.getAdapterTelephone() + " to "
				+ Arrays.toString(sms.getTelephoneList()) + " users " + Arrays.toString(sms.getUserList());
	}

	public static class Gateway extends OGSmsHandler {
		public OGSmsResponse sendAsCommand(OGSms sms) {
			seen.add("command " + describe(sms));
			OGSmsResponse response = new OGSmsResponse();
			response.setCode(OGSmsConstants.STATUS_CODE_MSG_SENT);
			response.setDescripton(OGSmsConstants.getDescription(OGSmsConstants.STATUS_CODE_MSG_SENT));
			return response;
		}

		public long sendAsAsyncCommand(OGSms sms) {
			return 0;
		}

		public void sendAsEvent(OGSms sms) {
			seen.add("event " + describe(sms));
		}
	}

	public static class Application extends OGSmsReceiverHandler {
		public void handleSms(OGSms sms) {
			seen.add("in " + describe(sms));
		}
	}
}
