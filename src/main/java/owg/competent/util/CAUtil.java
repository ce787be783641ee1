package owg.competent.util;

import java.io.Closeable;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;

import owg.util.exceptionless.Close;
import owg.util.exceptionless.Sleep;

/** Helpers for CA programs.*/
public class CAUtil {
  protected CAUtil() {}

  /** Sleep without the checked exception.*/
  public static void sleep(long millis) {
    Sleep.sleep(millis);
  }

  /** Close without the checked exception. Does nothing for null.*/
  public static void close(Closeable c) {
    Close.close(c);
  }

  /** Get a resource relative to the package of a class.
   * @throws MissingResourceException If there is no such resource*/
  public static URL getResource(Class<?> c, String name) {
    URL url= c.getResource(name);
    if (url == null) throw new MissingResourceException("No resource "+name+" relative to "+c.getName(), c.getName(), name);
    return url;
  }

  /** The URL of a file, without the checked exception.*/
  public static URL toURL(File file) {
    try {
      return file.toURI().toURL();
    } catch (MalformedURLException err) {
      throw new RuntimeException(err);
    }
  }
}
