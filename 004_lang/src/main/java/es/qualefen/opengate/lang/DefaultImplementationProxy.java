/*
 * An invocation handler for dynamic proxies. It forwards interface calls to an optional
 * implementation object and, for any call that object cannot serve, returns a default chosen by
 * the method's return type. The createNullProxy factories build such a proxy with or without that
 * implementation.
 */
package es.qualefen.opengate.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Clase que implementa un proxy con una implementacion por defecto
 * 
 */
@SuppressWarnings("unchecked")
public class DefaultImplementationProxy implements InvocationHandler
{
   private Object impl;
   private Class implClass;
   /**
    * Defaults for primitive return types: MIN_VALUE of each numeric wrapper, char zero and false.
    * Types absent from the map, including every reference type and void, yield null from get.
    */
   private static final Map NULL_PRIMITIVES = new HashMap();
   static
   {
      NULL_PRIMITIVES.put(Byte.TYPE,new Byte(Byte.MIN_VALUE));
      NULL_PRIMITIVES.put(Short.TYPE,new Short(Short.MIN_VALUE));
      NULL_PRIMITIVES.put(Integer.TYPE,new Integer(Integer.MIN_VALUE));
      NULL_PRIMITIVES.put(Long.TYPE,new Long(Long.MIN_VALUE));
      NULL_PRIMITIVES.put(Float.TYPE,new Float(Float.MIN_VALUE));
      NULL_PRIMITIVES.put(Double.TYPE,new Double(Double.MIN_VALUE));
      NULL_PRIMITIVES.put(Character.TYPE,new Character((char) 0));
      NULL_PRIMITIVES.put(Boolean.TYPE,Boolean.FALSE);
   }
	
   private DefaultImplementationProxy(Object impl)
   {
      this.impl = impl;
      implClass = impl.getClass();
   }

   public DefaultImplementationProxy()
   {
      this.impl = null;
      implClass = null;
   }

   public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
   {
      if ( impl != null )
      {
         try
         {
            // Lookup is by name and parameter types among the methods declared by impl's own class
            // only, so a method it inherits is treated as missing. setAccessible allows calling it
            // even when it is not public.
            method = implClass.getDeclaredMethod(method.getName(),method.getParameterTypes());
            method.setAccessible(true);
            return method.invoke(impl,args);
         }
         catch (NoSuchMethodException e)
         {
            // se devuelve el valor nulo del tipo de retorno
         }
      }
      // Example: with no implementation, a method returning int gives Integer.MIN_VALUE and one
      // returning String gives null.
      Class resultado = method.getReturnType();
      return NULL_PRIMITIVES.get(resultado);
   }
    
   public static <T> T createNullProxy(Class<T> interfaz,Object impl)
   {
      return (T)Proxy.newProxyInstance( DefaultImplementationProxy.class.getClassLoader(), 
                                        new Class[] { interfaz }, 
                                        new DefaultImplementationProxy(impl));
   }
    
   public static <T> T createNullProxy(Class<T> interfaz)
   {
      return (T)Proxy.newProxyInstance( DefaultImplementationProxy.class.getClassLoader(), 
                                        new Class[] { interfaz }, 
                                        new DefaultImplementationProxy());
   }
}
