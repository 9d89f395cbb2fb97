// Stand-in for the cloud protocol struct ToprangeProtocal.MainTipsReqInfo:
// The main-tips request: the tips id last received. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class MainTipsReqInfo extends f {

    public String lasttipsid;

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, lasttipsid);
    }

    @Override
    public void readFrom(TagReader in) {
        lasttipsid = in.readString(0);
    }
}
