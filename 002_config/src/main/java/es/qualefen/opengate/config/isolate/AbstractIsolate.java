package es.qualefen.opengate.config.isolate;

import es.qualefen.opengate.config.CommonConfig;
import es.qualefen.opengate.config.CommonProperty;
import es.qualefen.opengate.config.CommonSystemConstants;

import javax.servlet.ServletRequestEvent;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Boots a Spring web context outside a servlet container using mock servlet objects. Subclasses
 * supply the config locations and the version.
 */
public abstract class AbstractIsolate {

	/** web application */
	protected XmlWebApplicationContext applicationContext;

	/**
	 * Exports node.id before any context is built, so it is already set when onSetUp loads the
	 * context.
	 */
	public AbstractIsolate() {
		registerNode();
	}

	/**
	 * Export node as a system property
	 */
	private void registerNode() {
		/*
		 * Global conf
		 */
		String nodeId = CommonConfig.getProperty(CommonProperty.NODE);
		if (nodeId != null) {
			// export system property to bean
			System.setProperty(CommonSystemConstants.NODE_ID, nodeId);
		}
	}

	public void onSetUp() {
		XmlWebApplicationContext controller = null;
		try {
			MockServletContext servletContext = new MockServletContext();
			MockServletConfig servletConfig = new MockServletConfig(servletContext);

			controller = new XmlWebApplicationContext();
			controller.setConfigLocations(getConfigLocations());
			applicationContext = controller;

			controller.setServletContext(servletContext);
			controller.setServletConfig(servletConfig);

			// RequestContextListener is needed here to make request scope work
			RequestContextListener requestContextListener = new RequestContextListener();
			ServletRequestEvent requestEvent = new ServletRequestEvent(servletContext, new MockHttpServletRequest());
			// Destroying first clears request attributes left on this thread before a fresh
			// request is bound.
			requestContextListener.requestDestroyed(requestEvent);
			requestContextListener.requestInitialized(requestEvent);

			MockHttpSession session = new MockHttpSession();
			MockHttpServletRequest mockHttpServletRequest = new MockHttpServletRequest();
			mockHttpServletRequest.setSession(session);
			ServletRequestAttributes servletRequestAttributes = new ServletRequestAttributes(mockHttpServletRequest);
			// Replaces the listener's attributes with a request that carries a session, so
			// session-scoped beans resolve too.
			RequestContextHolder.setRequestAttributes(servletRequestAttributes);

			// init spring context
			applicationContext.refresh();

			showTitle();

			// Runs only after a successful refresh. If refresh fails, the error is printed and
			// rethrown, and no hook is added. Each call adds another hook.
			handleExit();

		} catch (Throwable e) {
			e.printStackTrace();
			// the caller must not go on with a context that did not start
			throw new IllegalStateException("Spring context not loaded", e);
		}
	}

	protected void handleExit() {
		// close application when end
		Runtime.getRuntime().addShutdownHook( new Thread() {
			@Override
			public void run() {
				System.out.println("closing application");
				if (applicationContext != null)
					applicationContext.close();
				System.out.println("bye");
			}
		});
	}

	private void showTitle() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\n");
		stringBuffer.append(StringUtils.repeat("-", 60));
		stringBuffer.append("\n");
		// The banner is 60 characters wide, and center pads the text with spaces to match.
		stringBuffer.append(StringUtils.center(getAppVersion() + " - context loaded successfully", 60));
		stringBuffer.append("\n");
		stringBuffer.append(StringUtils.repeat("-", 60));
		stringBuffer.append("\n");
		System.out.println(stringBuffer.toString());
	}

	/**
	 * @param _applicationContext
	 * @return bean definition reader
	 */
	public BeanDefinitionReader createBeanDefinitionReader(GenericApplicationContext _applicationContext) {
		return new XmlBeanDefinitionReader(_applicationContext);
	}

	/**
	 * @return context location
	 */
	protected abstract String[] getConfigLocations();

	/**
	 * @return build version
	 */
	protected abstract String getAppVersion();
}
