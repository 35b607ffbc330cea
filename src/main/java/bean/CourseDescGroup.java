/*
 * A named description group tagged with a stage style, holding child text lines.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

public class CourseDescGroup {
    public String name;
    public int stageStyle;
    public List<CourseDescChild> children;

    public CourseDescGroup(String name, int stageStyle) {
        this.name = name;
        this.stageStyle = stageStyle;
    }

    /**
     * Creates the list on first use, so children stays null until then; returns this for chaining.
     */
    public CourseDescGroup addChild(String content) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(new CourseDescChild(content));
        return this;
    }
}
