package org.welvelix.capture.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class provides generic and utility methods
 */
public class Utils
{

   public static String productNameAndVersion = "";

   public static String leadCaptureServerURL = "";
   public static String pingServerURL = "";

   /**
    * Key under which the hash value is stored in the properties file
    */
   public static final String LEAD_CAPTURE_KEY = "LeadCaptureKey";

   /**
    * This Method Returns the MD5 Hashed Value of a File, mapped to characters
    * 
    * @param path the file to hash
    * @throws Exception
    */

   public static String getMD5OfFile(File path) throws Exception
   {
      // Adding a provider that is already installed has no effect, so repeated calls do not
      // register duplicates.
      Security.addProvider(new BouncyCastleProvider());
      Provider provBC = Security.getProvider("BC");

      InputStream inputStream = new FileInputStream(path);
      byte[] dataToHash = new byte[inputStream.available()];
      inputStream.read(dataToHash);
      inputStream.close();

      MessageDigest digest = MessageDigest.getInstance("MD5", provBC);
      digest.update(dataToHash);
      // The digest covers the file bytes fed in twice, once by update and once by this call.
      // Changing either call changes every stored value.
      byte[] hashMD5 = digest.digest(dataToHash);

      StringBuffer hashMD5String = new StringBuffer();
      for (int i = 0; i < hashMD5.length; i++)
      {
         // Bytes are signed, so the remainder lies in -25..25 and the shifted code in 40..90. For
         // example, 30 gives 4, then 69 ('E'), and -3 gives -3, then 62 ('>'). The result is
         // always 16 characters, one per MD5 byte.
         hashMD5[i] = (byte)(hashMD5[i] % 26);
         hashMD5[i] = (byte)(hashMD5[i] + 65);
         hashMD5String.append((char)hashMD5[i]);
      }
      return hashMD5String.toString();
   }

   /**
    * Checks if the ping server URL answers a connection with a 200 Response code
    * 
    * @return true if the server responds with HTTP OK, false otherwise
    */
   public static boolean isConnectedToInternet()
   {
      try
      {
         URL url = new URL(pingServerURL);
         HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
         urlConn.connect();
         // Only an HTTP 200 counts as connected. Redirects and other codes return false.
         return HttpURLConnection.HTTP_OK == urlConn.getResponseCode();
      }
      catch (MalformedURLException e)
      {
         System.err.println("LeadCapture : Error creating HTTP connection to the server : " + pingServerURL);
      }
      catch (IOException e)
      {
         System.err.println("LeadCapture : Error creating HTTP connection to the server : " + pingServerURL);
      }
      return false;
   }

   /**
    * Write a Hash value in a file under ${user.home} folder
    */
   public static void writeHashCode(String hashMD5)
   {
      try
      {
         String userHome = System.getProperty("user.home");
         String filePath = userHome + "/exoPropertiesFile.xml";
         Properties properties = new Properties();

         // Existing entries are loaded first so that keys other than LEAD_CAPTURE_KEY survive the
         // rewrite.
         if (new File(filePath).exists())
         {
            try (InputStream inputStream = new FileInputStream(filePath))
            {
               properties.loadFromXML(inputStream);
            }
         }
         // Any earlier hash under this key is replaced.
         properties.put(LEAD_CAPTURE_KEY, hashMD5);

         try (OutputStream outputStream = new FileOutputStream(filePath))
         {
            properties.storeToXML(outputStream, filePath);
         }

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Returns the Portal File path from tomcat
    * @param relatedClass a class whose class loader is used to locate the file path
    * @return the 'portal' file in the configuration folder
    * @throws Exception if the file does not exist
    */
   public static File getPortalFilePath(Class<?> relatedClass) throws Exception
   {
      // The path is resolved from the class loader's root resource, then relativeFilePath is
      // appended, so relativeFilePath must end with a separator.
      File file = new File(relatedClass.getClassLoader().getResource(".").toURI().getPath() + relativeFilePath + "portal");
      if (!file.exists())
         throw new Exception("make sure you have 'portal' File in Tomcat's configuration Folder, path = "
            + file.getAbsolutePath());
      return file;
   }

   /**
    * This is read when getPortalFilePath runs, so a change here affects later lookups.
    */
   public static String relativeFilePath = "../conf/";
}
