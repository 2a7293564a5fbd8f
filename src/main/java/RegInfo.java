/**
 * Implementation of an interface to allow control and validation of the registration process.
 */
public class RegInfo {
	
	/**
	 * Name, email and company of the registered user.
	 */
	private static final String   NAME = "UNREGISTERED";
	/**
	 * All three fields hold the same placeholder text.
	 */
	private static final String  EMAIL = "UNREGISTERED";
	private static final String COMPANY = "UNREGISTERED";
	
	/**
	 * Whether the user is registered. 
	 */
	private static final boolean REGISTERED = false;
	
	/**
	 * Registration info string. 
	 */
	private static final String INFO = "fL#5a.]Qwd";
	
	/**
	 * Returns whether user is registered.
	 */
	public static boolean getIsRegistered(){
		// This is a fixed constant, so it always returns false.
		return REGISTERED;
	}
	
	/**
	 * Returns name of registered user.
	 */
	public static String getName(){
		return NAME;
	}
	
	/**
	 * Returns email of registered user.
	 */
	public static String getEmail(){
		return EMAIL;
	}	
	
	/**
	 * Returns company of registered user.
	 */
	public static String getCompany(){
		return COMPANY;
	}		
	
	/**
	 * Returns registration info.
	 */
	public static String getInfo(){
		// Returns the constant exactly as stored.
		return INFO;
	}
}
