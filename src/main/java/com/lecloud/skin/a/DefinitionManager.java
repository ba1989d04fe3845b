/*
 * Maps stream keys to display names and ranks streams for a picker. One shared instance keeps a
 * built-in table of keys "10" to "28" and an extra table filled by putExtraNames, and the boolean
 * passed to each lookup picks which table is read. sortStreams packs "key;name" strings into eight
 * quality-ranked slots, which StreamPopWindow splits apart again.
 */
package com.lecloud.skin.a;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DefinitionManager {

    private static DefinitionManager instance;

    /**
     *      定义了 + 初始化了 所有实际存在的definition/stream
     *      与 相应的definitionName
     */
    private final HashMap<String, String> definitionNames = new HashMap<String, String>();
    /**
     *      定义了 + 初始化了 所有额外支持的definition/stream
     *      与 相应的definitionName
     */
    private final HashMap<String, String> extraNames = new HashMap<String, String>();

    /**
     * Example with extraStream false: {"13", "22"} gives slot 2 = "22;720P", slot 6 = "13;标清", and
     * null in the other six slots.
     */
    public String[] sortStreams(String[] video_definition, boolean extraStream) {
        String[] dnames = new String[8];
        for (int i = 0; i < video_definition.length; i++) {
            String defName = getDefinitionName(video_definition[i], extraStream);
            // One key with no name in the chosen table empties the whole result and discards slots
            // already filled.
            if (defName == null) {
                dnames = new String[0];
                break;
            }

            // Labels are tested in this order, and the first match picks the slot; if two keys
            // land in one slot, only the later one stays.
            if (defName.contains("4 K")) {
                dnames[0] = video_definition[i] + ";" + defName;
            }
            else if (defName.contains("1080P")) {
                dnames[1] = video_definition[i] + ";" + defName;
            }
            else if (defName.contains("720P")) {
                dnames[2] = video_definition[i] + ";" + defName;
            }
            else if (defName.contains("原画")) {
                dnames[3] = video_definition[i] + ";" + defName;
            }
            else if (defName.contains("超清")) {
                dnames[4] = video_definition[i] + ";" + defName;
            }
            else if (defName.contains("高清")) {
                dnames[5] = video_definition[i] + ";" + defName;
            }
            else if (defName.contains("标清")) {
                dnames[6] = video_definition[i] + ";" + defName;
            }
            else if (defName.contains("流畅")) {
                dnames[7] = video_definition[i] + ";" + defName;
            }
        }
        return dnames;
    }

    private DefinitionManager() {
        this.definitionNames.put("10", "流畅");
        this.definitionNames.put("13", "标清");
        this.definitionNames.put("16", "高清");
        this.definitionNames.put("19", "超清");
        this.definitionNames.put("22", "720P");
        this.definitionNames.put("25", "1080P");
        this.definitionNames.put("28", "4 K");
    }

    public static DefinitionManager getInstance() {
        if (instance == null) {
            instance = new DefinitionManager();
        }
        return instance;
    }

    /**
     * Merges into the table and replaces the names of keys already present; nothing ever removes
     * extra entries.
     */
    public void putExtraNames(HashMap<String, String> extraNames) {
        this.extraNames.putAll(extraNames);
    }

    public String getDefinitionName(String defKey, boolean extraStream) {
        // The flag selects exactly one table: "16" with false gives "高清", while "16" with true
        // gives null unless the extra table has "16".
        if (this.definitionNames.containsKey(defKey) && !extraStream) {
            return this.definitionNames.get(defKey);
        }
        if (this.extraNames.containsKey(defKey) && extraStream) {
            return this.extraNames.get(defKey);
        }
        return null;
    }

    public String[] filterKnownKeys(Set<String> keySet) {
        // Removes from a copy while walking the caller's set; keys known only to the extra table
        // are dropped.
        HashSet streams = new HashSet(keySet);
        for (String key : keySet) {
            if (this.definitionNames.containsKey(key)) continue;
            streams.remove(key);
        }
        return (String[])streams.toArray((Object[])new String[streams.size()]);
    }

}
