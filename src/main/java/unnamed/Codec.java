/*
 * Writes a tree of values to a DataOutputStream and rebuilds it from a DataInputStream. write
 * emits a one-byte tag chosen by the first matching instanceof test and then the payload; read
 * switches on that tag to decode the same layout. Lists recurse element by element, and
 * persistables hand off to their own writeTo and readFrom, so each reader must consume exactly the
 * bytes its writer produced, because no length marks where one value ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads objects with a leading type tag: null, String, Integer, Long, Boolean, int[],
 * ItemList (elements written in turn), and any Persistable with a public no-argument constructor
 * (class name, then its own fields). An Item is screen state that the next layout rebuilds; it is
 * stored as null.
 */
public final class Codec {
    /**
     * Each tag is stored as one byte, so renumbering a tag makes data written earlier unreadable.
     */
    private static final int NULL = 0, STRING = 1, INTEGER = 2, LONG = 3, BOOLEAN = 4, INTS = 5,
            LIST = 6, PERSISTABLE = 7;

    private Codec() {
    }

    public static void write(Object o, DataOutputStream out) throws IOException {
        // Item is tested first, so an Item is written as NULL even if it is also one of the later
        // types, and reading gives null in its place.
        if (o == null || o instanceof Item) {
            out.writeByte(NULL);
        } else if (o instanceof String) {
            out.writeByte(STRING);
            out.writeUTF((String) o);
        } else if (o instanceof Integer) {
            out.writeByte(INTEGER);
            out.writeInt(((Integer) o).intValue());
        } else if (o instanceof Long) {
            out.writeByte(LONG);
            out.writeLong(((Long) o).longValue());
        } else if (o instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean(((Boolean) o).booleanValue());
        } else if (o instanceof int[]) {
            // Example: {1, 2} becomes tag 5, length 2, then 1 and 2, which is 13 bytes in all.
            int[] a = (int[]) o;
            out.writeByte(INTS);
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++) {
                out.writeInt(a[i]);
            }
        } else if (o instanceof ItemList) {
            ItemList list = (ItemList) o;
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Each element goes through write again, so a list can hold nested lists,
                // persistables or nulls.
                write(list.get(i), out);
            }
        } else if (o instanceof Persistable) {
            out.writeByte(PERSISTABLE);
            // The fully qualified name is written because read resolves it with Class.forName, so
            // renaming or moving a stored class breaks loading.
            out.writeUTF(o.getClass().getName());
            ((Persistable) o).writeTo(out);
        } else {
            // The stream keeps whatever was written before this point, such as the earlier
            // elements of a list, so the caller should discard the output after this exception.
            throw new IOException("cannot store " + o.getClass().getName());
        }
    }

    public static Object read(DataInputStream in) throws IOException {
        // The tag is read as a signed byte, and any value outside 0..7 ends in the default branch.
        int tag = in.readByte();
        switch (tag) {
        case NULL:
            return null;
        case STRING:
            return in.readUTF();
        case INTEGER:
            return new Integer(in.readInt());
        case LONG:
            return new Long(in.readLong());
        case BOOLEAN:
            // The shared Boolean constants are returned instead of new objects.
            return in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        case INTS: {
            int[] a = new int[in.readInt()];
            for (int i = 0; i < a.length; i++) {
                a[i] = in.readInt();
            }
            return a;
        }
        case LIST: {
            int n = in.readInt();
            // The list is created with room for n elements, and each element is decoded in stream
            // order.
            ItemList list = new ItemList(n);
            for (int i = 0; i < n; i++) {
                list.add(read(in));
            }
            return list;
        }
        case PERSISTABLE: {
            String name = in.readUTF();
            Persistable p;
            try {
                // Every failure here becomes one IOException naming the class: an unknown class, a
                // class with no public no-argument constructor, or one that is not Persistable
                // (the cast fails).
                p = (Persistable) Class.forName(name).newInstance();
            } catch (Exception e) {
                throw new IOException("cannot create " + name);
            }
            p.readFrom(in);
            return p;
        }
        default:
            throw new IOException("bad type " + tag);
        }
    }
}
