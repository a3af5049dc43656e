/*
 * Copies the bucket, key, ETag, location, request id, response headers and status code of an
 * existing multipart-upload result into a new instance of that result type.
 */
package com.tormerex.cloud.oss;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;

public class UploadResultCopy extends CompleteMultipartUploadResult {

    public UploadResultCopy(CompleteMultipartUploadResult result) {
        setBucketName(result.getBucketName());
        setObjectKey(result.getObjectKey());
        setETag(result.getETag());
        setLocation(result.getLocation());
        setRequestId(result.getRequestId());
        setResponseHeader(result.getResponseHeader());
        setStatusCode(result.getStatusCode());
    }
}
