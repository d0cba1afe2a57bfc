import java.io.File;

import org.welvelix.capture.common.Utils;

/**
 * Does Tomcat's part for the Utils library: run with a Tomcat-like folder's lib/ first on the
 * class path and a file named 'portal' in its conf/, and the ping server URL as argument.
 */
public class LeadCaptureExample
{
   public static void main(String[] args) throws Exception
   {
      File portal = Utils.getPortalFilePath(Utils.class);
      System.out.println("portal file: " + portal.getCanonicalPath());
      String hash = Utils.getMD5OfFile(portal);
      System.out.println("hash: " + hash);
      // Rewrites only the lead capture key in the home folder's file.
      Utils.writeHashCode(hash);
      System.out.println("stored in: " + System.getProperty("user.home") + "/exoPropertiesFile.xml");
      // A missing argument throws here, after the hash has already been stored.
      Utils.pingServerURL = args[0];
      System.out.println("connected: " + Utils.isConnectedToInternet());
   }
}
