/*
 * Result sent back to the page through a JsCallback: a numeric code, a message and optional JSON
 * data.
 */
package jsbridge;

import com.google.gson.JsonObject;

/**
 * @description Js调用回调
 */
public class JsResponse {
    /**
     * 结果码，0 为成功
     */
    private int code;
    /**
     * 错误信息
     */
    private String message;
    /**
     * 返回的数据
     */
    private JsonObject params;

    public JsResponse(int code, String message, JsonObject params) {
        this.code = code;
        this.message = message;
        this.params = params;
    }

    /**
     * 创建失败信息
     */
    public static JsResponse create(int code, String message) {
        // Failure responses carry no data; the invoker uses codes 10, 11 and 20.
        return new JsResponse(code, message, null);
    }

    /**
     * 创建成功信息
     */
    public static JsResponse success(JsonObject result) {
        // Success always uses code 0 with an empty message.
        return new JsResponse(0, "", result);
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getParams() {
        return params;
    }

    public int getCode() {
        return code;
    }
}
