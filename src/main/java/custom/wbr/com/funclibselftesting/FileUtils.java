/*
 * Parses a text stream of "x,y" lines into hellocharts PointValue points, one per line, in stream
 * order.
 */
package custom.wbr.com.funclibselftesting;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

public class FileUtils {
    public static List<PointValue> readTextFromSDcard(InputStream is) throws Exception {
        List<PointValue> values = new ArrayList<>();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        String line;
        while ((line = reader.readLine()) != null) {
            String[] arr = line.split(",");
            // A line without a comma throws ArrayIndexOutOfBoundsException and a non-numeric field
            // throws NumberFormatException, which ends the read; any fields after the second are
            // ignored.
            PointValue value = new PointValue(Float.parseFloat(arr[0]), Float.parseFloat(arr[1]));
            values.add(value);
        }
        return values;
    }
}
