// Stand-in for the cloud protocol struct ToprangeProtocal.CloudInfoRes:
// The result of one cloud tip. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class CloudInfoRes extends f {

    @Override
    public void writeTo(TagWriter out) {
    }

    @Override
    public void readFrom(TagReader in) {
    }
}
