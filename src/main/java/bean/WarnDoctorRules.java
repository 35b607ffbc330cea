/*
 * Pairs a list of WarningRules with one WarningRuleDoctor in public fields.
 */
package bean;

import java.util.List;

public class WarnDoctorRules {
    public List<WarningRules> warnDoctorRules;

    public WarningRuleDoctor doctor;
}
