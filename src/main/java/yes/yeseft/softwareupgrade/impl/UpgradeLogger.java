/*
 * Provides one shared log4j Logger that writes to logs/upgrade.log under the home directory given
 * by CommonUtil.getYesPayhome, and creates it on the first getLogger call. The constructor reads
 * logging.level from INSTANCE_01/properties/terminal.properties, attaches a size-based rolling
 * file appender and maps the level number to a log4j level.
 */
package yes.yeseft.softwareupgrade.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import yes.yeseft.softwareupgrade.CommonUtil;

public class UpgradeLogger
{
    /**
     * Default when logging.level is missing or not a number; 1 maps to INFO below.
     */
    private int logLevel = 1;
    Logger thisLogger;
    String logDir = "";    
    static UpgradeLogger upgradeLog = null;

    private UpgradeLogger(String yespayhome) {
        // logDir starts as "", so this test always passes and logDir becomes yespayhome + "/logs".
        if(logDir != null) {        
            logDir = yespayhome + "/logs";
        }
        
        try {
            Properties prop = new Properties();
            FileInputStream in = new FileInputStream(new File(yespayhome + "/INSTANCE_01/properties/terminal.properties"));
            prop.load(in);
            in.close();

            String property = prop.getProperty("logging.level");
            // A missing key gives null here, which parseInt rejects; the catch then keeps the
            // default of 1.
            logLevel = Integer.parseInt(property);
            System.out.println("Setting logging lavel :- " + logLevel);
            
        } catch(Exception ex) {
            System.out.println("exception while loading terminal.properties " + ex);
        }
        
        PatternLayout layout = new PatternLayout("%d{dd-MMM-yyyy HH:mm:ss,SSS} [%t] %p %c - %m%n");
        RollingFileAppender appender = null;
        

        try
        {
            System.out.println("logDir :: " + logDir);
            // If the file can't be opened, appender stays null and no file appender is added
            // below.
            appender = new RollingFileAppender(layout,logDir+"/upgrade.log");
        } catch(Exception ioe)
        {
            System.out.println("Exception " + ioe);
        }
        
        // log4j keys loggers by name, and this one is named by the logs path, for example ./logs
        // when no home is set.
        thisLogger = Logger.getLogger(logDir);

        if(appender != null) {
            // Rolls over at 1MB, keeping up to ten older files, upgrade.log.1 through
            // upgrade.log.10.
            appender.setMaxBackupIndex(10);
            appender.setMaxFileSize("1MB");
            thisLogger.addAppender(appender);
        }
                
        // Values outside 0 to 4 leave the logger's level unset, so it takes its level from its
        // log4j parent.
        switch (logLevel) {
            case 0: thisLogger.setLevel(Level.OFF);     break;
            case 1: thisLogger.setLevel(Level.INFO);    break;
            case 2: thisLogger.setLevel(Level.ERROR);   break;
            case 3: thisLogger.setLevel(Level.DEBUG);   break;
            case 4: thisLogger.setLevel(Level.ALL);     break;
            default:
        }
    }
    
    public static Logger getLogger() {
        // Built once on first use; a null home falls back to the current directory ".".
        if(upgradeLog == null) {
            String yespayhome = CommonUtil.getYesPayhome();
            if(yespayhome == null) {
                yespayhome = ".";
            }
            upgradeLog = new UpgradeLogger(yespayhome);
        }
        return upgradeLog.thisLogger;        
    }
}
