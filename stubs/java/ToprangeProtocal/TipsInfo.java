// Stand-in for the cloud protocol struct ToprangeProtocal.TipsInfo:
// The text block of a cloud tip. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class TipsInfo extends f {

    public int type;
    public int atype;
    public String title;
    public String msg;

    public int getType() {
        return type;
    }

    public int getAtype() {
        return atype;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, type);
        out.write(1, atype);
        out.write(2, title);
        out.write(3, msg);
    }

    @Override
    public void readFrom(TagReader in) {
        type = in.readInt(0, 0);
        atype = in.readInt(1, 0);
        title = in.readString(2);
        msg = in.readString(3);
    }
}
