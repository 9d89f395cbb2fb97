// Stand-in for the cloud protocol struct ToprangeProtocal.SoftUpdateInfo:
// The soft-update instruction: download url and text of the new features. Fields go by tag in
// declaration order.
package ToprangeProtocal;

import com.b.b.a.TagReader;
import com.b.b.a.TagWriter;
import com.b.b.a.f;

public class SoftUpdateInfo extends f {

    public String url;
    public String newfeature;

    public String getUrl() {
        return url;
    }

    public String getNewfeature() {
        return newfeature;
    }

    @Override
    public void writeTo(TagWriter out) {
        out.write(0, url);
        out.write(1, newfeature);
    }

    @Override
    public void readFrom(TagReader in) {
        url = in.readString(0);
        newfeature = in.readString(1);
    }
}
