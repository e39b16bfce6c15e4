package com.fenreria.sdk;

/**
 * The bridge API that ad pages get; public, so the bridge can call the inherited API methods.
 */
public class JsApis extends BaseJsApi {
}
