/*
 * Looks up a per-model hub count by matching the model string exactly against a fixed table that
 * is rebuilt on every call; unmatched models get 2.
 */
package unnamed;

import java.util.ArrayList;

class DeviceModelTable {
	static public int getBaseHubCount(String model) {
		ArrayList<ModelEntry> models = new ArrayList<ModelEntry>();
		
		models.add(new ModelEntry("HTC_M8x", 2));
		models.add(new ModelEntry("Nexus 5", 2));
		models.add(new ModelEntry("Nexus 6", 4));
		models.add(new ModelEntry("Nexus 7", 2));
		models.add(new ModelEntry("Nexus 9", 3));
		models.add(new ModelEntry("SHV-E210K", 3));
		models.add(new ModelEntry("SM-G900H", 3));
		models.add(new ModelEntry("SM-T805", 4));
		models.add(new ModelEntry("SHV-E160S", 1));
		models.add(new ModelEntry("IM-A870S", 2));
		models.add(new ModelEntry("LG-D855", 2));
		models.add(new ModelEntry("SGP312", 1));
		models.add(new ModelEntry("HUAWEI MT7-L09", 2));
		
		int selectedValue = 2;
		for (int i = 0; i < models.size(); i++) {
			ModelEntry localModel = models.get(i);
			// Matching is case-sensitive and the first match wins: "Nexus 6" returns 4, while
			// "nexus 6", an unlisted model or null returns the default 2.
			if (localModel.getModelName().equals(model)) {
				selectedValue = localModel.getValue();
				break;
			}
		}
		return selectedValue;
	}
}
