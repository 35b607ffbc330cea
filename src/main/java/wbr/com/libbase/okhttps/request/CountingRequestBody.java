/*
 * Wraps another RequestBody and delegates type and length to it. writeTo puts a CountingSink
 * between the wrapped body and the real sink, and that sink reports the running total of bytes
 * written to the listener after each write.
 */
package wbr.com.libbase.okhttps.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装一个 RequestBody, 写出时回调已写字节数, 用于上传进度
 */
public class CountingRequestBody extends RequestBody {

    protected final RequestBody delegate;
    protected final Listener listener;

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException from the wrapped body turns into -1, which OkHttp reads as an unknown
        // length, and the listener then gets -1 as contentLength.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // 每次写出都从 0 开始计数, 重试时进度重新开始
        CountingSink countingSink = new CountingSink(sink, contentLength());
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // flush pushes the buffered tail through CountingSink. Without it, the last bytes would be
        // neither sent nor counted before writeTo returned.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {
        private final long contentLength;
        private long bytesWritten = 0;

        public CountingSink(Sink delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The count is added after super.write succeeds, so a failed write reports nothing. A
            // 20000-byte body written as 8192, 8192 and 3616 reports 8192, 16384 and 20000, each
            // against 20000.
            bytesWritten += byteCount;
            listener.onRequestProgress(bytesWritten, contentLength);
        }
    }

    /**
     * 在写出请求体的线程(OkHttp 线程)上回调
     */
    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
