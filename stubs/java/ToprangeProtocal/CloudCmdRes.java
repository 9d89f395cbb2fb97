// Stand-in for the cloud protocol struct ToprangeProtocal.CloudCmdRes:
// The result of one cloud command. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class CloudCmdRes extends f {

    @Override
    public void writeTo(TagWriter out) {
    }

    @Override
    public void readFrom(TagReader in) {
    }
}
