/*
 * Sends user feedback to a remote endpoint. submit first calls createData, which joins device and
 * user fields in buildRawData, URL-encodes them, encrypts them with rsaEncrypt under an embedded
 * public key and base64-encodes the result. A null result goes straight to the callback's
 * onFailure. Otherwise the string is appended to the query, the description and contact go into a
 * JSON body from buildPayload, and post sends it as an IO task from ThreadManager. Success needs
 * HTTP 200 and a JSON reply whose "code" is 0, and either outcome reaches the callback through
 * MokaApplication.post.
 */
package com.tencent.moka.action;

import android.net.Uri;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.Base64;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.GuidManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.DeviceInfo;
import com.tencent.moka.utils.MapUtil;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.network.HttpRequestManager;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackManager {
    /**
     * Content type for the request body, so the serialized JSON payload is sent as UTF-8 text.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public void submit(final String desc, final String contact, final FeedbackCallback callback){
        // The data value is the URL-encoded key=value string, RSA-encrypted and then
        // base64-encoded on a single line.
        // The system property "moka.feedback.url" points the endpoint elsewhere, e.g. at a server on
        // this machine.
        String data = createData();
        // createData returns null when encryption fails. The request is then skipped and failure
        // is reported through MokaApplication.post, the same route post uses for network results,
        // so callers see one delivery path.
        if (data == null) {
            MokaApplication.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
            return;
        }
        // Uri.encode escapes the base64 characters '+', '/' and '=' so they stay literal in the
        // query; an unescaped '+' would be read back as a space by a form decoder.
        String requestUrl = System.getProperty("moka.feedback.url", "https://api.aisee.qq.com/feedbacks")
                + "?appId=YOUR_APP_ID&pid=1&data=" + Uri.encode(data);
        JSONObject payload = buildPayload(desc, contact);
        post(requestUrl, payload, callback);
    }
    
    /**
     * Runs the request as an IO task so the blocking execute call stays off the calling thread.
     * The client comes from HttpRequestManager, and the body is the payload serialized with
     * toString.
     */
    private void post(final String url, final JSONObject payload, final FeedbackCallback callback) {
        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = HttpRequestManager.getInstance().getClient();
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(JSON_TYPE, payload.toString())).build();
                Response response = null;
                // An IOException leaves response null, which isSuccessful maps to failure, so the
                // callback is still called once.
                try {
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                notifyCallback(isSuccessful(response));
            }
            
            private void notifyCallback(final boolean success) {
                MokaApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success)
                            callback.onSuccess();
                        else
                            callback.onFailure();
                    }
                });
            }
            
            // Every step must pass: a non-null response, HTTP 200, a body, JSON text with an int
            // "code" and a string "msg", and code 0. A reply like {"code":0,"msg":"ok"} returns
            // true. A reply with code 1, or one missing "msg" (getString throws, and the exception
            // is caught below), returns false.
            private boolean isSuccessful(Response response) {
                if (response != null) {
                    try {
                        if (response.code() == 200) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                byte[] bytes = body.bytes();
                                JSONObject json = new JSONObject(new String(bytes));
                                int code = json.getInt("code");
                                String msg = json.getString("msg");
                                MokaLog.logFormat("FeedbackManager", "checkSuccess: code = %d, msg = %s", code, msg);
                                return code == 0;
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // The body is closed in every case, including after bytes() has read it,
                        // so the connection is released whether parsing succeeded or threw.
                        ResponseBody body = response.body();
                        if (body != null) {
                            body.close();
                        }
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Builds the JSON body from a fixed "levelId", the description as "message", and a "custom"
     * field only when contact is not blank. The contact sits in a one-field object that is
     * serialized with toString before being stored, so "custom" holds a JSON string, not a nested
     * object. A JSONException is printed and the partly filled root is still returned.
     */
    private JSONObject buildPayload(final String desc, String contact) {
        JSONObject root = new JSONObject();
        try {
            root.put("levelId", "7fa6602c-4901-490d-bb0b-6a7979863f2f");
            root.put("message", desc);
            if (!AppUtils.isBlank((CharSequence) contact)) {
                JSONObject custom = new JSONObject();
                custom.put("联系方式", contact);
                root.put("custom", custom.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }
    
    public interface FeedbackCallback {
        void onSuccess();
        void onFailure();
    }
    
    
    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final FeedbackManager instance = new FeedbackManager();
    }
    
    public static FeedbackManager getInstance(){
        return InstanceHolder.instance;
    }
    
    public String createData() {
        String rawData = buildRawData();
        MokaLog.logFormat("FeedbackManager", "createData: rawData = %s", rawData);
        try {
            // Encoding the whole string escapes the separators too, so "os=android 28&root=0"
            // becomes "os%3Dandroid+28%26root%3D0" and the encrypted bytes carry one token rather
            // than query pairs.
            rawData = URLEncoder.encode(rawData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bytes = rsaEncrypt(rawData, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgJUtbkd+AD60e" +
                "MQjvREJ7VIkaaRiIzRPoII20p/9X3hTzvkWVjzFTUTqPd40CbJGOHJLd" +
                "Puf0+U8Qw+8o8i8NR8KzkF6YBSYIs7E8HqkMBXgaOjKr04hwqmdBeV+J" +
                "80MQVmRZ4Qkc/7ojTceQcc/FGWofcr5h+xETfSzSJZu2018egyD/htuSA" +
                "CeC9lgUfpMIa58/oYmbdQBRuU16QiCRN1sA9Y1lZi99se29MIRpsFNl8H" +
                "OUl+L9rEnru5xhq2cj4T5x1WvAZQDeF/Un5aZr3uc6CzyX1VPFPvusJs6" +
                "wdQXTMS2qd7Cji9JXwPHdi6TNbMWch7TlZnMJMz/f5tWgQIDAQAB");
        // A null from rsaEncrypt is passed up as null, so submit reports failure instead of
        // sending an empty data value.
        return bytes == null ? null : base64Encode(bytes);
    }
    
    /**
     * Joins the fields as key=value pairs separated by '&'. The pair order is whatever
     * MapUtil.forEach yields for the ArrayMap, which orders keys by hash code, not by insertion. A
     * null value, such as a null login uin, is appended as the text "null" by StringBuilder.
     */
    private String buildRawData() {
        StringBuilder builder = new StringBuilder();
        Map<String,String> map = new ArrayMap<>();
        map.put("t", String.valueOf(System.currentTimeMillis()));
        map.put("userid", LoginManager.getInstance().getMajorLoginUin());
        map.put("os", "android " + Build.VERSION.SDK_INT);
        map.put("version", "1.2.0.180");
        map.put("imei", DeviceInfo.getImei());
        map.put("deviceId", GuidManager.getInstance().getGuid());
        map.put("brand", Build.BRAND);
        map.put("hardware", Build.MODEL);
        map.put("root", String.valueOf(0));
        // Both "t" and "timestamp" carry the same millisecond value, for example
        // t=1700000000000&timestamp=1700000000000.
        map.put("timestamp", map.get("t"));
        MapUtil.forEach(map, new MapUtil.MapEntryCallback<String, String>() {
            @Override
            public void onEntry(String key, String value) {
                // No '&' goes before the first pair, so the result reads a=1&b=2 with no leading
                // separator.
                if (builder.length() != 0){
                    builder.append("&");
                }
                builder.append(key)
                        .append("=")
                        .append(value);
            }
        });
        return builder.toString();
    }
    
    /**
     * Decodes the base64 X.509 key, builds an RSA public key and encrypts the UTF-8 bytes in one
     * doFinal call with PKCS#1 padding. Any failure, including input longer than one RSA block
     * allows for this key and padding, is logged and returns null.
     */
    private byte[] rsaEncrypt(String rawData, String publicKeyBase64) {
        byte[] keyBytes = base64Decode(publicKeyBase64);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        byte[] result = null;
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = cipher.doFinal(rawData.getBytes("UTF-8"));
        } catch (Exception e) {
            MokaLog.logException("FeedbackManager", e);
        }
        return result;
    }
    
    /**
     * Base64.DEFAULT inserts line breaks into long output. The pattern strips all whitespace and
     * any '*', leaving one line.
     */
    private static String base64Encode(byte[] bytes) {
        String string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string.replaceAll("[\\s*\t\n\r]", "");
    }
    
    private static byte[] base64Decode(String string) {
        return Base64.decode(string, Base64.DEFAULT);
    }
    
}
