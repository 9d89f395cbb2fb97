// Stand-in for the cloud protocol struct ToprangeProtocal.ChannelInfo:
// The install channel reported to the cloud. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class ChannelInfo extends f {

    public String id;
    public String product;
    public int isbuildin;

    public void setId(String id) {
        this.id = id;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setIsbuildin(int isbuildin) {
        this.isbuildin = isbuildin;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, id);
        out.write(1, product);
        out.write(2, isbuildin);
    }

    @Override
    public void readFrom(TagReader in) {
        id = in.readString(0);
        product = in.readString(1);
        isbuildin = in.readInt(2, 0);
    }
}
