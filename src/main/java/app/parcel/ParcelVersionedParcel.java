/*
 * Writes and reads fields in a Parcel, each as an 8-byte header (size, then field id) followed by
 * its payload. On the write side, writeField opens a field and closeField patches its size in once
 * the payload is written. On the read side, matchesField walks the headers forward, so fields must
 * be asked for in ascending id order. createChild opens a nested reader over the current field's
 * bytes and shares the reflection caches.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelVersionedParcel extends BaseParcel {

    /** Start offset of each field header written to the parcel, by field id. */
    public final SparseIntArray positions = new SparseIntArray();
    /**
     * Id of the field being written, or -1 when none is open, in which case closeField does
     * nothing.
     */
    public int currentTag = -1;
    /**
     * Read-side offset of the next header, just past the field most recently skipped to.
     */
    public int currentPosition = 0;
    /**
     * Id from the last header read; -1 before any header is read.
     */
    public int currentField = -1;
    public final int dataEnd;
    public final int dataStart;
    /**
     * Grows by two spaces for each level of createChild nesting.
     */
    public final String prefix;
    public final Parcel parcel;

    public ParcelVersionedParcel(Parcel parcel) {
        // A top-level reader covers the bytes from the parcel's current position up to dataSize.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelVersionedParcel(Parcel parcel, int dataStart, int dataEnd, String prefix, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> classCache) {
        super(readCache, writeCache, classCache);
        this.parcel = parcel;
        this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        this.currentPosition = this.dataStart;
        this.prefix = prefix;
    }

    @Override
    public BaseParcel createChild() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int end = this.currentPosition;
        // If no header has been read yet, the child reads up to the parent's end rather than an
        // empty range.
        if (end == this.dataStart) {
            end = this.dataEnd;
        }
        return new ParcelVersionedParcel(parcel, dataPosition, end, this.prefix + "  ", this.readMethods, this.writeMethods, this.readClasses);
    }

    /** Writes the size of the field being written into its header. */
    @Override
    public void closeField() {
        int tag = this.currentTag;
        if (tag >= 0) {
            int offset = this.positions.get(tag);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(offset);
            // The size counts the header too. Example: header at 100 with a 12-byte payload ends
            // at 120, so 20 is written and a reader adding 20 lands on the next header.
            this.parcel.writeInt(dataPosition - offset);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    /** Skips forward field by field until the wanted field is reached or passed. */
    @Override
    public boolean matchesField(int field) {
        while (true) {
            if (this.currentPosition >= this.dataEnd) {
                break;
            } else if (this.currentField == field) {
                return true;
            } else if (this.currentField > field) {
                // A larger id means the wanted field was absent, since ids are in ascending order;
                // the position stays on the later field for the next call.
                return false;
            } else {
                this.parcel.setDataPosition(this.currentPosition);
                // After these two reads the parcel sits at the payload start, which is where the
                // caller reads from once this returns true.
                int size = this.parcel.readInt();
                this.currentField = this.parcel.readInt();
                this.currentPosition += size;
            }
        }
        // Reached at the end of the data, so a match is only possible on the last header read.
        return this.currentField == field;
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public void writeField(int field) {
        closeField();
        this.currentTag = field;
        this.positions.put(this.currentTag, this.parcel.dataPosition());
        // Placeholder size, overwritten by closeField.
        this.parcel.writeInt(0);
        this.parcel.writeInt(field);
    }
}
