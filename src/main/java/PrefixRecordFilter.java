/*
 * RecordFilter that keeps records whose bytes decode, through RmsStore.fromUtfBytes, to a string
 * starting with the given prefix; records that fail to decode are printed and excluded.
 */
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

final class PrefixRecordFilter implements RecordFilter {

    private String prefix;

    public PrefixRecordFilter(String prefix) {
        this.prefix = prefix;
    }

    public boolean matches(byte[] rec) {
        try {
            String decodedStr = RmsStore.fromUtfBytes(rec);
            if (!decodedStr.startsWith(prefix)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        //if the string starts with the prefix, return true.
        return true;
    }

}
