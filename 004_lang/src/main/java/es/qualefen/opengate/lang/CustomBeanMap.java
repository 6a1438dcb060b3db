package es.qualefen.opengate.lang;

import java.lang.reflect.Method;

import org.apache.commons.beanutils.BeanMap;

/**
 * BeanMap that also answers the property names PropertyAccessInfo produces: only the first letter
 * lowercased (getURL gives "uRL"), and isX for any return type, not only boolean.
 */
public class CustomBeanMap extends BeanMap
{
   public CustomBeanMap(Object bean)
   {
      super(bean);
   }

   public Object get(Object name)
   {
      if ( containsKey(name) || getBean() == null || !(name instanceof String) || ((String) name).length() == 0 )
      {
         return super.get(name);
      }
      String propName = (String) name;
      String suffix = Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
      for(String prefix: new String[] { "get", "is" })
      {
         try
         {
            Method method = getBean().getClass().getMethod(prefix + suffix);
            method.setAccessible(true);
            return method.invoke(getBean());
         }
         catch (NoSuchMethodException e)
         {
            // try the next prefix
         }
         catch (Exception e)
         {
            throw new RuntimeException(e);
         }
      }
      return null;
   }
}
