/*
 * Mutable holder of a name, an address and a description, each starting as an empty string rather
 * than null, and changed only through its setters.
 */
package unnamed;

public class VaultInfo {

	private String name = "";
	private String address = "";
	private String description = "";

	public VaultInfo(){

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
