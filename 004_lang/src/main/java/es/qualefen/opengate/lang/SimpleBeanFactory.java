package es.qualefen.opengate.lang;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.apache.commons.beanutils.LazyDynaBean;
import org.apache.commons.beanutils.LazyDynaClass;
import org.apache.commons.lang.ObjectUtils;

/**
 * Fabrica de java beans sin la necesidad de generar una clase especial
 * para cada tipo de objeto. Cree proxies por interfaz y no por clase
 * por ello no es posible conocer la implementacion de los metodos desde
 * la interfaz, todos los metodos de una interfaz serán considerados en la
 * implementacion getters y/o setters de propiedades, de lo contrario se
 * lanzara una excepcion de noSoportada.
 * 
 * No esta permitido pasar parametros a los metodos getter, si se usan
 * se lanzará una excepcion no soportada.
 * 
 */
public class SimpleBeanFactory {

    /**
     * Defaults returned by getters whose primitive property has never been set.
     */
    private static final Map NULL_PRIMITIVES = new HashMap();

    static {
        NULL_PRIMITIVES.put(byte.class, new Byte(Byte.MIN_VALUE));
        NULL_PRIMITIVES.put(short.class, new Short(Short.MIN_VALUE));
        NULL_PRIMITIVES.put(int.class, new Integer(Integer.MIN_VALUE));
        NULL_PRIMITIVES.put(long.class, new Long(Long.MIN_VALUE));
        NULL_PRIMITIVES.put(float.class, new Float(Float.MIN_VALUE));
        NULL_PRIMITIVES.put(double.class, new Double(Double.MIN_VALUE));
        NULL_PRIMITIVES.put(char.class, new Character(Character.MIN_VALUE));
        NULL_PRIMITIVES.put(boolean.class, Boolean.FALSE);
    }
    
    private static final Method EQUALS_METHOD;
    private static final Method TOSTRING_METHOD;

    static {
        // Object always declares these methods, so the checked exception cannot occur in practice.
        try {
            EQUALS_METHOD = Object.class.getMethod("equals", new Class[] {Object.class });
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        try {
            TOSTRING_METHOD = Object.class.getMethod("toString", new Class[0]);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }


    protected static class BeanProxy implements InvocationHandler, Serializable {

        /**
         * Each proxy owns its own bean, which starts empty and creates a property on its first
         * set.
         */
        private LazyDynaBean bean = new LazyDynaBean(new LazyDynaClass());

        // rebuilt on request, so it need not be serialized
        private transient Map map;

        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {

            if (TOSTRING_METHOD.equals(method)) {
                return new HashMap(bean.getMap()).toString();
            }

            // Matched by name and arity. XOR over the stored values ignores property names and map
            // order, and null values add 0.
            if ("hashCode".equals(method.getName())
                    && (args == null || args.length == 0)) {
                int hashCode = 0;
                for (Iterator i = bean.getMap().entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    hashCode = hashCode ^ ObjectUtils.hashCode(entry.getValue());
                }
                return hashCode;
            }

            if (method.getDeclaringClass().equals(InternalBeanAccessor.class)
                    && method.getName().equals("getBeanMap")
                    && (args == null || args.length == 0)) {

                // The writable map view (readOnly false) is built on first request and the same
                // instance is returned afterwards, until setLazyDynaBean replaces the bean.
                if (map == null) {
                    map = new DynaBeanMapDecorator(bean, false);
                }

                return map;
            }

            if (method.getDeclaringClass().equals(InternalBeanAccessor.class)
                    && method.getName().equals("getLazyDynaBean")
                    && (args == null || args.length == 0)) {
                return bean;
            }

            if (method.getDeclaringClass().equals(InternalBeanAccessor.class)
                    && method.getName().equals("setLazyDynaBean")
                    && args != null && args.length == 1
                    && args[0] instanceof LazyDynaBean) {
                bean = (LazyDynaBean) args[0];
                // the map view decorates the bean it was built on
                map = null;
                return null;
            }

            // Each readable property of the argument, except "class", must equal the value stored
            // here under the same name. Stored properties the argument lacks are not compared.
            if (EQUALS_METHOD.equals(method)) {
                Object object = args[0];
                if (object == null) {
                    return Boolean.FALSE;
                }
                BeanMap beanMap = new BeanMap(object);
                for (Iterator i = beanMap.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    if (!"class".equals(entry.getKey())
                            && !ObjectUtils.equals(entry.getValue(), bean
                                    .getMap().get(entry.getKey()))) {
                        return Boolean.FALSE;
                    }
                }
                return true;
            }

            // Every remaining method must be a getter or a setter according to PropertyAccessInfo,
            // otherwise it is rejected.
            PropertyAccessInfo propertyDescriptor = PropertyAccessInfo
                    .newPropertyDescriptor(method);

            if (propertyDescriptor.isGetter()) {
                if (args != null && args.length != 0) {
                    throw new UnsupportedOperationException("no estan permitidas invocaciones get con parametros");
                }
                Object result = bean.get(propertyDescriptor.getPropertyName());
                if (result == null) {
                    // An unset property reads as null, but a proxy method with a primitive return
                    // type cannot return null, so each primitive type gets a fixed default here.
                    // Reference return types are not in the table and still return null.
                    return NULL_PRIMITIVES.get(method.getReturnType()); 
                }
                return result; 
            } else if (propertyDescriptor.isSetter()) {
                if (args == null || args.length != 1) {
                    throw new UnsupportedOperationException(" las invocaciones set requieren un unico parametro");
                }
                bean.set(propertyDescriptor.getPropertyName(), args[0]);
                return null;
            } else {
                throw new UnsupportedOperationException("el metodo " + method + " no esta soportado");
            }
        }

    }

    public interface InternalBeanAccessor {
        public Map getBeanMap();
        public LazyDynaBean getLazyDynaBean();
        public void setLazyDynaBean(LazyDynaBean dynaBean);        
    }

    @SuppressWarnings("unchecked")
	public static  <T> T newBean(Class<T> beanInterfaz) {
        // java.lang.reflect.Proxy can only implement interfaces, not extend classes.
        if (!beanInterfaz.isInterface()) {
            throw new UnsupportedOperationException("es necesario que la clase sea una interfaz");
        }
        // The proxy also implements InternalBeanAccessor and Serializable, so callers can cast it
        // to reach the backing bean.
        return (T) Proxy.newProxyInstance(beanInterfaz.getClassLoader(),
                new Class[] { beanInterfaz, InternalBeanAccessor.class, Serializable.class }, new BeanProxy());
    }


}
