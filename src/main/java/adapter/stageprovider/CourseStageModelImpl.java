/*
 * Wraps one CourseStageModel with a fixed display style, plus two mutable flags, selected and
 * isDoze, that the stage providers read when binding rows.
 */
package adapter.stageprovider;

import bean.CourseStageModel;

public class CourseStageModelImpl {
    private final int style;
    private final CourseStageModel stageModel;
    public boolean selected;
    public boolean isDoze;

    private CourseStageModelImpl(int style, CourseStageModel stageModel) {
        this.style = style;
        this.stageModel = stageModel;
    }

    /**
     * The constructor is private, so this is the only factory; its arguments come in the reverse
     * order of the constructor's.
     */
    public static CourseStageModelImpl newModel(CourseStageModel stageModel, int style) {
        return new CourseStageModelImpl(style, stageModel);
    }

    public int getStyle() {
        return style;
    }

    public CourseStageModel getStageModel() {
        return stageModel;
    }
}
