// Stand-in for the cloud protocol struct ToprangeProtocal.DeviceInfo:
// The device block of a GUID request. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class DeviceInfo extends f {

    @Override
    public void writeTo(TagWriter out) {
    }

    @Override
    public void readFrom(TagReader in) {
    }
}
