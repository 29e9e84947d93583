// Stand-in for an obfuscated remote-config SDK that no registry serves; a small working replacement.
package c.d.b;

import android.content.Context;

import c.d.b.n.o;

import com.dradelix.eightballpool.billiards.pool.AssistantApplication;

import java.util.HashMap;
import java.util.Map;

/** The one SDK app object; hands out its components by class. */
public class c_2 {

    private static c_2 instance;

    private final Map<Class<?>, Object> components = new HashMap<>();

    private c_2(Context context) {
        components.put(o.class, new o(context));
    }

    public static synchronized c_2 c() {
        if (instance == null) {
            instance = new c_2(AssistantApplication.appContext);
        }
        return instance;
    }

    public <T> T a(Class<T> type) {
        return type.cast(components.get(type));
    }
}
