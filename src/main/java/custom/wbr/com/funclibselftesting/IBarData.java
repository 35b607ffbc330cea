/*
 * Exposes a float value and a label name for each item.
 */
package custom.wbr.com.funclibselftesting;

public interface IBarData {
    float getValue();
    String getLabelName();
}
