/*
 * Builds a multipart body by hand: one text part for each getParams entry, then one file part for
 * each getByteData entry, each opened by the boundary and the whole closed by a final boundary
 * line. The raw NetworkResponse is passed on untouched. Subclasses supply the fields and files by
 * overriding getParams and getByteData.
 */
package com.jalrinix.video.editor.other;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.jalrinix.video.editor.dto.DataPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data POST of getParams() as fields and getByteData() as files. The answer goes
 * to the listener, or to the future when one is given.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * The boundary goes both into the content type and between the parts, so both read this one
     * field.
     */
    private final String boundary = "vidadd" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;
    private final RequestFuture<NetworkResponse> future;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener, RequestFuture<NetworkResponse> future) {
        // With a future, errors go to the future instead of errorListener; setRequest links the
        // future to this request so that cancelling the future cancels the request.
        super(method, url, future != null ? future : errorListener);
        this.listener = listener;
        this.future = future;
        if (future != null)
            future.setRequest(this);
    }

    /**
     * No files by default; a null map adds no file parts.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A field named title with value hi becomes the boundary line, the
                    // Content-Disposition line, a blank line and then hi, each line ending in
                    // CRLF.
                    write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
                    write(bos, e.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> parts = getByteData();
            if (parts != null) {
                for (Map.Entry<String, DataPart> e : parts.entrySet()) {
                    DataPart part = e.getValue();
                    write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"\r\nContent-Type: " + part.getType() + "\r\n\r\n");
                    // File bytes are written raw, not through the text encoding.
                    bos.write(part.getContent());
                    write(bos, "\r\n");
                }
            }
            write(bos, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // On an IOException the body gathered so far is still returned.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void write(ByteArrayOutputStream bos, String text) throws IOException {
        // Text uses Volley's params encoding, which is UTF-8 unless getParamsEncoding is
        // overridden.
        bos.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // When both a listener and a future were given, both get the response.
        if (listener != null)
            listener.onResponse(response);
        if (future != null)
            future.onResponse(response);
    }
}
