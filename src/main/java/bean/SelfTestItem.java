/*
 * Serializable holder of a self-test entry's title, description, key and icon value.
 */
package bean;

import java.io.Serializable;

public class SelfTestItem implements Serializable {
    public String title;
    public String desc;
    public int testKey;
    public int icon;
}
