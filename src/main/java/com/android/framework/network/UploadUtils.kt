/*
 * Builds multipart form bodies for uploads from optional string parameters plus one or more files.
 * Every overload, whether it takes paths, a File or a list, passes through buildRequestBodyForList
 * into buildMultipartBody. That method writes the text fields first and the file parts after them,
 * then wraps the finished MultipartBody in a ProgressRequestBody.
 */
package com.android.framework.network

import com.android.framework.network.request.ProgressRequestBody
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 文件上传工具
 *
 * @描述 文件上传工具
 */
object UploadUtils {
    /**
     * 构建请求RequestBody
     *
     * @param filePath 文件路径
     */
    @JvmStatic
    fun buildRequestBody(filePath: String): ProgressRequestBody {
        return buildRequestBody(emptyMap(), filePath)
    }

    /**
     * 构建请求RequestBody
     *
     * @param file 文件
     */
    @JvmStatic
    fun buildRequestBody(file: File): ProgressRequestBody {
        return buildRequestBody(emptyMap(), file)
    }

    /**
     * 构建请求RequestBody
     *
     * @param params   请求参数
     * @param filePath 文件路径
     *
     */
    @JvmStatic
    fun buildRequestBody(params: Map<String, String>, filePath: String): ProgressRequestBody {
        return buildRequestBody(params, File(filePath))
    }

    /**
     * 构建请求RequestBody
     *
     * @param params 请求参数
     * @param file   文件
     *
     */
    @JvmStatic
    fun buildRequestBody(params: Map<String, String>, file: File): ProgressRequestBody {
        return buildRequestBodyForList(params, listOf(file))
    }

    /**
     * 构建请求RequestBody
     *
     * @param filePaths 文件路径列表
     *
     */
    @JvmStatic
    fun buildRequestBody(filePaths: List<String>): ProgressRequestBody {
        return buildRequestBody(emptyMap(), filePaths)
    }

    /**
     * 构建请求RequestBody
     *
     * @param params    请求参数
     * @param filePaths 文件路径列表
     *
     */
    @JvmStatic
    fun buildRequestBody(params: Map<String, String>, filePaths: List<String>): ProgressRequestBody {
        // Paths become File objects in list order without any check; existence is checked only
        // when the body is built.
        val list= arrayListOf<File>()
        for (path in filePaths) {
            list.add(File(path))
        }
        return buildRequestBodyForList(params, list)
    }

    /**
     * 构建请求RequestBody
     *
     * @param files 文件列表
     *
     */
    @JvmStatic
    fun buildRequestBodyForList(files: List<File>): ProgressRequestBody {
        return buildRequestBodyForList(emptyMap(), files)
    }

    /**
     * 构建请求RequestBody
     *
     * @param params 请求参数
     * @param files  文件列表
     *
     */
    @JvmStatic
    fun buildRequestBodyForList(params: Map<String, String>, files: List<File>): ProgressRequestBody {
        return buildMultipartBody(params, files)
    }

    /**
     * 构建表单RequestBody
     */
    private fun buildMultipartBody(params: Map<String, String>, files: List<File>): ProgressRequestBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // File parts are numbered from zero, so three files become parts named file0, file1 and
        // file2, in list order.
        var index = 0
        //添加请求参数到表单请求体
        params.forEach {
            builder.addFormDataPart(it.key, it.value)
        }

        //添加文件数据到表单请求体
        for (file in files) {
            // A missing file throws a RuntimeException naming its absolute path, and no body is
            // returned for the whole batch.
            if (!file.exists()) {
                throw RuntimeException("${file.absoluteFile} File does not exist")
            }
            // Each file part uses the file's own name as filename and the generic
            // multipart/form-data media type, and its content is streamed from the file when the
            // request is written.
            builder.addFormDataPart("file${index++}",
                    file.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), file))
        }
        // With no params and no files, MultipartBody.Builder.build throws IllegalStateException,
        // because a multipart body needs at least one part.
        return ProgressRequestBody(builder.build())
    }


}
