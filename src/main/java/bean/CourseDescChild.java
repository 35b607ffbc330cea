/*
 * Holds one line of text inside a course description group.
 */
package bean;

public class CourseDescChild {
    public String content;

    public CourseDescChild(String content) {
        this.content = content;
    }
}
