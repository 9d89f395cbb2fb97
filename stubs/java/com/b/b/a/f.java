// Stand-in for the struct base type of the outside packet codec (com.b.b.a.f): every protocol
// struct writes its fields in tag order with TagWriter and reads them back with TagReader.
package com.b.b.a;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class f implements Serializable {

    public abstract void writeTo(TagWriter out);

    public abstract void readFrom(TagReader in);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            try {
                sb.append(field.getName()).append('=').append(field.get(this));
            } catch (IllegalAccessException e) {
                sb.append(field.getName()).append("=?");
            }
        }
        return sb.append('}').toString();
    }
}
