// Stand-in for the cloud protocol struct ToprangeProtocal.TipsBase:
// The base block of a cloud tip (its id). Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class TipsBase extends f {

    public String tipsid;

    public String getTipsid() {
        return tipsid;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, tipsid);
    }

    @Override
    public void readFrom(TagReader in) {
        tipsid = in.readString(0);
    }
}
