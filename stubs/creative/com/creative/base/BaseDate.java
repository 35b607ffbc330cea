// Stand-in for the Creative finger oximeter SDK (com.creative.base.BaseDate): holder of the
// SDK's data types.
package com.creative.base;

public class BaseDate {

    /**
     * One point of the SpO2 pulse wave: its value and a flag that is non-zero on a pulse beat.
     */
    public static class Wave {
        public int data;
        public int flag;

        public Wave(int data, int flag) {
            this.data = data;
            this.flag = flag;
        }
    }
}
