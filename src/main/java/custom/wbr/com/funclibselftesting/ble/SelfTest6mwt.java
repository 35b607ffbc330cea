package custom.wbr.com.funclibselftesting.ble;

import java.io.Serializable;

/**
 * Serializable record of one walk test result: Borg level, distance, steps, device mode, and two
 * oxygen and heart-rate pairs.
 */
public class SelfTest6mwt implements Serializable {
    public String borgLevel;
    public double distance;
    public int steps;
    public boolean deviceMode;
    public int ox0;
    public int heart0;
    public int ox1;
    public int heart1;
}
