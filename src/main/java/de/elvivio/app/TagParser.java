/*
 * Keeps a string key/value map inside a View's tag, encoded as "key=value" pairs joined by ';'.
 * Every read parses the tag again, and setValue rewrites the whole tag with the updated map.
 */
package de.elvivio.app;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class TagParser {

    private View view;

    public TagParser(View view) {
        this.view = view;
    }

    public String getValue(String key) {
        Map<String, String> valueMap = getTagMap();

        return valueMap.get(key);
    }

    public void setValue(String key, String value) {
        Map<String, String> valueMap = getTagMap();

        valueMap.put(key, value);
        writeTagMap(valueMap);
    }

    public void writeTagMap(Map<String, String> valueMap) {
        StringBuilder tagContainer = new StringBuilder();
        boolean isFirst = true;
        // Pairs are written in HashMap iteration order. Nothing is escaped, so a key or value must
        // not contain ';' or '=' if it is to read back as written. A null value is written as
        // "null".
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            if (!isFirst) {
                tagContainer.append(";");
            }
            isFirst = false;

            tagContainer.append(entry.getKey() + "=" + entry.getValue());
        }

        view.setTag(tagContainer.toString());
    }

    public Map<String, String> getTagMap() {
        Map<String, String> contentLayoutValue = new HashMap<>();
        Object tagValueObject = view.getTag();

        // A null tag or a tag that is not a String gives an empty map, so setValue on such a view
        // replaces the old tag.
        if (tagValueObject instanceof String) {
            String tagValueString = (String) tagValueObject;
            String[] contentLayoutValueArray = tagValueString.split(";");
            for (String keyValueString : contentLayoutValueArray) {
                // Example: "a" gives key "a" with value "", and "a=b=c" gives key "a" with value
                // "b". An empty tag "" parses to the key "" with value "".
                String[] keyValueArray = keyValueString.split("=");
                if (keyValueArray.length > 0) {
                    String value = keyValueArray.length > 1 ? keyValueArray[1] : "";

                    contentLayoutValue.put(keyValueArray[0], value);
                }
            }
        }

        return contentLayoutValue;
    }

}
