package com.tormerex.cloud.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.ListPartsResult;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One resumable multipart upload, run on the caller's thread: upload(uploadId) sends the parts the
 * server does not hold yet under that id, then completes the object. pause() stops it after the
 * part in flight; a later upload with the same id resumes it.
 */
public class MultipartUpload {
    private final OSS client;
    private final MultipartUploadRequest request;
    private volatile String uploadId;
    private volatile boolean paused;
    private volatile boolean completed;

    public MultipartUpload(OSS client, MultipartUploadRequest request) {
        this.client = client;
        this.request = request;
    }

    public String initUploadId() throws ClientException, ServiceException {
        uploadId = client.initMultipartUpload(new InitiateMultipartUploadRequest(request.getBucketName(), request.getObjectKey())).getUploadId();
        return uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Returns null when paused before the last part.
     */
    public UploadResultCopy upload(String uploadId) throws ClientException, ServiceException, IOException {
        this.uploadId = uploadId;
        paused = false;
        String bucket = request.getBucketName(), key = request.getObjectKey();
        File file = new File(request.getUploadFilePath());
        long total = file.length(), partSize = request.getPartSize();
        int partCount = (int) Math.max(1, (total + partSize - 1) / partSize);

        Map<Integer, PartSummary> done = new HashMap<Integer, PartSummary>();
        ListPartsResult listed = client.listParts(new ListPartsRequest(bucket, key, uploadId));
        if (listed.getParts() != null) {
            for (PartSummary part : listed.getParts()) {
                done.put(part.getPartNumber(), part);
            }
        }

        List<PartETag> eTags = new ArrayList<PartETag>();
        long sent = 0;
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            for (int number = 1; number <= partCount; number++) {
                int size = (int) Math.min(partSize, total - (number - 1) * partSize);
                PartSummary old = done.get(number);
                if (old != null && old.getSize() == size) {
                    eTags.add(new PartETag(number, old.getETag()));
                } else {
                    if (paused) {
                        return null;
                    }
                    byte[] content = new byte[size];
                    in.seek((number - 1) * partSize);
                    in.readFully(content);
                    UploadPartRequest partRequest = new UploadPartRequest(bucket, key, uploadId, number);
                    partRequest.setPartContent(content);
                    eTags.add(new PartETag(number, client.uploadPart(partRequest).getETag()));
                }
                sent += size;
                if (request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, sent, total);
                }
            }
        } finally {
            in.close();
        }
        UploadResultCopy result = new UploadResultCopy(client.completeMultipartUpload(new CompleteMultipartUploadRequest(bucket, key, uploadId, eTags)));
        completed = true;
        return result;
    }
}
