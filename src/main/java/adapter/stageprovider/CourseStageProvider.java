/*
 * View-type constants shared by the stage providers and CourseModel, each a distinct single bit.
 */
package adapter.stageprovider;

public interface CourseStageProvider {
    int TypeDefault = 0x02;
    int TypeVideo = 0x04;
    int TypePicture = 0x08;
    int TypeVideoStage = 0x10;
}
