/*
 * Plain data holder for one description text entry of a course, all public fields.
 */
package bean;

public class DescText {
    public String id;
    public int serNum;
    public String courseId;
    public int symbolStyle;
    public String kind;
    public int num;
    public String descType;
    public String title;
    public String description;
}
