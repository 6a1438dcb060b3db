/*
 * Derives from an accessor method whether it reads or writes a bean property, and the property's
 * name. One instance per Method is kept in a shared Hashtable, so repeated lookups reuse the
 * parsed result.
 */
package es.qualefen.opengate.lang;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

public class PropertyAccessInfo
{
   private final static Map cache = new Hashtable();
   
   private final boolean getterAccess;
   private final boolean setterAccess;
   private final String  propertyName;
   
   public static PropertyAccessInfo newPropertyDescriptor(Method method)
   {
      PropertyAccessInfo result = (PropertyAccessInfo) cache.get(method);
      if ( result == null)
      {
         cache.put( method, result = new PropertyAccessInfo(method) );
      }
      return result;
   }
   
   private PropertyAccessInfo(Method method)
   {
      boolean getter;
      boolean setter;
      String  propName;
      // Prefixes are tested in the order is, set, get. For example, isActive gives the getter of
      // active, setUserName gives the setter of userName, and any other name throws.
      if ( method.getName().startsWith("is") )
      {
         getter = true;
         setter = false;
         propName = method.getName().substring(2);
      }
      else if ( method.getName().startsWith("set") )
      {
         setter = true;
         getter = false;
         propName = method.getName().substring(3);
      }
      else if ( method.getName().startsWith("get") )
      {
         getter = true;
         setter = false;
         propName = method.getName().substring(3);
      }
      else
      {
         throw new UnsupportedOperationException("No permitido el acceso al bean "+method.getDeclaringClass()+" mediante el metodo "+method);
      }
      this.getterAccess = getter;
      this.setterAccess = setter;
      // Only the first letter is lowered, so getURL gives uRL. A bare get, set or is leaves an
      // empty name, and charAt(0) throws StringIndexOutOfBoundsException.
      this.propertyName = Character.toLowerCase(propName.charAt(0)) + propName.substring(1);
   }
   
   public String getPropertyName()
   {
      return propertyName;
   }
   
   public boolean isSetter()
   {
      return setterAccess;
   }
   
   public boolean isGetter()
   {
      return getterAccess;
   }
}
