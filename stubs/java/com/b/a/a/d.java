// Stand-in for the request/response packet of the outside packet codec (com.b.a.a.d): a header
// (servant and function names, command id, return code) plus the named attributes of c, all in
// the tagged format of com.b.b.a.TagWriter.
package com.b.a.a;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;

import java.util.ArrayList;
import java.util.Map;

public class d extends c {

    public String servant;
    public String func;
    public int cmdId;
    /** 0 = the call succeeded; set by the answering side. */
    public int ret;

    public byte[] encode() {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<byte[]> values = new ArrayList<byte[]>();
        for (Map.Entry<String, byte[]> entry : attributes.entrySet()) {
            names.add(entry.getKey());
            values.add(entry.getValue());
        }
        TagWriter writer = new TagWriter(encoding);
        writer.write(0, servant);
        writer.write(1, func);
        writer.write(2, cmdId);
        writer.write(3, ret);
        writer.write(4, names);
        writer.write(5, values);
        return writer.toByteArray();
    }

    /**
     * Decodes a packet written by encode(), replacing this one's header and attributes.
     */
    public void a(byte[] data) {
        TagReader reader = new TagReader(data, encoding);
        servant = reader.readString(0);
        func = reader.readString(1);
        cmdId = reader.readInt(2, 0);
        ret = reader.readInt(3, 0);
        ArrayList<String> names = reader.readList(4, "");
        ArrayList<byte[]> values = reader.readList(5, new byte[0]);
        attributes.clear();
        if (names != null && values != null) {
            for (int i = 0; i < names.size() && i < values.size(); i++) {
                attributes.put(names.get(i), values.get(i));
            }
        }
    }
}
