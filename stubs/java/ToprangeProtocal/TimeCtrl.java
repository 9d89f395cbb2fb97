// Stand-in for the cloud protocol struct ToprangeProtocal.TimeCtrl:
// The time control of a cloud tip: when it runs and its end time in seconds (0 = none). Fields go
// by tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class TimeCtrl extends f {

    public int time;
    public int validEndTime;

    public int getTime() {
        return time;
    }

    public int getValidEndTime() {
        return validEndTime;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, time);
        out.write(1, validEndTime);
    }

    @Override
    public void readFrom(TagReader in) {
        time = in.readInt(0, 0);
        validEndTime = in.readInt(1, 0);
    }
}
