/*
 * Declares six failure action names, each string equal to its own constant name, and one callback
 * that receives such an action together with a free-text message.
 */
package unnamed;

public interface ActionListener {

	String ACTION_FAIL_GET_SURFACE_TEXTURE = "ACTION_FAIL_GET_SURFACE_TEXTURE";
	String ACTION_FAIL_GET_PREVIEW_DISPLAY = "ACTION_FAIL_GET_PREVIEW_DISPLAY";
	String ACTION_FAIL_GET_USB_DEVICE = "ACTION_FAIL_GET_USB_DEVICE";
	String ACTION_FAIL_REQUEST_PERMISSION = "ACTION_FAIL_REQUEST_PERMISSION";
	String ACTION_VAULT_DEVICE_INFO_IS_NULL = "ACTION_VAULT_DEVICE_INFO_IS_NULL";
	String ACTION_FAIL_START_PREVIEW = "ACTION_FAIL_START_PREVIEW";

	void onAction(String action, String msg);
}
