/*
 * Plain holder for the local IP; the value stays null until setLocalIp is called.
 */
package es.qualefen.opengate.config.defimpl;

import es.qualefen.opengate.config.CommonConfigBean;

public class CommonConfigBeanImpl implements CommonConfigBean {

	private String localIp;

	@Override
	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String _localIp) {
		localIp = _localIp;
	}

}
