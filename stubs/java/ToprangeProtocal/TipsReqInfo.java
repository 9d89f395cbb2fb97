// Stand-in for the cloud protocol struct ToprangeProtocal.TipsReqInfo:
// The package a tips request is made for. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class TipsReqInfo extends f {

    public String pkgname;

    public TipsReqInfo() {
    }

    public TipsReqInfo(String pkgname) {
        this.pkgname = pkgname;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, pkgname);
    }

    @Override
    public void readFrom(TagReader in) {
        pkgname = in.readString(0);
    }
}
