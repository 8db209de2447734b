/*
 * Plain holder for saved license fields, filled by SerialKeyUtils.loadSerialKeyInfo.
 */
package unnamed;

public class SerialKeyInfo {
	public String serialKey;
	public String email;
	public Boolean isKeyAuth;
	public String expiryDate;
}
