/*
 * Registers a merchant id and terminal id pair for an instance by appending them, zero-padded and
 * hex-encoded, to that instance's terminal.emv.properties. Values come from the arguments in the
 * order home, instance, merchant, terminal. If any is missing, the home argument is kept and the
 * rest are prompted for on the console, each re-asked until it passes checkInteger; the end of
 * the input stops the program without registering anything. setData first
 * scans the instance files in numeric order for an existing matching pair and appends only when
 * none is found. The remaining methods are padding helpers; the hex encoding is yes.util.Hex.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.regex.Pattern;

import yes.util.Hex;

public class TakeInput {

	private static boolean validationFailed = false;

	public static void main(String[] args) {

		String merchantId = "";
		String terminalId = "";
		int userInput = 0;
		try {

			// A system property takes precedence over the environment variable, and a first
			// argument overrides both.
			String strHome = System.getProperty("YESPAY_HOME");
			if (strHome == null || strHome.equals("")) {
				strHome = System.getenv("YESPAY_HOME");
			}
			if (strHome == null) {
				strHome = ".";
			}
			String userInputText = "";
			
			if (args.length > 0) {
				strHome  = args[0] ;
			}
			
			try {
				// With fewer than four arguments one of these reads throws, which switches to
				// interactive prompting. An unparsable instance argument simply becomes 0.
				userInputText = args[1];
				try {
					// check if user has entered integer value
					userInput = Integer.parseInt(userInputText.trim());
				} catch (Exception nfe) {
					userInput = 0;
				}
				merchantId = args[2];
				terminalId = args[3];
				
				setData(strHome,userInput, merchantId, terminalId);

			} catch (Exception e) {

				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				boolean result = true;
				while (result) {
					System.out.print("Enter Instance Id (Enter 0, or just press Enter for default"  + " instance): ");
					try {
						userInputText = in.readLine();
						// checkInteger never clears the shared flag itself, so it is reset here
						// before the prompt repeats; otherwise every later answer would be
						// rejected too.
						if (checkInteger(userInputText)){
							validationFailed = false;
							System.out.println("Please enter valid input");
							continue;
						}

						if (userInputText == null || userInputText.equals("")) {
							userInput = 0;
						} else {
							userInput = Integer.parseInt(userInputText);
						}

						break;
					} catch (Exception ioe) {
						ioe.printStackTrace();
						userInput = 0;
						break;
					}
				}

				boolean merchantLoop = true;
				while (merchantLoop) {
					System.out.print("Enter Merchant Id: ");
					merchantId = in.readLine();
					if (merchantId == null) {
						return; // end of input: nothing is registered
					}
					// An empty answer or one containing any non-digit repeats the prompt, so only
					// digit strings are accepted.
					if ( merchantId.equals("") || checkInteger(merchantId)) {
						validationFailed = false;
						System.out.println("Please enter valid input");
						continue;
					}else{
						merchantLoop = false;
						break;
					}
				}

				boolean terminalLoop = true;
				while (terminalLoop) {
					System.out.print("Enter Terminal Id: ");
					terminalId = in.readLine();
					if (terminalId == null) {
						return; // end of input: nothing is registered
					}
					if ( terminalId.equals("") || checkInteger(terminalId)) {
						validationFailed = false;
						System.out.println("Please enter valid input");
						continue;
					}else{
						terminalLoop = false;
						break;
					}					
				}
				
				// Storing values into the emv file
				setData(strHome,userInput, merchantId, terminalId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns true once the input contains a non-digit; the flag stays set until the caller resets it.
	private static boolean checkInteger(String str) {
	

		// Matches when at least one character lies outside 0-9. For example, "12a" sets the flag,
		// while "123" and the empty string leave it as it was.
		if (Pattern.compile(".*[^0-9].*").matcher(str).matches()){
			
			validationFailed = true;
		}
		
		return validationFailed;
		
	}

	/**
	 * Chooses the target file from the instance number, then scans existing instances for the same
	 * pair before appending. Errors are printed rather than thrown.
	 */
	public static void setData(String strHome,int userInput, String merchantId, String terminalId) {

		FileInputStream fin = null;

		try {
			// Ids shorter than 15 (merchant) or 8 (terminal) characters are left-padded with zeros
			// before hex encoding, so stored and compared values are hex of the padded text. For
			// example, terminal "123" becomes "00000123" and then "3030303030313233".
			merchantId = padZeros(merchantId,15);
			terminalId = padZeros(terminalId,8);

			merchantId = Hex.toString(merchantId
			                         .getBytes());             // converting merchantId to hex

			terminalId = Hex.toString(terminalId
			                        .getBytes());         // converting terminalId to Hex


			int instanceRange = 0;
			
			String mName = "terminal.emv.properties";
			String propFile = "";
			// Instance 0 uses the base properties folder. Others use a two-digit INSTANCE folder,
			// so 7 gives INSTANCE_07 and 12 gives INSTANCE_12.
			if (userInput==0){
				propFile = strHome + "/properties/"
		                + mName;
			}else{
				
                String str = "";
                if ( userInput < 10){
	                 str = "INSTANCE_0" + userInput;
	            }else{
	            	str = "INSTANCE_" + userInput;
	            }
	            
	            String propertyPath = str+ "/properties";
	            propFile = strHome + "/"+propertyPath+"/" + mName;
	           
			}
            Properties props = new Properties();
            // Two-digit formatting makes the scanned paths match the folder names built above.
            DecimalFormat dFormat = new DecimalFormat("00");

			int found = 0;
			int foundInstance = 0;

			// Look through the existing instances until one holds the same TID/MID pair or no further file exists
			while (instanceRange < 99) {
				String pfile = "";
				if (instanceRange == 0) {
					pfile = strHome + "/properties/" + mName;
				} else {
					pfile = strHome + "/INSTANCE_"
	                           + dFormat.format(instanceRange) + "/properties/"
	                           + mName;
				}

				try {
					fin = new FileInputStream(pfile);
				} catch (FileNotFoundException fe) {
					// The first missing file ends the scan, so instances must be numbered without
					// gaps for later ones to be checked.
					break;
				}

				// One Properties object is reused across files, so a key loaded from an earlier
				// file remains if a later file lacks it.
				props.load(fin);
				fin.close();

				String tId = props
		                .getProperty("terminal.tag.9F1C.value");    // terminalId

				String mId = props
		                .getProperty("terminal.tag.9F16.value");    // merchantId

				// Both stored values are trimmed and must equal the hex-encoded ids exactly.
				// Because hexDigits are uppercase, lowercase hex in a file never matches.
				if (tId != null && !tId.trim().equals("") && mId != null
						&& !mId.trim().equals("") && tId.trim().equals(terminalId)
						&& mId.trim().equals(merchantId)) {
					found = 1;
					foundInstance = instanceRange;
					break;
				}
				instanceRange++;
			}
			
			if (found!=0){
				System.out.println("TID/MID already registered for Instance : "
				                   + foundInstance );
				Thread.sleep(1000);
			}else{
				// Opens in append mode so existing entries stay. The leading line break keeps the
				// new keys off the file's last line. If the instance folder does not exist, the
				// open throws and the error is printed.
				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(propFile,
		                true));
				out.write("\r\n");
				out.write("terminal.tag.9F16.value="
		                + merchantId
		                + "\r\n");                // value == MID
				out.write("terminal.tag.9F1C.value="
		                + terminalId
		                + "\r\n");                // value == TID
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception e) {
			}
		}
	}

	public static String padZeros(String str,int dimension) 
	{ 
		return padCharacter(str,dimension,'0'); 
	}
	public static String padSpaces(String str,int dimension) 
	{ 
		return padCharacter(str,dimension,' ');
	}

	/**
	 * The number of characters to add is fixed from the original length; ("42", 5, '0') gives
	 * "00042". Strings already at or above dimension are returned unchanged.
	 */
	public static String padCharacter(String str,int dimension,char ch) {
		String zeroS = str; 
		if(str.length() >= dimension) 
		{ 
			return zeroS; 
		}
		for(int i=0;i<(dimension-str.length());i++) 
		{ 
			zeroS = ch+zeroS; 
		} 
		return zeroS;
	}
}
