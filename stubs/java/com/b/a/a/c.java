// Stand-in for the named-attribute container of the outside packet codec (com.b.a.a.c): each
// attribute is one value encoded with com.b.b.a.TagWriter under its name.
package com.b.a.a;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

import java.util.HashMap;

public class c {

    protected String encoding = "UTF-8";
    protected HashMap<String, byte[]> attributes = new HashMap<String, byte[]>();

    /**
     * Sets the encoding of the strings.
     */
    public void a(String encoding) {
        this.encoding = encoding;
    }

    public void put(String name, Object value) {
        TagWriter writer = new TagWriter(encoding);
        writer.writeValue(value);
        attributes.put(name, writer.toByteArray());
    }

    /**
     * The attribute shaped like proto (see TagReader.decodeValue), or null when there is none.
     */
    public Object get(String name, Object proto) {
        byte[] data = attributes.get(name);
        return data == null ? null : TagReader.decodeValue(data, proto, encoding);
    }

    /**
     * The struct attribute read into a new struct of proto's class, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T extends f> T b(String name, T proto) {
        return (T) get(name, proto);
    }
}
