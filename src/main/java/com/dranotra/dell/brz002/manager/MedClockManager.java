/*
 * Schedules daily medicine reminders from the stored plans. Each valid plan that is not urgent and
 * has reminders on gets one alarm per dose time, up to eight slots. Each time is parsed from an
 * "hour:minute" string, and the reminder text names the medicine. A bad time string ends that
 * plan's scheduling but not the loop over other plans.
 */
package com.dranotra.dell.brz002.manager;

import android.content.Context;

import com.loonggg.lib.alarmmanager.clock.AlarmManagerUtil;

import custom.wbr.com.libdb.BrzDbMedicinePlan;

import java.util.List;

/**
 * Stateless; setClock is static and may be run again, since every alarm it sets is keyed by plan
 * and slot.
 */
public class MedClockManager {

    //设置闹钟
    public static void setClock(Context mContext) {
        // Which plans count as valid is decided by loadAllValid; an empty list sets no alarm.
        List<BrzDbMedicinePlan> dbMedicinePlans = BrzDbMedicinePlan.loadAllValid(mContext, BrzDbMedicinePlan.class);

        for (BrzDbMedicinePlan data : dbMedicinePlans) {
            data.setPlanTime(data.getPlanTime());
            // Urgent plans and plans with reminders off are skipped entirely, whatever their
            // times.
            if (!data.urgentType && data.isRemind) {
                try {
                    // "08:30" splits into hour 8 and minute 30; a string without a colon throws on
                    // index 1, and a null string throws too, both caught below.
                    int hour_1 = Integer.parseInt(data.plan_time_1.split(":")[0]);
                    int min_1 = Integer.parseInt(data.plan_time_1.split(":")[1]);
                    // A minute of 0 becomes 1, so "12:00" rings at 12:01; any other minute is used
                    // as given.
                    if (min_1 == 0) {
                        min_1++;
                    }
                    // The request code is the plan's id and the time slot (planId * 10 + slot), so
                    // setting the clock again replaces each alarm instead of adding another.
                    AlarmManagerUtil.setAlarm(mContext, 0, hour_1, min_1, (int) (data.planId * 10 + 1), 0, "该吃" + data.medName + "了", 1);

                    // Slot 1 is always set and slot n only when dayCount is at least n, so
                    // dayCount 3 sets slots 1 to 3, 8 or more sets all eight, and 0 or less still
                    // sets slot 1.
                    if (data.dayCount >= 2) {
                        int hour_2 = Integer.parseInt(data.plan_time_2.split(":")[0]);
                        int min_2 = Integer.parseInt(data.plan_time_2.split(":")[1]);
                        if (min_2 == 0) {
                            min_2++;
                        }
                        // With planId 12 this slot gets request code 122, between 121 for the
                        // first dose and 123 for the third.
                        AlarmManagerUtil.setAlarm(mContext, 0, hour_2, min_2, (int) (data.planId * 10 + 2), 0, "该吃" + data.medName + "了", 1);
                    }

                    if (data.dayCount >= 3) {
                        int hour_3 = Integer.parseInt(data.plan_time_3.split(":")[0]);
                        int min_3 = Integer.parseInt(data.plan_time_3.split(":")[1]);
                        if (min_3 == 0) {
                            min_3++;
                        }
                        AlarmManagerUtil.setAlarm(mContext, 0, hour_3, min_3, (int) (data.planId * 10 + 3), 0, "该吃" + data.medName + "了", 1);
                    }

                    if (data.dayCount >= 4) {
                        int hour_4 = Integer.parseInt(data.plan_time_4.split(":")[0]);
                        int min_4 = Integer.parseInt(data.plan_time_4.split(":")[1]);
                        if (min_4 == 0) {
                            min_4++;
                        }
                        AlarmManagerUtil.setAlarm(mContext, 0, hour_4, min_4, (int) (data.planId * 10 + 4), 0, "该吃" + data.medName + "了", 1);
                    }

                    if (data.dayCount >= 5) {
                        int hour_5 = Integer.parseInt(data.plan_time_5.split(":")[0]);
                        int min_5 = Integer.parseInt(data.plan_time_5.split(":")[1]);
                        if (min_5 == 0) {
                            min_5++;
                        }
                        AlarmManagerUtil.setAlarm(mContext, 0, hour_5, min_5, (int) (data.planId * 10 + 5), 0, "该吃" + data.medName + "了", 1);
                    }

                    if (data.dayCount >= 6) {
                        int hour_6 = Integer.parseInt(data.plan_time_6.split(":")[0]);
                        int min_6 = Integer.parseInt(data.plan_time_6.split(":")[1]);
                        if (min_6 == 0) {
                            min_6++;
                        }
                        AlarmManagerUtil.setAlarm(mContext, 0, hour_6, min_6, (int) (data.planId * 10 + 6), 0, "该吃" + data.medName + "了", 1);
                    }

                    if (data.dayCount >= 7) {
                        int hour_7 = Integer.parseInt(data.plan_time_7.split(":")[0]);
                        int min_7 = Integer.parseInt(data.plan_time_7.split(":")[1]);
                        if (min_7 == 0) {
                            min_7++;
                        }
                        AlarmManagerUtil.setAlarm(mContext, 0, hour_7, min_7, (int) (data.planId * 10 + 7), 0, "该吃" + data.medName + "了", 1);
                    }

                    if (data.dayCount >= 8) {
                        int hour_8 = Integer.parseInt(data.plan_time_8.split(":")[0]);
                        int min_8 = Integer.parseInt(data.plan_time_8.split(":")[1]);
                        if (min_8 == 0) {
                            min_8++;
                        }
                        AlarmManagerUtil.setAlarm(mContext, 0, hour_8, min_8, (int) (data.planId * 10 + 8), 0, "该吃" + data.medName + "了", 1);
                    }

                } catch (Exception e) {
                    // Reached on the first bad time: alarms already set for this plan stay, its
                    // later slots are skipped, and the loop moves to the next plan.
                    e.printStackTrace();
                }
            }
        }

    }

}
