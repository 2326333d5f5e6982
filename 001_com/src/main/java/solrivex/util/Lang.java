/*
 * Translates keys through a pluggable provider; with none installed, get returns the key itself or
 * the given default.
 */
package solrivex.util;

public class Lang {
   public interface Provider {
      String get(String t);
      String get(String t, String def);
   }
   public static Provider provider;

   public static String get(String s, String def) {
      if (provider != null) return provider.get(s, def);
      return def;
   }
   public static String get(String s) {
      if (provider != null) return provider.get(s);
      return s;
   }
}
