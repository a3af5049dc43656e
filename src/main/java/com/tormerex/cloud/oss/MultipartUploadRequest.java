package com.tormerex.cloud.oss;

/**
 * A multipart upload of one local file to one object, in parts of the given size.
 */
public class MultipartUploadRequest extends com.alibaba.sdk.android.oss.model.MultipartUploadRequest<MultipartUploadRequest> {

    public MultipartUploadRequest(String bucketName, String objectKey, String uploadFilePath, long partSize) {
        super(bucketName, objectKey, uploadFilePath);
        setPartSize(partSize);
    }
}
