// Stand-in for the writer of the outside packet codec (package com.b.b.a). Own tagged binary
// format: a struct is a run of fields, each a tag byte followed by a value; a value is a type
// byte and its payload: INT = 8-byte long, STRING/BYTES/STRUCT = 4-byte length and the bytes,
// LIST = 4-byte count and that many values. Null values are not written.
package com.b.b.a;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class TagWriter {

    public static final int INT = 0;
    public static final int STRING = 1;
    public static final int BYTES = 2;
    public static final int STRUCT = 3;
    public static final int LIST = 4;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);
    private final String encoding;

    public TagWriter(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Writes one struct field. value may be a Number, Boolean, String, byte[], f or a List of
     * those.
     */
    public void write(int tag, Object value) {
        if (value == null) {
            return;
        }
        try {
            out.writeByte(tag);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        writeValue(value);
    }

    /**
     * Writes a value with no tag (an attribute of a packet, or a list element).
     */
    public void writeValue(Object value) {
        try {
            if (value instanceof Number) {
                out.writeByte(INT);
                out.writeLong(((Number) value).longValue());
            } else if (value instanceof Boolean) {
                out.writeByte(INT);
                out.writeLong((Boolean) value ? 1 : 0);
            } else if (value instanceof String) {
                out.writeByte(STRING);
                writeBytes(((String) value).getBytes(encoding));
            } else if (value instanceof byte[]) {
                out.writeByte(BYTES);
                writeBytes((byte[]) value);
            } else if (value instanceof f) {
                TagWriter body = new TagWriter(encoding);
                ((f) value).writeTo(body);
                out.writeByte(STRUCT);
                writeBytes(body.toByteArray());
            } else if (value instanceof List) {
                List<?> list = (List<?>) value;
                out.writeByte(LIST);
                out.writeInt(list.size());
                for (Object element : list) {
                    writeValue(element);
                }
            } else {
                throw new IllegalArgumentException("cannot encode " + value.getClass().getName());
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeBytes(byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
