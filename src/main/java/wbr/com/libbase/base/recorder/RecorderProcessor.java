/*
 * Hands out a new Recorder for a format string marked with RecorderModel.
 */
package wbr.com.libbase.base.recorder;

import wbr.com.libbase.IModuleApi;

public interface RecorderProcessor extends IModuleApi {

    /**
     * 获取录音控制器
     * @param recorderModel
     * @return
     */
    Recorder newRecorder(@RecorderModel String recorderModel);

}
