// Stand-in for the cloud protocol struct ToprangeProtocal.GUIDInfo:
// The GUID the cloud gives a device. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class GUIDInfo extends f {

    public String guid;

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, guid);
    }

    @Override
    public void readFrom(TagReader in) {
        guid = in.readString(0);
    }
}
