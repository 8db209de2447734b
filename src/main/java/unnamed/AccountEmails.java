/*
 * Collects the names of the device's accounts that match the platform email-address pattern. They
 * are returned without duplicates, in the order the account manager lists them. The array form and
 * the membership check both rebuild this list from the account manager on every call.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountEmails {
	
	public static ArrayList<String> getAccountEmails(Context context) {
		ArrayList<String> possibleEmails = new ArrayList<String>();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				// A linear search keeps only the first occurrence when several accounts, for
				// example of different types, share one address.
				if (!containsEmail(possibleEmails, possibleEmail)) {
					possibleEmails.add(possibleEmail);
				}
			}
		}
		
		return possibleEmails;
	}
	
	static private boolean containsEmail(ArrayList<String> possibleEmails, String possibleEmail) {
		boolean result = false;
		
        for (int i = 0; i < possibleEmails.size(); i++) {
        	if (possibleEmail.equals(possibleEmails.get(i))) {
        		result = true;
        		break;
        	}
        }
        
        return result;
    }
	
	public static String[] getAccountEmailArray(Context context) {
		ArrayList<String> possibleEmails = AccountEmails.getAccountEmails(context);
		String[] emailArrays = new String[possibleEmails.size()];
		emailArrays = possibleEmails.toArray(emailArrays);
		
		return emailArrays;
	}
	
	/**
	 * email must be non-null because equals is called on it. An empty string returns false without
	 * querying accounts, and matching is exact and case-sensitive.
	 */
	public static boolean isAccountEmail(Context context, String email) { 
		boolean result = false;
		
		if (!email.equals("")) {
			String[] emails = AccountEmails.getAccountEmailArray(context);
			
			if (emails.length > 0) {
				for (int i = 0; i < emails.length; i++) {
					if (email.equals(emails[i])) result = true;
				}
			}
		}
		
		return result;
	}
}
