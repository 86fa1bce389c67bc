package in.torvarex.thegooddoctor_doctorapp.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A multipart/form-data request: getParams() gives the text fields and getByteData() the file
 * parts, each keyed by field name. The raw NetworkResponse is delivered.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String boundary = "volley" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
        // An upload is never answered from the cache.
        setShouldCache(false);
    }

    /**
     * File parts by field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(outputStream, entry.getKey(), entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    // A part whose bytes could not be read is left out.
                    if (entry.getValue() != null && entry.getValue().getContent() != null) {
                        writeFilePart(outputStream, entry.getKey(), entry.getValue());
                    }
                }
            }
            write(outputStream, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    private void writeTextPart(ByteArrayOutputStream outputStream, String name, String value) throws IOException {
        write(outputStream, TWO_HYPHENS + boundary + LINE_END);
        write(outputStream, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write(outputStream, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
        write(outputStream, LINE_END);
        write(outputStream, (value == null ? "" : value) + LINE_END);
    }

    private void writeFilePart(ByteArrayOutputStream outputStream, String name, DataPart dataPart) throws IOException {
        write(outputStream, TWO_HYPHENS + boundary + LINE_END);
        write(outputStream, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + dataPart.getFileName() + "\"" + LINE_END);
        write(outputStream, "Content-Type: " + dataPart.getType() + LINE_END);
        write(outputStream, LINE_END);
        outputStream.write(dataPart.getContent());
        write(outputStream, LINE_END);
    }

    private void write(ByteArrayOutputStream outputStream, String text) throws IOException {
        outputStream.write(text.getBytes(UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
