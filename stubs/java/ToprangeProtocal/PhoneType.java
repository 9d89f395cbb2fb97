// Stand-in for the cloud protocol struct ToprangeProtocal.PhoneType:
// The phone block sent with each request. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class PhoneType extends f {

    public String model;
    public int sdk;

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, model);
        out.write(1, sdk);
    }

    @Override
    public void readFrom(TagReader in) {
        model = in.readString(0);
        sdk = in.readInt(1, 0);
    }
}
