package es.qualefen.utils.comms.tcp.cbroker;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps at most one instance per class name and returns the same object on every request for that
 * name.
 */
class CBrokerCache {

/** Implementación de cache de las clases para el CBroker */

    private Vector<Object> m_cache = new Vector<Object>();

	/**
	* Inicializa una clase o devuelve una ya ocupada
	*
	* @generates ClassNotFoundException, IllegalAccessException o InstantiationException si no se puede crear la instancia
	*/
	public Object getNewInstance(String _name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
	    Object el = findClass(_name);

	    //
	    // class not reusable
	    //
	    if (el == null) {
	        // Needs a public no-argument constructor. Each class is instantiated once and then
	        // reused.
	        el = Class.forName(_name).newInstance();
	        m_cache.addElement(el);
	    }
	    return el;
	}

	private Object findClass(String _name) {

		Object el = null;
		// Linear scan matching the runtime class name exactly.
		for (Enumeration<Object> e = m_cache.elements(); e.hasMoreElements();) {

		el = e.nextElement();
		String classname = el.getClass().getName();

		if (classname.equals(_name))
			return el;
	    }
	    return null;
	}

	public void clean() {
		m_cache.removeAllElements();
	}
 
	/**
	 * Returns the live vector, so changes by the caller affect the cache.
	 */
	public Vector<Object> getCache() {
		return m_cache;
	}
}
