// Stand-in for the cloud protocol struct ToprangeProtocal.CloudCmd:
// One command of a cloud tip: its id, sequence id and encoded parameter packet. Fields go by tag
// in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class CloudCmd extends f {

    public int cmdid;
    public int seqid;
    public byte[] param;

    public int getCmdid() {
        return cmdid;
    }

    public int getSeqid() {
        return seqid;
    }

    public byte[] getParam() {
        return param;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, cmdid);
        out.write(1, seqid);
        out.write(2, param);
    }

    @Override
    public void readFrom(TagReader in) {
        cmdid = in.readInt(0, 0);
        seqid = in.readInt(1, 0);
        param = in.readBytes(2);
    }
}
