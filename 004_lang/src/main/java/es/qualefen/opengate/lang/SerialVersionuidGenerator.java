package es.qualefen.opengate.lang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generador de valores para serialVersionuid en base a un string con el formato "$Revision: 1.24 $"
 * 
 */
public class SerialVersionuidGenerator
{
   private static String GROUP_MASK = "0000";
   private static final Pattern revisionPattern = Pattern.compile("(\\d+)");

   /**
    * Convierte un string con el formato "$Revision: 1.24 $" en un valor para serialVersionuid
    * @param revision
    * @return
    */
   public static long fromCVSVersion(String revision,String date)
   {
      // Each digit group is left-padded to four digits, so "$Revision: 1.24 $" gives "00010024",
      // which is 10024. Longer groups are kept whole. No digits returns 1, and a value too large
      // for a long returns Long.MAX_VALUE.
      StringBuffer versionStr = new StringBuffer();
      Matcher matcher = revisionPattern.matcher(revision);
      while( matcher.find() )
      {
         String group = matcher.group();
         int length = group.length();
         if ( length < GROUP_MASK.length() )
         {
            group = GROUP_MASK.substring(length) + group; 
         }
         versionStr.append(group);
      }
      if ( versionStr.length() == 0 )
      {
         return 1;
      }
      else try
      {
         return Long.parseLong(versionStr.toString());
      }
      catch (NumberFormatException e)
      {
         return Long.MAX_VALUE;
      }
   }
}
