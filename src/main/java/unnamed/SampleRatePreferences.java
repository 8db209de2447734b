/*
 * Each put parses the stored string into a map, replaces one host's index and commits the
 * reserialized string synchronously. Each get parses the string afresh. The storage format and
 * parsing match the resolution preferences, but the key here is "samplerate".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores one sample-rate index per host in a single preference string, such as "cam1:1/cam2:0/".
 */
public class SampleRatePreferences {
	
	public static void putSampleRate(Context context, String host,int index){
        Map<String, Integer> sampleRates = parseMap(readPreference(context));
        
        sampleRates.put(host,index);

        writePreference(context, serializeMap(sampleRates));
    }

    public static int getSampleRate(Context context, String host) {
    	// The default -1 tells a host that was never stored apart from one stored at index 0.
    	int index = -1;
        Map<String, Integer> sampleRates = parseMap(readPreference(context));
        if(sampleRates.containsKey(host)){
        	index = sampleRates.get(host);
        }
        return index;
    }
    
    private static void writePreference(Context context, String preferenceString) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString("samplerate", preferenceString);
        editor.commit();
    }
    
    private static String readPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
        		.getString("samplerate", "");
    }
    
    private static String serializeMap(Map<String, Integer> camMap) {
        String ret = "";

        Iterator<String> mapIt = camMap.keySet().iterator();
        while (mapIt.hasNext()) {
            String key = mapIt.next();

            // Every entry ends with '/', and HashMap iteration leaves the order of entries
            // unspecified.
            ret += String.format("%s:%d/", key, camMap.get(key));
        }

        return ret;
    }

    private static Map<String, Integer> parseMap(String storeString) {
        Map<String, Integer> ret = new HashMap<String, Integer>();

        // An empty string yields an empty map, and split drops the trailing empty piece, so
        // "cam1:1/" gives one entry.
        if (!storeString.equals("")) {
            String[] storeSplit = storeString.split("/");
            for (int i = 0; i < storeSplit.length; i++) {
                // Hosts containing ':' or '/' would not split back into the same key and index.
                String[] sampleRateSplit = storeSplit[i].split(":");
                ret.put(sampleRateSplit[0], Integer.parseInt(sampleRateSplit[1]));
            }
        }

        return ret;
    }

}
