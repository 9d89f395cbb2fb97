// Stand-in for the cloud protocol struct ToprangeProtocal.SUI:
// One soft-usage record: stat id, count text, params, time in seconds and int values. Fields go by
// tag in declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;

import java.util.ArrayList;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class SUI extends f {

    public int id;
    public String desc;
    public String paramvalues;
    public int time;
    public ArrayList<Integer> ivalues;

    public ArrayList<Integer> getIvalues() {
        return ivalues;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setParamvalues(String paramvalues) {
        this.paramvalues = paramvalues;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setIvalues(ArrayList<Integer> ivalues) {
        this.ivalues = ivalues;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, id);
        out.write(1, desc);
        out.write(2, paramvalues);
        out.write(3, time);
        out.write(4, ivalues);
    }

    @Override
    public void readFrom(TagReader in) {
        id = in.readInt(0, 0);
        desc = in.readString(1);
        paramvalues = in.readString(2);
        time = in.readInt(3, 0);
        ivalues = in.readList(4, 0);
    }
}
