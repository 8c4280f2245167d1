/*
 * Computes a salted SHA1 digest of the configuration XML under the home directory and stores it as
 * the ConfigHash entry in instance.properties, but only after the first two arguments match fixed
 * login values. The home directory comes from the YESPAY_HOME environment variable, or the current
 * directory if that is unset. The digest is built in three steps: read the whole file, append a
 * fixed salt, then hash with MessageDigest. The hash bytes are then rendered as uppercase hex.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class ConfigHash {
	public static void main(String[] args) {
		try{
			// Both values are trimmed before comparison. Any mismatch prints the same message and
			// exits with status 0, so the caller cannot tell which value was wrong.
			if (args.length < 2 || (		
				(	args[0]==null||args[0].equals("")) || 
					!args[0].trim().equals("Administrator") || 
					args[1]==null	) ||
				(	args[1].equals("") ||
					!args[1].trim().equals("admin12")))
					{
						System.out.println("Login Id or Password is incorrect");
						System.exit(0);
					}
			String strHome = System.getenv ("YESPAY_HOME");
			if (strHome == null) {
				strHome = ".";
			}
			String file=strHome+"/conf/YESEFTConfiguration.xml";
			String sHash=getSaltedHashForFile(file,"SHA1");
			String sInstanceFile = strHome + "/properties/instance.properties";
			Properties props = new Properties();
			// The existing entries are loaded first, so store rewrites the file with all of them
			// plus the new ConfigHash. Comments and key order from the old file are not kept.
			FileInputStream in = new FileInputStream(sInstanceFile);
			props.load(in);
			in.close();
			props.setProperty("ConfigHash",sHash);
			FileOutputStream out = new FileOutputStream(sInstanceFile);
			props.store(out, null);
			out.close();
			System.out.println("Updated checksum successfully");
		}catch(Exception e){
			System.out.println("Checksum not updated: " + e);
		}
	}

public static String getSaltedHashForFile(String fileName,String algorithm) {
        String hash = null;
        try {
            // Returns null when reading or hashing fails, after printing the stack trace.
            hash = toString(getHash(getSaltedBytesFromFile(new File(fileName)), algorithm));
        } catch (Exception exp){
			exp.printStackTrace();
        }
        return hash;
    }

    private static byte[] getSaltedBytesFromFile(File file) throws Exception{

        InputStream is = null;
        byte[] bytes = null;
        try {
            is = new FileInputStream(file);
            bytes = new byte[(int)file.length()];
            int offset = 0;
            int numRead = 0;
            // Keeps reading because read may return fewer bytes than requested. A -1 before the
            // buffer is full ends the loop and leads to the IOException below.
            while (offset < bytes.length
                    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "+file.getName());
            }
        }
        finally {
            if (is != null) is.close();
        }

        //Return the salted content.
        String sSalt="C1DF2E0F36FD02355E53";
        // The result is the file content followed by the salt bytes, so a 100-byte file gives a
        // buffer of 100 plus the salt's byte length.
        byte b[]= new byte[(int)file.length()+sSalt.getBytes().length];
        System.arraycopy(bytes, 0, b, 0, bytes.length);
        System.arraycopy(sSalt.getBytes(),0,b,bytes.length,sSalt.length());
        return b;
    }

    public static byte[] getHash(byte[] bytes, String algorithm) {
        byte[] hash = null;
        try {
            // Returns null if the runtime has no provider for the named algorithm.
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            hash = digest.digest(bytes);
         } catch (NoSuchAlgorithmException e) {

         }

        return hash;
    }
    // Convert a byte array to a hex string.
    public static String toString(byte[] values) { 
		return toString(values,0,values.length);
	}

    // Converts a part of a byte array to a hex String.
    public static String toString(byte[] hashValue, int off, int len) {
        // Each byte becomes two uppercase hex characters, high nibble first; byte 0x3A gives '3'
        // then 'A'. The mask keeps negative bytes in the 0-15 range.
        char[] outBuf = new char[len<<1];
        int pos = 0;
        for (int i = off; i < off+len; i++) {
            outBuf[pos++] = hexDigits[(hashValue[i] >>> 4) & 0xf];
            outBuf[pos++] = hexDigits[hashValue[i] & 0xf];
        }
        return new String(outBuf);
    }
	private static final char[] hexDigits = {
	    '0', '1', '2', '3', '4', '5', '6', '7',
	    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    
}
