/*
 * Two callbacks that turn float values into display strings.
 */
package com.dranotra.dell.brz002.widget;

public interface ProfitLossUnitInterceptor {

    String yCoordinate(float maxValue);

    String slideValue(float value);
}
