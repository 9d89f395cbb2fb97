// Stand-in for the cloud protocol struct ToprangeProtocal.ActivityCmdInfo:
// The activity-tips answer. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;

import java.util.ArrayList;
import com.b.b.a.f;

public class ActivityCmdInfo extends f {

    public ArrayList<CloudInfo> cloudinfos;

    public ArrayList<CloudInfo> getCloudinfos() {
        return cloudinfos;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, cloudinfos);
    }

    @Override
    public void readFrom(TagReader in) {
        cloudinfos = in.readList(0, new CloudInfo());
    }
}
