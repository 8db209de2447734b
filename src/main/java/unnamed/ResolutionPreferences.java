/*
 * Each put is a read-modify-write of the whole string. It parses the stored value into a map,
 * replaces one host's index, and writes the reserialized string back with a synchronous commit.
 * Reads parse the string afresh and return index 0 for a host that was never stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores one video-format index per host in a single preference string, such as "cam1:3/cam2:0/".
 */
public class ResolutionPreferences {
	
	public static void putResolution(Context context, String host,int index){
        Map<String, Integer> resolutions = parseMap(readPreference(context));
        
        resolutions.put(host,index);

        writePreference(context, serializeMap(resolutions));
    }

    public static int getResolution(Context context, String host) {
    	int index = 0;
        Map<String, Integer> resolutions = parseMap(readPreference(context));
        if(resolutions.containsKey(host)){
        	index = resolutions.get(host);
        }
        return index;
    }
    
    private static void writePreference(Context context, String preferenceString) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString("resolution", preferenceString);
        editor.commit();
    }
    
    private static String readPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
        		.getString("resolution", "");
    }
    
    private static String serializeMap(Map<String, Integer> camMap) {
        String ret = "";

        Iterator<String> mapIt = camMap.keySet().iterator();
        while (mapIt.hasNext()) {
            String key = mapIt.next();

            // Every entry ends with '/', so two hosts give "a:1/b:2/"; because the map is a
            // HashMap, the order of entries is unspecified.
            ret += String.format("%s:%d/", key, camMap.get(key));
        }

        return ret;
    }

    private static Map<String, Integer> parseMap(String storeString) {
        Map<String, Integer> ret = new HashMap<String, Integer>();

        // An empty preference means no hosts; split drops the empty piece after the final '/', so
        // "cam1:3/" yields exactly one entry.
        if (!storeString.equals("")) {
            String[] storeSplit = storeString.split("/");
            for (int i = 0; i < storeSplit.length; i++) {
                // A host name must contain neither ':' nor '/' for its entry to come back intact
                // through this split.
                String[] resolutionSplit = storeSplit[i].split(":");
                ret.put(resolutionSplit[0], Integer.parseInt(resolutionSplit[1]));
            }
        }

        return ret;
    }

}
