/*
 * Abstract base for parcels that read and write by numbered field; subclasses supply the field
 * cursor, string reading and child creation. A write is writeField, then the content, then
 * closeField. A read is matchesField, and then readString only if that returned true.
 */
package app.parcel;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A parcel of fields that can be read back by field id. The method and class caches are shared
 * with every child parcel.
 */
public abstract class BaseParcel {

    /**
     * The constructor keeps these map references as given, with no copy, so every parcel built
     * from the same maps sees each other's cache entries.
     */
    public final ArrayMap<String, Method> readMethods;
    public final ArrayMap<String, Method> writeMethods;
    public final ArrayMap<String, Class> readClasses;

    public BaseParcel(ArrayMap<String, Method> readMethods, ArrayMap<String, Method> writeMethods, ArrayMap<String, Class> readClasses) {
        this.readMethods = readMethods;
        this.writeMethods = writeMethods;
        this.readClasses = readClasses;
    }

    public abstract BaseParcel createChild();

    /** Ends the field being written. */
    public abstract void closeField();

    /** Moves to the given field; false when it is not there. */
    public abstract boolean matchesField(int field);

    public abstract String readString();

    /** Starts writing the given field. */
    public abstract void writeField(int field);
}
