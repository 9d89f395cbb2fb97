// Stand-in for the reader of the outside packet codec (package com.b.b.a): reads the tagged
// format TagWriter writes. A struct's fields are parsed up front; the read methods then pick them
// by tag, and a missing tag gives the default (null for objects).
package com.b.b.a;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagReader {

    /** A value as read: its type byte and its payload (Long, String, byte[] or List of Value). */
    private static class Value {
        final int type;
        final Object data;

        Value(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private final HashMap<Integer, Value> fields = new HashMap<Integer, Value>();
    private final String encoding;

    /**
     * Parses the fields of one struct body.
     */
    public TagReader(byte[] body, String encoding) {
        this.encoding = encoding;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        try {
            while (in.available() > 0) {
                int tag = in.readUnsignedByte();
                fields.put(tag, readValue(in, encoding));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad struct data", e);
        }
    }

    private static Value readValue(DataInputStream in, String encoding) throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case TagWriter.INT:
                return new Value(type, in.readLong());
            case TagWriter.STRING:
                return new Value(type, new String(readBytes(in), encoding));
            case TagWriter.BYTES:
            case TagWriter.STRUCT:
                return new Value(type, readBytes(in));
            case TagWriter.LIST:
                int count = in.readInt();
                List<Value> list = new ArrayList<Value>();
                for (int i = 0; i < count; i++) {
                    list.add(readValue(in, encoding));
                }
                return new Value(type, list);
            default:
                throw new IOException("unknown value type " + type);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    /**
     * Decodes one untagged value (as TagWriter.writeValue wrote it) shaped like proto: an f gives
     * a new struct of the same class, a List gives a list whose elements are shaped like its
     * first element, an Integer gives an Integer; null or other protos give the plain value.
     */
    public static Object decodeValue(byte[] data, Object proto, String encoding) {
        try {
            return convert(readValue(new DataInputStream(new ByteArrayInputStream(data)), encoding),
                    proto, encoding);
        } catch (IOException e) {
            throw new IllegalArgumentException("bad value data", e);
        }
    }

    private static Object convert(Value value, Object proto, String encoding) {
        if (proto instanceof f) {
            if (value.type != TagWriter.STRUCT) {
                return null;
            }
            f struct;
            try {
                struct = (f) proto.getClass().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        "cannot create " + proto.getClass().getName(), e);
            }
            struct.readFrom(new TagReader((byte[]) value.data, encoding));
            return struct;
        }
        if (value.type == TagWriter.LIST) {
            Object elementProto = null;
            if (proto instanceof List && !((List<?>) proto).isEmpty()) {
                elementProto = ((List<?>) proto).get(0);
            }
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object element : (List<?>) value.data) {
                list.add(convert((Value) element, elementProto, encoding));
            }
            return list;
        }
        if (value.type == TagWriter.INT && proto instanceof Integer) {
            return ((Long) value.data).intValue();
        }
        return value.data;
    }

    public long readLong(int tag, long defaultValue) {
        Value value = fields.get(tag);
        return value != null && value.type == TagWriter.INT ? (Long) value.data : defaultValue;
    }

    public int readInt(int tag, int defaultValue) {
        return (int) readLong(tag, defaultValue);
    }

    public String readString(int tag) {
        Value value = fields.get(tag);
        return value != null && value.type == TagWriter.STRING ? (String) value.data : null;
    }

    public byte[] readBytes(int tag) {
        Value value = fields.get(tag);
        return value != null && value.type == TagWriter.BYTES ? (byte[]) value.data : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends f> T readStruct(int tag, T proto) {
        Value value = fields.get(tag);
        return value != null ? (T) convert(value, proto, encoding) : null;
    }

    /**
     * A list field whose elements are shaped like elementProto (e.g. a struct, or 0 for
     * Integers).
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> readList(int tag, T elementProto) {
        Value value = fields.get(tag);
        if (value == null || value.type != TagWriter.LIST) {
            return null;
        }
        ArrayList<T> list = new ArrayList<T>();
        for (Object element : (List<?>) value.data) {
            list.add((T) convert((Value) element, elementProto, encoding));
        }
        return list;
    }
}
