// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b.n.q;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Config container: holds the values as a JSONObject. */
public class f_2 {

    public final JSONObject a;

    f_2(JSONObject values) {
        a = values;
    }

    public static b_2 a() {
        return new b_2();
    }

    /** The value for the key, or null. */
    public String b(String key) {
        return a.has(key) ? a.optString(key) : null;
    }

    public static class b_2 {

        private Map<String, String> values = new HashMap<>();

        public b_2 a(Map<String, String> values) {
            this.values = new HashMap<>(values);
            return this;
        }

        public f_2 a() throws JSONException {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return new f_2(json);
        }
    }
}
