// Stand-in for the cloud protocol struct ToprangeProtocal.ServerCmdInfo:
// The main-tips answer: new tips id, seconds to the next check and the tips. Fields go by tag in
// declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;

import java.util.ArrayList;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class ServerCmdInfo extends f {

    public String newtipsid;
    public long nextcheckinterval;
    public ArrayList<CloudInfo> cloudinfos;

    public String getNewtipsid() {
        return newtipsid;
    }

    public long getNextcheckinterval() {
        return nextcheckinterval;
    }

    public ArrayList<CloudInfo> getCloudinfos() {
        return cloudinfos;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, newtipsid);
        out.write(1, nextcheckinterval);
        out.write(2, cloudinfos);
    }

    @Override
    public void readFrom(TagReader in) {
        newtipsid = in.readString(0);
        nextcheckinterval = in.readLong(1, 0);
        cloudinfos = in.readList(2, new CloudInfo());
    }
}
