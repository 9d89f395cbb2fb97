// Stand-in for the cloud protocol struct ToprangeProtocal.ActivityReqInfo:
// The activity-tips request. Fields go by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class ActivityReqInfo extends f {

    public int notifyID;
    public TipsReqInfo reqinfo;

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    public void setReqinfo(TipsReqInfo reqinfo) {
        this.reqinfo = reqinfo;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, notifyID);
        out.write(1, reqinfo);
    }

    @Override
    public void readFrom(TagReader in) {
        notifyID = in.readInt(0, 0);
        reqinfo = in.readStruct(1, new TipsReqInfo());
    }
}
