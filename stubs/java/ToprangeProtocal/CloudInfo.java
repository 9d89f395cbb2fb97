// Stand-in for the cloud protocol struct ToprangeProtocal.CloudInfo:
// One cloud tip: its base, time control, tips text and commands. Fields go by tag in declaration
// order.
package ToprangeProtocal;

import com.b.b.a.TagReader;

import java.util.ArrayList;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class CloudInfo extends f {

    public TipsBase base;
    public TimeCtrl time;
    public TipsInfo tips;
    public ArrayList<CloudCmd> cloudcmds;

    public TipsBase getBase() {
        return base;
    }

    public TimeCtrl getTime() {
        return time;
    }

    public TipsInfo getTips() {
        return tips;
    }

    public ArrayList<CloudCmd> getCloudcmds() {
        return cloudcmds;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, base);
        out.write(1, time);
        out.write(2, tips);
        out.write(3, cloudcmds);
    }

    @Override
    public void readFrom(TagReader in) {
        base = in.readStruct(0, new TipsBase());
        time = in.readStruct(1, new TimeCtrl());
        tips = in.readStruct(2, new TipsInfo());
        cloudcmds = in.readList(3, new CloudCmd());
    }
}
