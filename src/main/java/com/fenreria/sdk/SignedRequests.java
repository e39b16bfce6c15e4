/*
 * Turns the NetworkRequests sources into fire-and-forget calls. Each one runs the request on the
 * network scheduler, switches to the main thread, and hands the result to a ResponseDelegate built
 * from the parser and the listener. Only status 200 counts as success and passes the String body
 * to onBody; other statuses call onError with the response, and thrown errors call onError with
 * the throwable. The signed variant first computes a signature on the computation scheduler, then
 * posts the form with the signature added. Each call returns a handle over the subscription's
 * Disposable.
 */
package com.fenreria.sdk;

import java.security.DigestException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public abstract class SignedRequests {
  public static RequestHandle postRaw(
      String url,
      String content,
      final ResponseParser statsBuilder,
      ResultListener responder) {
    // One delegate per call, shared by the success path and the error path.
    final ResponseDelegate delegate = new ResponseDelegate(statsBuilder, responder);
    Disposable disposable = Single.create(NetworkRequests.postRaw(url, content))
        .subscribeOn(SchedulerProvider.networkScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer() {
              // Any status other than 200, e.g. 201 or 304, is reported as an error with the
              // response and no throwable. A 200 body must be a String, or the cast throws.
              public void onResponse(HttpUtil.HttpResponse response) {
                if (response.code == 200) {
                  String body = (String) response.body;
                  delegate.onBody(body);
                } else {
                  delegate.onError(response, null);
                }
              }

              @Override
              public void accept(Object value) {
                onResponse((HttpUtil.HttpResponse) value);
              }
            },
            error -> failRawPost(delegate, (Throwable) error)
        );
    // Disposing the wrapped Disposable reaches the Cancellable set in NetworkRequests, which
    // cancels the HTTP client.
    return new DisposableRequestHandle(disposable);
  }

  public static RequestHandle postForm(
      String url,
      Map formData,
      final ResponseParser statsBuilder,
      ResultListener responder) {
    final ResponseDelegate delegate = new ResponseDelegate(statsBuilder, responder);
    Disposable disposable = Single.create(NetworkRequests.postForm(url, formData))
        .subscribeOn(SchedulerProvider.networkScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer() {
              public void onResponse(HttpUtil.HttpResponse response) {
                if (response.code == 200) {
                  String body = (String) response.body;
                  delegate.onBody(body);
                } else {
                  delegate.onError(response, null);
                }
              }

              @Override
              public void accept(Object value) {
                onResponse((HttpUtil.HttpResponse) value);
              }
            },
            error -> failFormPost(delegate, (Throwable) error)
        );
    return new DisposableRequestHandle(disposable);
  }

  public static RequestHandle postSignedForm(
      String url,
      Map formData,
      String appSecret,
      final ResponseParser statsBuilder,
      ResultListener responder) {
    final ResponseDelegate delegate = new ResponseDelegate(statsBuilder, responder);
    // Placing observeOn(network) before flatMap makes the inner post Single subscribe, and
    // therefore block, on the network scheduler rather than the computation one.
    Disposable disposable = signParams(formData, appSecret)
        .subscribeOn(Schedulers.computation())
        .observeOn(SchedulerProvider.networkScheduler())
        .flatMap(signature -> buildSignedRequest(formData, url, (String) signature))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer() {
              public void onResponse(HttpUtil.HttpResponse response) {
                if (response.code == 200) {
                  String body = (String) response.body;
                  delegate.onBody(body);
                } else {
                  delegate.onError(response, null);
                }
              }

              @Override
              public void accept(Object value) {
                onResponse((HttpUtil.HttpResponse) value);
              }
            },
            error -> failSignedPost(delegate, (Throwable) error)
        );
    return new DisposableRequestHandle(disposable);
  }

  private static Single signParams(Map params, String appSecret) {
    return Single.create(emitter -> signParamsSync(params, appSecret, emitter));
  }

  private static SingleSource buildSignedRequest(Map formData, String url, String signature) {
    // Writes into the caller's own map, so the map keeps the signature entry after the call.
    // appSecret never enters this map, because signing used a copy.
    formData.put("signature", signature);
    return Single.create(NetworkRequests.postForm(url, formData));
  }

  // Signs a copy of the params that also carries the app secret
  private static void signParamsSync(Map params, String appSecret, SingleEmitter emitter) throws Exception {
    try {
      Map copy = new HashMap();
      for (String key : (Set<String>) params.keySet()) {
        copy.put(key, params.get(key));
      }
      copy.put("appSecret", appSecret);
      emitter.onSuccess(SignatureHelper.sign(copy));
    } catch (DigestException ex) {
      // The DigestException is replaced by a plain Exception without its cause; Single.create
      // passes it to onError, which ends in failSignedPost.
      throw new Exception("signature error");
    }
  }

  /**
   * Transport and signing failures pass a null response, which sets them apart from HTTP status
   * errors; those pass the response and a null throwable.
   */
  private static void failRawPost(ResponseDelegate delegate, Throwable throwable) {
    delegate.onError(null, throwable);
  }

  private static void failFormPost(ResponseDelegate delegate, Throwable throwable) {
    delegate.onError(null, throwable);
  }

  private static void failSignedPost(ResponseDelegate delegate, Throwable throwable) {
    delegate.onError(null, throwable);
  }
}
