/*
 * Mutable pair of a model name and an integer value, forming one row of the model lookup table.
 */
package unnamed;

class ModelEntry {
	
	private String modelName;
	private int value;
	
	public ModelEntry(String modelName, int value) {
		setModelName(modelName);
		setValue(value);
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
