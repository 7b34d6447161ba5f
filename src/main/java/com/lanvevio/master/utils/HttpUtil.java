/*
 * Wraps blocking HTTP calls for the app: GET text, images and raw bytes, form-encoded POST, PUT
 * and DELETE, streaming downloads to disk, and multipart upload through OkHttp. Each instance
 * carries an optional Authorization value in authStr. When authCheck is on, the List and Map
 * overloads copy any "token" parameter into it before delegating, and getString, getBitmap,
 * downloadBytes, postRequest and uploadFile then send it as a header. Parameter collections are
 * turned into a key=value&key=value string by the static getRequestData overloads and passed to
 * the three-argument postRequest, which does the HttpURLConnection work. Failures come back as
 * sentinel strings or null rather than exceptions, so callers must check the returned value before
 * parsing it.
 */
package com.lanvevio.master.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class HttpUtil {
    /**
     * Connect timeout in milliseconds, used by getString, getBitmap, downloadBytes and
     * postRequest; getConnection and uploadFile set their own or none.
     */
    private final int connTimeout = 5000;
    /**
     * Read timeout of 30 seconds, used only by getBitmap and downloadBytes.
     */
    private final int readBitmapTimeout = 30000;
    /**
     * Read timeout for text requests: getString and postRequest give up after 5 seconds without
     * data and return "-502".
     */
    private final int readTimeout = 5000;
    private final String AUTH_NAME = "Authorization";
    /**
     * Current Authorization value, set by the String constructor or overwritten by the first
     * "token" entry found by a List/Map overload; it persists for all later calls on this
     * instance, so an instance shared across users sends the last token it saw.
     */
    private String authStr;
    /**
     * Gates both sending the header and capturing tokens from parameters; even when true, the
     * header is added only while authStr is non-blank.
     */
    private boolean authCheck = false;

    public HttpUtil() {
    }

    public HttpUtil(String authStr) {
        // A null or blank value leaves authCheck false, so the instance behaves like the
        // no-argument one and never captures tokens either.
        if (authStr != null && !authStr.trim().equals("")) {
            this.authStr = authStr;
            authCheck = true;
        }
    }

    /**
     * With true, token capture is on but no header is sent until a List/Map call supplies a
     * "token" entry.
     */
    public HttpUtil(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public String getString(String url) {
        return getString(url, null);
    }

    public String getString(String url, String params) {
        if (params != null && !params.trim().isEmpty()) {
            url = url + "?" + params;
        }
        HttpURLConnection conn = null;
        // Catch order matters: SocketTimeoutException and MalformedURLException are both
        // IOException subclasses, so they precede the IOException clause to keep their own codes:
        // timeout "-502", bad URL "-501", other I/O "-404", anything else "-500".
        try {
            URL netUrl = new URL(url);
            conn = (HttpURLConnection) netUrl.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            if (authCheck && authStr != null && !authStr.trim().equals("")) {
                conn.setRequestProperty(AUTH_NAME, authStr);
            }
            // getInputStream sends the GET and throws an IOException for an HTTP error status,
            // which is returned below as "-404".
            InputStream inputStream = conn.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer bb = new StringBuffer();
            String s = "";
            // readLine drops line terminators, so a multi-line body comes back joined into one
            // line.
            while ((s = reader.readLine()) != null) {
                bb.append(s);
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            conn.disconnect();
            return bb.toString();
        } catch (SocketTimeoutException e) {
            if (conn != null) {
                conn.disconnect();
            }
            return "-502";
        } catch (MalformedURLException e) {
            if (conn != null) {
                conn.disconnect();
            }
            return "-501";
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            return "-404";
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            return "-500";
        } finally {
            // The finally block releases the connection on every exit, whichever branch returned.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns null for a malformed URL or any I/O error, including a read timeout after 30
     * seconds; BitmapFactory.decodeStream also yields null when the bytes are not a decodable
     * image, so null alone does not say which case happened.
     */
    public Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            URL netUrl = new URL(url);
            Bitmap bitmap = null;
            conn = (HttpURLConnection) netUrl.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readBitmapTimeout);
            if (authCheck && authStr != null && !authStr.trim().equals("")) {
                conn.setRequestProperty(AUTH_NAME, authStr);
            }
            InputStream inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (MalformedURLException e) {
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole body into memory and returns it, or null on any IOException, including an
     * HTTP error status or timeout; a successful empty body gives a zero-length array, not null.
     */
    public byte[] downloadBytes(String url) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            URL netUrl = new URL(url);
            conn = (HttpURLConnection) netUrl.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readBitmapTimeout);
            if (authCheck && authStr != null && !authStr.trim().equals("")) {
                conn.setRequestProperty(AUTH_NAME, authStr);
            }
            inputStream = conn.getInputStream();

            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream and only the first len bytes of buf are valid on
            // each pass; a 10000-byte body might arrive as 4096 + 4096 + 1808.
            while ((len = inputStream.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            // Closing happens in finally so the stream and connection are released even when the
            // copy fails; close errors are only printed.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns the absolute path written, or null when the download failed, was empty, or the file
     * could not be written; an existing file at filePath is overwritten.
     */
    public String downloadFile(String url, String filePath) {
        byte[] imgData = downloadBytes(url);
        if (imgData == null || imgData.length == 0) {
            return null;
        }
        FileOutputStream fos = null;
        File file = new File(filePath);
        try {
            fos = new FileOutputStream(file);
            fos.write(imgData);
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String postString(String url, String params) {
        return postRequest(url, params);
    }

    /**
     * With authCheck on, the first entry named "token" replaces authStr before the request; the
     * token is still encoded into the body as well, because getRequestData(List) passes
     * isTokenFormUrl as false.
     */
    public String postString(String url, List<NameValue> params) {
        if (authCheck) {
            for (NameValue nameValue : params) {
                if (nameValue.getName().equals("token")) {
                    authStr = nameValue.getValue();
                    break;
                }
            }
        }
        return postRequest(url, HttpUtil.getRequestData(params));
    }

    /**
     * Same token capture as the List overload; a Map holds at most one "token" key, so iteration
     * order does not affect which value is taken.
     */
    public String postString(String url, Map<String, String> params) {
        if (authCheck) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey().equals("token")) {
                    authStr = param.getValue();
                    break;
                }
            }
        }
        return postRequest(url, HttpUtil.getRequestData(params));
    }

    /**
     * The String-body overloads pass params through unchanged, so it must already be a
     * form-encoded string.
     */
    public String putString(String url, String params) {
        return postRequest(url, params, "PUT");
    }

    /**
     * Captures a token like postString, then routes through putString(String, String) to
     * postRequest with method "PUT".
     */
    public String putString(String url, List<NameValue> params) {
        if (authCheck) {
            for (NameValue nameValue : params) {
                if (nameValue.getName().equals("token")) {
                    authStr = nameValue.getValue();
                    break;
                }
            }
        }
        return putString(url, HttpUtil.getRequestData(params));
    }

    public String putString(String url, Map<String, String> params) {
        if (authCheck) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey().equals("token")) {
                    authStr = param.getValue();
                    break;
                }
            }
        }
        return putString(url, HttpUtil.getRequestData(params));
    }

    /**
     * DELETE also carries params in the request body, not the query string, through the same
     * postRequest path.
     */
    public String deleteString(String url, String params) {
        return postRequest(url, params, "DELETE");
    }

    public String deleteString(String url, List<NameValue> params) {
        if (authCheck) {
            for (NameValue nameValue : params) {
                if (nameValue.getName().equals("token")) {
                    authStr = nameValue.getValue();
                    break;
                }
            }
        }
        return deleteString(url, HttpUtil.getRequestData(params));
    }

    public String deleteString(String url, Map<String, String> params) {
        if (authCheck) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey().equals("token")) {
                    authStr = param.getValue();
                    break;
                }
            }
        }
        return deleteString(url, HttpUtil.getRequestData(params));
    }

    /**
     * Defaults the method to POST; every string-returning write call ends in postRequest(String,
     * String, String).
     */
    public String postRequest(String url, String params) {
        return postRequest(url, params, "POST");
    }

    public String postRequest(String url, Map<String, String> params, String method) {
        if (authCheck) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey().equals("token")) {
                    authStr = param.getValue();
                    break;
                }
            }
        }
        return postRequest(url, HttpUtil.getRequestData(params), method);
    }

    public String postRequest(String url, List<NameValue> params, String method) {
        if (authCheck) {
            for (NameValue nameValue : params) {
                if (nameValue.getName().equals("token")) {
                    authStr = nameValue.getValue();
                    break;
                }
            }
        }
        return postRequest(url, HttpUtil.getRequestData(params), method);
    }

    /**
     * Writes a body only when params is non-blank, then reads the reply as UTF-8 with the same
     * sentinel codes as getString; setRequestMethod throws ProtocolException for a method it does
     * not support, which is an IOException and so returns "-404".
     */
    public String postRequest(String url, String params, String method) {
        HttpURLConnection conn = null;
        try {
            URL netUrl = new URL(url);
            conn = (HttpURLConnection) netUrl.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            // Output must be enabled before getOutputStream is called; disabling caches keeps
            // replies to write requests from being served from a cache.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            // This Content-Type matches the key=value&key=value output of getRequestData.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (authCheck && authStr != null && !authStr.trim().equals("")) {
                conn.setRequestProperty(AUTH_NAME, authStr);
            }
            if (params != null && !params.trim().isEmpty()) {
                DataOutputStream dosw = new DataOutputStream(
                        conn.getOutputStream());
                // writeBytes keeps only the low 8 bits of each char, so the body must already be
                // ASCII; URL-encoded output from getRequestData is, with a space written as '+'.
                dosw.writeBytes(params);
                dosw.flush();
                dosw.close();
            }
            // getResponseCode sends the request and reads the status line; its value is ignored,
            // and for an error status the following getInputStream throws, ending in "-404".
            conn.getResponseCode();
            InputStream inputStream = conn.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer bb = new StringBuffer();
            String s = "";
            while ((s = reader.readLine()) != null) {
                bb.append(s);
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
            conn.disconnect();
            return bb.toString();
        } catch (SocketTimeoutException e) {
            Log.e("error: 超时", "" + e.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
            return "-502";
        } catch (MalformedURLException e) {
            Log.e("error: ", "" + e.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
            return "-501";
        } catch (IOException e) {
            Log.e("error: 请求地址错误", "" + e.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
            return "-404";
        } catch (Exception e) {
            Log.e("error: ", "" + e.getMessage());
            if (conn != null) {
                conn.disconnect();
            }
            return "-500";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Opens and connects a GET with keep-alive and returns the live connection; no timeouts or
     * Authorization header are set, the caller must read and disconnect it, and any failure is
     * thrown to the caller.
     */
    public static HttpURLConnection getConnection(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");//设置长连接
        conn.connect();
        return conn;
    }

    /**
     * Saves the body to savePath only when the reported Content-Length exceeds 32 bytes; an
     * unknown length (-1) or a body of 32 bytes or fewer writes nothing. All errors are printed
     * and swallowed, so the caller gets no signal of failure.
     */
    public void downLoad(final String path, final String savePath) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            HttpURLConnection conn = getConnection(path);
            int contentLength = conn.getContentLength();
            System.out.println("文件的大小是:" + contentLength);

            if (contentLength > 32) {
                bis = new BufferedInputStream(getConnection(path).getInputStream());
                bos = new BufferedOutputStream(new FileOutputStream(savePath));
                byte[] by = new byte[4096];
                int len = 0;
                while ((len = bis.read(by)) != -1) {
                    bos.write(by, 0, len);
                }
                System.out.println("下载的文件的大小是----------------------------------------------:" + contentLength);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    // Closing the BufferedOutputStream flushes its last buffered bytes to the
                    // file.
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getRequestData(Map<String, String> params) {
        return getRequestData(params, "utf-8");
    }

    /**
     * Joins key=value pairs with '&', URL-encoding only the values; keys go in raw and order
     * follows the map's iteration order, e.g. {q: "a b", n: null} gives "q=a+b&n=". A null or
     * empty map returns null, which postRequest treats as no body.
     */
    public static String getRequestData(Map<String, String> params, String encode) {
        if (params == null || params.size() == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode))
                        .append("&");
            }
            // Removes the '&' appended after the last pair.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        } catch (Exception e) {
            // An unknown encode name makes URLEncoder.encode throw after the key and '=' were
            // appended, so the string built so far, such as "q=", is printed and returned.
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    public static String getRequestData(List<NameValue> params) {
        return getRequestData(params, "utf-8");
    }

    /**
     * isTokenFormUrl true leaves every entry named "token" out of the output.
     */
    public static String getRequestData(List<NameValue> params, boolean isTokenFormUrl) {
        return getRequestData(params, "utf-8", isTokenFormUrl);
    }

    public static String getRequestData(List<NameValue> params, String encode) {
        return getRequestData(params, encode, false);
    }

    /**
     * List order is kept and repeated names are all emitted: [(a,1),(a,2),(token,t)] with
     * isTokenFormUrl true gives "a=1&a=2". If every entry is skipped, the buffer is empty,
     * deleteCharAt(-1) throws, the exception is caught, and an empty string is returned instead of
     * null.
     */
    public static String getRequestData(List<NameValue> params, String encode, boolean isTokenFormUrl) {
        if (params == null || params.size() == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();

        try {
            for (NameValue param : params) {
                // optionally leave the token out of the encoded parameters
                if (isTokenFormUrl && param.getName().equals("token")) {
                    continue;
                }
                stringBuffer.append(param.getName())
                        .append("=")
                        .append(URLEncoder.encode(param.getValue(), encode))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * Uploads without extra fields or callback; the four-argument overload defines the return
     * codes.
     */
    public String uploadFile(String url, File file) {
        return uploadFile(url, null, file);
    }

    public String uploadFile(String url, Map<String, String> params, File file) {
        return uploadFile(url, params, file, null);
    }

    /**
     * Returns "-2" for a 404 and "-1" on an I/O failure. For any other status the body is
     * returned, but the callback only runs when response.isSuccessful() holds.
     */
    public String uploadFile(String url, Map<String, String> params, File file, ResponseCallback responseCallback) {
        // A new OkHttpClient with default settings is created per call, and execute below blocks
        // the calling thread until the reply arrives.
        OkHttpClient client = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
        // Text fields are added before the file part, in the map's iteration order; the file goes
        // under part name "file" with its own name as filename.
        if (params != null && !params.isEmpty() && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        builder.addFormDataPart("file", file.getName(), fileBody);
        MultipartBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url)
                .post(requestBody);
        // Same header rule as the HttpURLConnection paths.
        if (authCheck && authStr != null && !authStr.trim().equals("")) {
            requestBuilder.addHeader(AUTH_NAME, authStr);
        }
        Request request = requestBuilder.build();
        Response response;
        try {
            response = client.newCall(request).execute();
            // The 404 check comes before reading, so that reply's body is discarded.
            if (response.code() == 404) {
                response.close();
                return "-2";
            }
            // string() buffers the whole body in memory and consumes it, so responseStr is the
            // only copy, handed both to the callback and to the caller.
            String responseStr = response.body().string();
            if (response.isSuccessful()) {
                if (responseCallback != null) {
                    // The callback runs synchronously on this thread before uploadFile returns.
                    responseCallback.onResult(responseStr);
                }
            }
            response.body().close();
            response.close();
            return responseStr;
        } catch (IOException e) {
            // Network failures, timeouts and unreadable bodies all end here as "-1"; exceptions
            // thrown before the try, such as an invalid url rejected by Request.Builder, reach the
            // caller.
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Receives the body of a successful upload reply, on the thread that called uploadFile.
     */
    public interface ResponseCallback {
        void onResult(String ret);
    }

    /**
     * Name/value pair for the List overloads; as a non-static inner class each instance needs an
     * enclosing HttpUtil, created as httpUtil.new NameValue(), and its public fields are set
     * directly since there are no setters or constructor arguments.
     */
    public class NameValue {
        public String name;
        public String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
