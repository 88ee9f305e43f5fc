// Small replacement for outside code: shared base of messages (prints set fields, copies, resets).
package lansaren.ember.message;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public abstract class MessageBase implements Cloneable {
    // Instance fields of a class and its supers up to MessageBase, base class first.
    private static final ClassValue<List<Field>> FIELDS = new ClassValue<>() {
        @Override
        protected List<Field> computeValue(Class<?> type) {
            List<Field> fields = type == MessageBase.class ? new ArrayList<>() : new ArrayList<>(get(type.getSuperclass()));
            for (Field f : type.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            return fields;
        }
    };

    protected MessageBase() {
        reuse();
    }

    /** Resets every field: @Decimal longs to NULL, other longs to Long.MIN_VALUE, doubles to NaN, lists emptied, the rest null/0/false. */
    public void reuse() {
        try {
            for (Field f : FIELDS.get(getClass())) {
                Class<?> t = f.getType();
                if (Modifier.isFinal(f.getModifiers())) {
                    if (f.get(this) instanceof ObjectArrayList)
                        ((ObjectArrayList<?>) f.get(this)).clear();
                } else if (t == long.class)
                    f.setLong(this, f.isAnnotationPresent(Decimal.class) ? Decimal64Utils.NULL : Long.MIN_VALUE);
                else if (t == double.class)
                    f.setDouble(this, Double.NaN);
                else if (t == boolean.class)
                    f.setBoolean(this, false);
                else if (t == int.class)
                    f.setInt(this, 0);
                else if (!t.isPrimitive())
                    f.set(this, null);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String str(CharSequence v) {
        return v == null ? null : v.toString();
    }

    /** A shallow copy (the fields hold immutable values). */
    public MessageBase copy() {
        try {
            return (MessageBase) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(", ", getClass().getSimpleName() + "{", "}");
        try {
            for (Field f : FIELDS.get(getClass())) {
                String value = format(f, f.get(this));
                if (value != null)
                    out.add(f.getName() + "=" + value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    // The printed value, or null when the field is not set.
    private static String format(Field f, Object v) {
        if (v instanceof Long) {
            long l = (Long) v;
            if (f.isAnnotationPresent(Decimal.class))
                return Decimal64Utils.isNull(l) ? null : Decimal64Utils.toString(l);
            if (l == Long.MIN_VALUE)
                return null;
            if (f.isAnnotationPresent(Alphanumeric.class))
                return AlphanumericCodec.decode(l);
            return f.isAnnotationPresent(Timestamp.class) ? Instant.ofEpochMilli(l).toString() : v.toString();
        }
        if (v instanceof ObjectList) {
            ObjectList<?> list = (ObjectList<?>) v;
            StringJoiner out = new StringJoiner(", ", "[", "]");
            for (int i = 0; i < list.size(); i++)
                out.add(String.valueOf(list.get(i)));
            return out.toString();
        }
        if (v == null || Boolean.FALSE.equals(v) || v instanceof Double && ((Double) v).isNaN())
            return null;
        return v.toString();
    }
}
