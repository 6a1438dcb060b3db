/*
 * A Spring FactoryBean that builds one instance of beanInterface through SimpleBeanFactory and
 * fills its property map. The values come from a serialized LazyDynaBean stored beside the
 * interface's class file or, when that file cannot be opened, from sourceBean's properties, which
 * are then written to that file. setBeanInterface must run before getObject, because it sets both
 * the type and the file's location. The first getObject call stores the result in beanCopy, and
 * later calls return that same object.
 */
package es.qualefen.opengate.lang;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.LazyDynaBean;
import org.springframework.beans.factory.FactoryBean;

public class BeanCacheFactory implements FactoryBean
{
   /**
    * The class resource URL of the interface with ".ser" appended, so a/b/Foo.class becomes
    * a/b/Foo.class.ser next to it.
    */
   private URI SERIALIZED_COPY;
   private Object sourceBean;
   private Object beanCopy;
   private Class  beanInterface;
   
   public Class getBeanInterface()
   {
      return beanInterface;	
   }
	
   public void setBeanInterface( Class beanInterface )
   {
      this.beanInterface = beanInterface;
      URL url = ClassHelper.getClassLocationAsURL(beanInterface);
      if ( url == null ) { throw new RuntimeException("ClassHelper return null when is asked for own class"); }
      try
      {
         url = new URL(url+".ser");
      }
      catch (MalformedURLException e)
      {
         throw new RuntimeException(e);
      }
      try
      {
         SERIALIZED_COPY = url.toURI();
      }
      catch (URISyntaxException e)
      {
         throw new RuntimeException(e);
      }
   }
   public Object getSourceBean()
   {
      return sourceBean;	
   }
	
   public void setSourceBean(Object sourceBean)
   {
      this.sourceBean = sourceBean;	
   }
	
   @SuppressWarnings("unchecked")
   public Object getObject() throws Exception
   {
      // beanCopy is assigned only after the bean is filled, so an exception part way leaves it
      // null and the next call starts over.
      if ( beanCopy == null )
      {
         Object bean = SimpleBeanFactory.newBean(beanInterface);
         InputStream is = null;
         try
         {
            is = SERIALIZED_COPY.toURL().openStream();
         }
         catch (IOException e)
         {
            // puede pasar, no se ha pre-generado el archivo en el sitio
            // correspondiente al XML de Spring que construye este bean
         }
         if ( is == null )
         {
            CustomBeanMap map = new CustomBeanMap(sourceBean);
            Map<String,Object> beanMap = new HashMap<String,Object>();
            // Every public method of the interface, inherited ones included, is parsed as an
            // accessor. A getter and setter of one property share a key, so the value is stored
            // once. A method not named is, get or set makes PropertyAccessInfo throw.
            for(Method method: beanInterface.getMethods())
            {
               PropertyAccessInfo info = PropertyAccessInfo.newPropertyDescriptor(method);
               beanMap.put(info.getPropertyName(),map.get(info.getPropertyName()));
            }
            ((SimpleBeanFactory.InternalBeanAccessor) bean).getBeanMap().putAll(beanMap);
            // java.io.File accepts only a file: URI, so this branch needs the interface class to
            // come from a directory rather than an archive.
            FileOutputStream fos = new FileOutputStream(new File(SERIALIZED_COPY));
            try
            {
               ObjectOutputStream os = new ObjectOutputStream(fos);
               os.writeObject(((SimpleBeanFactory.InternalBeanAccessor) bean).getLazyDynaBean());
               os.close();
            }
            catch (IOException e)
            {
               // A write failure is only printed and the partial file is removed, so a later start
               // copies sourceBean again. The bean is still returned with the values taken from
               // sourceBean.
               System.out.println("IOException: " + e.getMessage());
               fos.close();
               new File(SERIALIZED_COPY).delete();
            }
         }
         else
         {
            try
            {
               // Reads the LazyDynaBean written by the other branch into the bean; the finally
               // closes the stream whether or not reading succeeds.
               ObjectInputStream ois = new ObjectInputStream( is );
               ((SimpleBeanFactory.InternalBeanAccessor) bean).setLazyDynaBean((LazyDynaBean)ois.readObject());
            }
            finally
            {
               is.close();
            }
         }
         beanCopy = bean;
      }
      return beanCopy;
   }

   public Class getObjectType()
   {
      return beanInterface;
   }

   public boolean isSingleton()
   {
      return true;
   }

}
