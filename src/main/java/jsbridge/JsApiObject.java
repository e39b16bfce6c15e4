package jsbridge;

/**
 * Base of the objects whose public {@link JsApi} methods a page may call through the bridge.
 */
public abstract class JsApiObject {
}
