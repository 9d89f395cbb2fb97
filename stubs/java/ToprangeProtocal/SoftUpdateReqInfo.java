// Stand-in for the cloud protocol struct ToprangeProtocal.SoftUpdateReqInfo:
// The soft-update-tips request; checksum is the MD5 of the app's APK. Fields go by tag in
// declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class SoftUpdateReqInfo extends f {

    public int notifyID;
    public TipsReqInfo reqinfo;
    public String checksum;

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    public void setReqinfo(TipsReqInfo reqinfo) {
        this.reqinfo = reqinfo;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, notifyID);
        out.write(1, reqinfo);
        out.write(2, checksum);
    }

    @Override
    public void readFrom(TagReader in) {
        notifyID = in.readInt(0, 0);
        reqinfo = in.readStruct(1, new TipsReqInfo());
        checksum = in.readString(2);
    }
}
