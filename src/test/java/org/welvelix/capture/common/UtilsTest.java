/*
 * Tests four jobs of Utils: hashing a file's bytes, replacing one key in an XML properties file
 * under user.home, reporting connectivity from an HTTP ping, and finding the 'portal' file from a
 * class's class path root. Tests that change the user.home property or Utils' static ping URL
 * reset that state themselves.
 */
package org.welvelix.capture.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Tests the jobs of {@link Utils}
 */
public class UtilsTest
{

   /**
    * JUnit gives each test a new folder and deletes it afterwards, so files from newFile() never
    * clash between tests.
    */
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private File write(File file, String content) throws Exception
   {
      // Writing explicit UTF-8 bytes ties the file content only to the given string, not to the
      // platform charset.
      Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
      return file;
   }

   @Test
   public void hashesFileToPinnedCharacters() throws Exception
   {
      String hash = Utils.getMD5OfFile(write(folder.newFile(), "portal config\n"));
      // The expected string holds only for the exact content "portal config\n", so changing that
      // text breaks this check.
      assertEquals("/)<CHA1FF@ARAMXP", hash);
      // One added character changes the hash, so different content must give a different result.
      assertNotEquals(hash, Utils.getMD5OfFile(write(folder.newFile(), "portal config 2\n")));
   }

   @Test
   public void writesHashKeepingOtherKeys() throws Exception
   {
      String home = System.getProperty("user.home");
      // writeHashCode then works on exoPropertiesFile.xml inside the temporary folder; the finally
      // block puts user.home back even when an assertion fails.
      System.setProperty("user.home", folder.getRoot().getPath());
      try
      {
         File file = new File(folder.getRoot(), "exoPropertiesFile.xml");
         Properties properties = new Properties();
         properties.put("other", "kept");
         // An old value under the lead key and an unrelated key show that only the lead key is
         // overwritten.
         properties.put(Utils.LEAD_CAPTURE_KEY, "old");
         OutputStream outputStream = new FileOutputStream(file);
         properties.storeToXML(outputStream, null);
         outputStream.close();

         Utils.writeHashCode("new");

         properties = new Properties();
         InputStream inputStream = new FileInputStream(file);
         properties.loadFromXML(inputStream);
         inputStream.close();
         assertEquals("new", properties.getProperty(Utils.LEAD_CAPTURE_KEY));
         assertEquals("kept", properties.getProperty("other"));
      }
      finally
      {
         System.setProperty("user.home", home);
      }
   }

   @Test
   public void connectedOnlyWhenPingServerAnswersOk() throws Exception
   {
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/ok", exchange -> {
         // This sends status 200 with length -1, so there is no body; /missing has no context and
         // gets 404.
         exchange.sendResponseHeaders(200, -1);
         exchange.close();
      });
      server.start();
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      try
      {
         Utils.pingServerURL = base + "/ok";
         assertTrue(Utils.isConnectedToInternet());
         Utils.pingServerURL = base + "/missing";
         assertFalse(Utils.isConnectedToInternet());
         // An empty URL must give false rather than throw.
         Utils.pingServerURL = "";
         assertFalse(Utils.isConnectedToInternet());
      }
      finally
      {
         server.stop(0);
      }
   }

   @Test
   public void findsPortalFileBesideClassPathRoot() throws Exception
   {
      // The test classes folder stands first on the class path, as Tomcat's lib/ does.
      File conf = new File("target/conf");
      // conf/ sits beside the class path root, as it does beside Tomcat's lib/.
      conf.mkdirs();
      File portal = write(new File(conf, "portal"), "portal config\n");
      assertEquals(portal.getCanonicalFile(), Utils.getPortalFilePath(UtilsTest.class).getCanonicalFile());
      // Once the file is gone, the same lookup must throw with the expected message.
      portal.delete();
      try
      {
         Utils.getPortalFilePath(UtilsTest.class);
         fail();
      }
      catch (Exception e)
      {
         assertTrue(e.getMessage().startsWith("make sure you have 'portal' File"));
      }

      // Tomcat installed under a folder whose name holds a space: the class loader's URL encodes it.
      File lib = new File(folder.getRoot(), "my tomcat/lib");
      File classFile = new File(lib, "org/welvelix/capture/common/Utils.class");
      classFile.getParentFile().mkdirs();
      Files.copy(Utils.class.getResourceAsStream("Utils.class"), classFile.toPath());
      new File(folder.getRoot(), "my tomcat/conf").mkdirs();
      portal = write(new File(folder.getRoot(), "my tomcat/conf/portal"), "portal config\n");
      // A null parent stops delegation, so Utils loads from this lib folder and its location URL
      // carries the encoded space.
      URLClassLoader loader = new URLClassLoader(new URL[] {lib.toURI().toURL()}, null);
      Class<?> loaded = loader.loadClass(Utils.class.getName());
      assertEquals(portal.getCanonicalFile(), Utils.getPortalFilePath(loaded).getCanonicalFile());
      loader.close();
   }
}
