/*
 * Wraps a BrzDbWeather record so weather data travels as one object.
 */
package com.dranotra.dell.brz002.event;

import custom.wbr.com.libdb.BrzDbWeather;

//天气数据
public class EventWeather {
    public BrzDbWeather brzDbWeather;

    public EventWeather(BrzDbWeather brzDbWeather) {
        this.brzDbWeather = brzDbWeather;
    }
}
