// Stand-in for the cloud protocol struct ToprangeProtocal.UserInfo:
// The user block sent with each request: GUID, package, version, channel and lc. Fields go by tag
// in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class UserInfo extends f {

    public String guid;
    public String pkgname;
    public String version;
    public String channel;
    public String lc;

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, guid);
        out.write(1, pkgname);
        out.write(2, version);
        out.write(3, channel);
        out.write(4, lc);
    }

    @Override
    public void readFrom(TagReader in) {
        guid = in.readString(0);
        pkgname = in.readString(1);
        version = in.readString(2);
        channel = in.readString(3);
        lc = in.readString(4);
    }
}
