/*
 * Wraps one DoctorEntity so it can be passed along as a single event value.
 */
package bean;

public class FollowEvent {
    public DoctorEntity doctorEntity;

    public FollowEvent(DoctorEntity doctorEntity) {
        this.doctorEntity = doctorEntity;
    }
}
