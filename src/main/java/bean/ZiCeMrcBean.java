/*
 * Plain name and info pair, with getters and setters, for one row of the mMRC grade list.
 */
package bean;

/**
 * mMRC 分级说明的一行: 级别和描述
 */
public class ZiCeMrcBean {
    private String name;
    private String info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
