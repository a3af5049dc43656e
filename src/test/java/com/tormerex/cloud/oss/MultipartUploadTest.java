package com.tormerex.cloud.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.tormerex.stub.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** A paused multipart upload keeps its parts under its upload id; resuming sends only the parts missing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultipartUploadTest {
    private Server server;
    private OSS client;

    @Before
    public void start() throws Exception {
        server = new Server();
        server.start(0);
        client = new OSSClient(RuntimeEnvironment.getApplication(), server.ossEndpoint(),
                new OSSPlainTextAKSKCredentialProvider("key", "secret"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pausedUploadKeepsItsPartsAndResumeSendsOnlyTheMissingOnes() throws Exception {
        byte[] data = new byte[250 * 1024];
        new Random(7).nextBytes(data);
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), data);
        MultipartUploadRequest request = new MultipartUploadRequest("bucket", "log/a.bin", file.getPath(), 100 * 1024);

        final MultipartUpload first = new MultipartUpload(client, request);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest r, long currentSize, long totalSize) {
                first.pause();
            }
        });
        String uploadId = first.initUploadId();
        assertNull(first.upload(uploadId));
        assertFalse(first.isCompleted());
        assertEquals(1, parts(uploadId).size());

        final MultipartUpload second = new MultipartUpload(client, request);
        final List<Long> progress = new ArrayList<Long>();
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest r, long currentSize, long totalSize) {
                progress.add(currentSize);
                if (currentSize == 200 * 1024) second.pause();
            }
        });
        assertNull(second.upload(uploadId));
        assertEquals(Arrays.asList(100 * 1024L, 200 * 1024L), progress);
        List<PartSummary> parts = parts(uploadId);
        assertEquals(2, parts.size());
        assertEquals(100 * 1024, parts.get(1).getSize());
        assertArrayEquals(data, new MultipartUpload(client, request).upload(uploadId) == null ? null : server.oss().get("bucket", "log/a.bin").data);
    }

    private List<PartSummary> parts(String uploadId) throws Exception {
        return client.listParts(new ListPartsRequest("bucket", "log/a.bin", uploadId)).getParts();
    }
}
