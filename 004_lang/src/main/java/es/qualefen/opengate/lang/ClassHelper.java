package es.qualefen.opengate.lang;

/**
 * class helper
 */
public class ClassHelper {

   /**
    * Return the location of a class
    * @param clazz class object
    * @param classLoader classloader
    * @return
    */
   public static java.net.URL getClassLocationAsURL(Class clazz,ClassLoader classLoader)
   {
      // Maps a.b.Foo to the resource a/b/Foo.class, and a.b.Foo$Bar to a/b/Foo$Bar.class. The result
      // is null when the loader has no such resource.
      String binaryName = clazz.getName();
      String resourceName = binaryName.replace(".", "/") + ".class";
      return classLoader.getResource(resourceName);
   	
   }

   /**
    * Return the location of a class
    * @param clazz class object
    * @return
    */
   public static java.net.URL getClassLocationAsURL(Class clazz)
   {
      return getClassLocationAsURL( clazz , ClassHelper.class.getClassLoader() );
   }
}
