/*
 * Declares CourseTrainingActivity as a plain class with no fields or methods.
 */
package com.dranotra.dell.brz002.activity.course;

public class CourseTrainingActivity {
}
