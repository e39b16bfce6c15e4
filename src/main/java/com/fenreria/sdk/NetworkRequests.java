/*
 * Builds cold RxJava Single sources that run one blocking HTTP request with HttpUtil each time
 * they are subscribed: a raw POST body, a form POST, or a GET. Each adds an ASCII-only User-Agent
 * header when the SDK has an app context, and registers cancellation of the HTTP client on the
 * emitter. It then emits the HttpResponse, or the exception, unless the subscriber has already
 * disposed. The caller chooses the scheduler, so the caller's thread is the one that blocks.
 */
package com.fenreria.sdk;

import fenreria.FenreriaSdk;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.Cancellable;

public abstract class NetworkRequests {
  public static SingleOnSubscribe postRaw(final String url, final String content) {
    return new SingleOnSubscribe() {
      @Override
      public void subscribe(final SingleEmitter emitter) {
        // content.getBytes() uses the platform default charset; a null content throws here, and
        // Single.create routes that exception to the subscriber's onError.
        HttpUtil.HttpRequestBuilder requestBuilder = new HttpUtil.HttpRequestBuilder(url).body(content.getBytes());
        Context context = FenreriaSdk.getInstance().getAppContext();
        // The header is added only when both an app context and a user agent are available;
        // otherwise the request goes out without it.
        if (context != null) {
          String userAgent = UserAgentProvider.getUserAgent(context);
          if (userAgent != null) {
            requestBuilder.header("User-Agent", toAsciiHeader(userAgent));
          }
        }
        final HttpUtil client = requestBuilder.build();
        // Registered before the blocking call, so disposing the subscription while the request is
        // in flight calls client.cancel().
        emitter.setCancellable(new Cancellable() {
          @Override
          public void cancel() {
            client.cancel();
          }
        });
        try {
          HttpUtil.HttpResponse response = client.postBody();
          if (!emitter.isDisposed()) {
            emitter.onSuccess(response);
          }
        } catch (Exception e) {
          // After disposal nobody is listening, and onError would hand the exception to
          // RxJavaPlugins as undeliverable, so it is only printed.
          if (!emitter.isDisposed()) {
            emitter.onError(e);
          } else {
            e.printStackTrace();
          }
        }
      }
    };
  }

  public static SingleOnSubscribe postForm(final String url, final Map params) {
    return new SingleOnSubscribe() {
      @Override
      public void subscribe(final SingleEmitter emitter) throws UnsupportedEncodingException {
        HttpUtil.HttpRequestBuilder requestBuilder = new HttpUtil.HttpRequestBuilder(url);
        // A null map skips formParams entirely instead of failing.
        if (params != null) {
          int index = 0;
          // The map is flattened into alternating key, value slots in iteration order, e.g. {a=1,
          // b=2} becomes [a, 1, b, 2]. Keys and values must be Strings, or the casts throw
          // ClassCastException, which Single.create delivers to onError.
          String[] formParams = new String[(params.size() * 2)];
          for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            formParams[index] = (String) entry.getKey();
            formParams[index + 1] = (String) entry.getValue();
            index += 2;
          }
          requestBuilder.formParams(formParams);
        }
        Context context = FenreriaSdk.getInstance().getAppContext();
        if (context != null) {
          String userAgent = UserAgentProvider.getUserAgent(context);
          if (userAgent != null) {
            requestBuilder.header("User-Agent", toAsciiHeader(userAgent));
          }
        }
        final HttpUtil client = requestBuilder.build();
        emitter.setCancellable(new Cancellable() {
          @Override
          public void cancel() {
            client.cancel();
          }
        });
        try {
          HttpUtil.HttpResponse response = client.postForm();
          if (!emitter.isDisposed()) {
            emitter.onSuccess(response);
          }
        } catch (Exception e) {
          if (!emitter.isDisposed()) {
            emitter.onError(e);
          } else {
            e.printStackTrace();
          }
        }
      }
    };
  }

  public static SingleOnSubscribe get(final String url) {
    return new SingleOnSubscribe() {
      @Override
      public void subscribe(final SingleEmitter emitter) {
        // Unlike the two POST sources, the GET sets an explicit timeout on the builder.
        HttpUtil.HttpRequestBuilder requestBuilder = new HttpUtil.HttpRequestBuilder(url).timeout(601000);
        Context context = FenreriaSdk.getInstance().getAppContext();
        if (context != null) {
          String userAgent = UserAgentProvider.getUserAgent(context);
          if (userAgent != null) {
            requestBuilder.header("User-Agent", toAsciiHeader(userAgent));
          }
        }
        final HttpUtil client = requestBuilder.build();
        emitter.setCancellable(new Cancellable() {
          @Override
          public void cancel() {
            client.cancel();
          }
        });
        try {
          HttpUtil.HttpResponse response = client.get();
          if (!emitter.isDisposed()) {
            emitter.onSuccess(response);
          }
        } catch (Exception e) {
          if (!emitter.isDisposed()) {
            emitter.onError(e);
          } else {
            e.printStackTrace();
          }
        }
      }
    };
  }

  /**
   * 将非 ASCII 字符替换为 ?，使其可用作 HTTP Header 值
   */
  private static String toAsciiHeader(String userAgent) {
    // Null passes through as null, although every caller here already filters out null.
    if (userAgent == null) {
      return null;
    }
    // For example "Linux; café" yields "Linux; caf?".
    return userAgent.replaceAll("[^\\x00-\\x7F]", "?");
  }
}
