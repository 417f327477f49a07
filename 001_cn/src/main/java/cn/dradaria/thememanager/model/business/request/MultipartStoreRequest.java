/*
 * Builds a multipart POST body for the theme store from local files and string fields, reusing the
 * parent request's response parsing. Callers set the file and extra parameters and call
 * addPartsToEntity; only after that does getBody serialize the collected parts with a matching
 * content type.
 */
package cn.dradaria.thememanager.model.business.request;

import cn.dradaria.thememanager.model.data.JsonParsable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartStoreRequest extends ThemeStoreRequest {

    private HashMap<String, List<String>> fileParams;

    private StringParams extraParams;

    /**
     * One entity per request, and parts only accumulate, so calling addPartsToEntity twice adds
     * every part twice.
     */
    private MultipartEntity multipartEntity = new MultipartEntity();

    public MultipartStoreRequest(String url, Response.ErrorListener listener,
            Response.Listener<JsonParsable> responseListener,
            JsonParsable responseData) {
        super(url, listener, responseListener, responseData);
        // Uses Volley's DefaultRetryPolicy with a 10,000 ms initial timeout, one retry and a
        // backoff multiplier of 1.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1,
                1f);
        this.setRetryPolicy(retryPolicy);
    }

    public void setFileParams(HashMap<String, List<String>> fileParams) {
        this.fileParams = fileParams;
    }

    public void setExtraParams(StringParams extraParams) {
        this.extraParams = extraParams;
    }

    public Map<String, String> getExtraParams() throws AuthFailureError {
        return extraParams;
    }

    public void addPartsToEntity() throws IOException, AuthFailureError {
        // String fields are added only inside this branch, so extra parameters are sent only when
        // at least one file key is present. Each file list must be non-null and every path must be
        // an existing regular file, or an IOException stops the build.
        if (fileParams != null && fileParams.values().size() > 0) {
            Iterator<String> iterator = fileParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<String> fileSet = fileParams.get(key);
                for (String path : fileSet) {
                    File file = new File(path);
                    if (!file.exists()) {
                        throw new IOException(String.format("File not found:%s",
                                file.getAbsoluteFile()));
                    }
                    if (file.isDirectory()) {
                        throw new IOException(String.format(
                                "File is a directory:%s", file.getAbsoluteFile()));
                    }
                    multipartEntity.addPart(key, new FileBody(file));
                }
            }

            // The cast works because StringParams extends HashMap; a null map yields an empty
            // iterator instead.
            HashMap<String, String> extraParams = (HashMap<String, String>) getExtraParams();
            Iterator<String> kIterator = extraParams != null ? extraParams.keySet().iterator()
                    : new HashMap<String, String>().keySet().iterator();
            while (kIterator.hasNext()) {
                String key = kIterator.next();
                String value = extraParams.get(key);
                multipartEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
            }
        }

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // If writing fails, the error is only logged and whatever bytes were written so far are
        // returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream ");
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // The value comes from the same entity as getBody, so it carries the boundary that
        // separates the parts.
        return multipartEntity.getContentType().getValue();

    }

}
