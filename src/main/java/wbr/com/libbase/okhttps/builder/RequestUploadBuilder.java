/*
 * A self-typed upload builder that takes field-name and file pairs as varargs and then builds a
 * RequestUploadManager. The suppression hides the generic-array warning of the varargs.
 */
package wbr.com.libbase.okhttps.builder;

import android.util.Pair;

import java.io.File;

import wbr.com.libbase.okhttps.manager.RequestUploadManager;

/**
 * 上传文件请求的构建
 */
public interface RequestUploadBuilder<T> {

    /**
     * first 为表单字段名, second 为文件
     */
    @SuppressWarnings("unchecked")
    T files(Pair<String, File>... files);

    RequestUploadManager build();
}
