/*
 * Base for payment API requests: a subclass supplies execute, getActionName and handleResponse,
 * and send runs a request through a shared static HttpClient, then hands the reply to
 * handleResponse. sendWithRetry makes the call and, for failures with no body, schedules a
 * RetryRunnable after a delay. At the last allowed attempt it registers a 5xx failure with
 * GarveVioSDK under the action name, and otherwise removes that entry. setHttpClient must be
 * called before send or the stored-request helpers, because getHttpClient throws while the client
 * is null. The client and the retry delay are shared by all instances, while maxRetries and
 * callback belong to each instance.
 */
package com.garvevio.payment;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseRequest {
  private static final String TAG = "bn";
  private static final long KEEP_ALIVE_TIME = 1L;//1sec
  private static final int QUEUE_CAPACITY = 128;
  /**
   * Built once in the static initializer below. From API 9 on, core threads may also time out, so
   * an idle pool can shrink to no threads.
   */
  private static ExecutorService executor;
  private static int DEFAULT_RETRIES = 4;
  private static long DEFAULT_DELAY_MS = 1000L;//1sec

  private static final ThreadFactory threadFactory = new RequestThreadFactory();

  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  /**
   * With 4 processors the pool has 9 core threads and at most 17 threads. A ThreadPoolExecutor
   * starts threads beyond the core count only when the 128-slot queue is full.
   */
  private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;
  private static final int MAX_POOL_SIZE = CPU_COUNT * 2 * 2 + 1;

  static {
    executor = newExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY), threadFactory);
  }

  private static ThreadPoolExecutor newExecutor(int corePoolSize, int maxPoolSize,
      long keepAliveTime, TimeUnit unit,
      BlockingQueue<Runnable> workQueue,
      ThreadFactory threadFactory) {
    ThreadPoolExecutor threadPool =
        new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE_TIME, unit, workQueue,
            threadFactory);
    // allowCoreThreadTimeOut exists only from API 9, hence the version guard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      threadPool.allowCoreThreadTimeOut(true);
    }
    return threadPool;
  }

  /**
   * Base delay shared by every request; sendWithBackoff adds a random extra of up to the same
   * amount.
   */
  private static long retryDelayMs = DEFAULT_DELAY_MS;

  private static HttpClient httpClient = null;

  /**
   * Highest attempt index sendWithRetry will handle: a retry is scheduled only while the index is
   * below it, and an index equal to it triggers the task-registry step.
   */
  private int maxRetries = DEFAULT_RETRIES;
  PaymentCallback callback;
  private HttpRequest request;
  private HttpMethod method;

  private String path;
  private String reservedD, reservedE, reservedF, reservedG, reservedH, reservedI, reservedJ, reservedK,
      reservedL;

  public BaseRequest() {

  }

  private BaseRequest(HttpMethod method, String path) {
    this.maxRetries = 4;
    this.method = method;
    this.path = path;
  }

  private BaseRequest(String url) {
    this(HttpMethod.GET, url);
  }

  protected abstract Object handleResponse(HttpResponse response, PaymentCallback callback);

  public abstract void execute(PaymentCallback callback);

  protected abstract String getActionName();

  /**
   * PUT and POST are signed with a null map, which leaves the body null and adds the x-time and
   * x-sign headers (plus x-token when valid auth info exists). GET and DELETE carry only the URL,
   * and any other method throws.
   */
  private HttpRequest buildRequest(HttpMethod method, String params, PaymentCallback callback) {
    RequestBuilder builder = new RequestBuilder().method(method).url(params);
    switch (method) {
      case PUT:
      case POST:
        builder.sign(null);
        break;
      case GET:
      case DELETE:
        break;
      default:
        throw new IllegalStateException("Invalid method " + method);
    }
    return builder.build();
  }

  /**
   * Synchronized on the instance, so attempts of one request never overlap. Each call starts from
   * an empty response; if the index is above maxRetries, no request is made and that empty
   * response still goes to handleResponse. handleResponse runs for every attempt, including a
   * failed one that is being retried.
   */
  final synchronized Object sendWithRetry(HttpClient client, HttpRequest request, int varDelayIndex, long varDelay,
      PaymentCallback callback) {
    HttpResponse response = new ResponseBuilder().build();
    if (varDelayIndex <= maxRetries) {
      try {
        response = client.performRequest(request);
      } catch (IOException e) {
        e.printStackTrace();
        // An IOException is turned into a 504 reply with a null body rather than thrown, so the
        // retry test below treats it as a retryable failure.
        response.code = 504;
        response.errorMsg = "Can not connect to the server";
      }
      // Only failures with no body are retried, and none after the last allowed attempt; an
      // error reply with a body, or a cancelled request, ends the chain here.
      boolean retry = !request.isCanceled() && !response.isSuccess() && response.responseBody == null
          && varDelayIndex < maxRetries;
      if (retry) {
        Log.d(TAG, "Retries count: " + varDelayIndex);
        // The runnable is given this attempt's index and delay and runs after varDelay
        // milliseconds on the scheduled executor. This call does not wait for it and still returns
        // the current response below.
        PaymentExecutors.getScheduledExecutor().schedule(
            new RetryRunnable(this, client, request, varDelayIndex, varDelay, callback),
            varDelay,
            TimeUnit.MILLISECONDS);
      } else {
        GarveVioSDK.removeGarveVioTask(getActionName());
      }
    }

    // Runs after the removal in the else branch above at the same index, so a 5xx failure ends up
    // registered. With maxRetries 4, a 503 at index 4 registers the task, while a 200 or 404
    // removes it.
    if (varDelayIndex == maxRetries) {
      boolean shouldRetry = !response.isSuccess() && response.code >= 500 && response.code <= 600;

      if (shouldRetry) {
        GarveVioSDK.addGarveVioTask(getActionName(), this);
      } else {
        GarveVioSDK.removeGarveVioTask(getActionName());
      }
    }

    return handleResponse(response, callback);
  }

  private Object sendWithBackoff(HttpClient httpClient, HttpRequest request, PaymentCallback callback) {
    // The delay lies between one and two times retryDelayMs: with 1000 ms, from 1000 up to just
    // under 2000 ms.
    return sendWithRetry(httpClient, request, 0, retryDelayMs + (long) (retryDelayMs * Math.random()), callback);
  }

  /**
   * Rebuilds the request from the method and path stored by the private constructor, signing PUT
   * and POST as buildRequest does. callback2 is the callback passed on to the send.
   */
  private Object sendStoredRequest(HttpClient client, PaymentCallback callback1, PaymentCallback callback2) {
    HttpMethod method = this.method;
    String params = this.path;
    RequestBuilder builder = new RequestBuilder().method(method).url(params);
    switch (method) {
      case PUT:
      case POST:
        builder.sign(null);
        break;
      case GET:
      case DELETE:
        break;
      default:
        throw new IllegalStateException("Invalid method " + method);
    }
    return sendWithBackoff(client, builder.build(), callback2);
  }

  private Object sendStoredWithCallbacks(PaymentCallback callback1, PaymentCallback callback2) {
    return sendStoredRequest(getHttpClient(), callback1, callback2);
  }

  private Object sendStoredWithClient(HttpClient client) {
    return sendStoredRequest(client, null, null);
  }

  private Object sendAfterDelay(HttpClient client, HttpRequest request, int varDelayIndex, long varDelay,
      PaymentCallback callback) {
    return sendWithRetry(client, request, 0, varDelay, callback);
  }

  /**
   * Keeps the callback for getCallback, then starts at index 0 with a randomized delay. Throws
   * IllegalStateException if setHttpClient has not been called.
   */
  public final Object send(HttpRequest request, PaymentCallback callback) {
    this.callback = callback;
    return this.sendWithBackoff(getHttpClient(), request, callback);
  }

  private static HttpClient getHttpClient() {
    if (httpClient == null) {
      throw new IllegalStateException("Can't send BossGa HTTPS request before BossGa.createGarveVio()");
    } else {
      return httpClient;
    }
  }

  private static long getRetryDelay() {
    return retryDelayMs;
  }

  private static void setRetryDelay(long delayMs) {
    retryDelayMs = delayMs;
  }

  public static void setHttpClient(HttpClient client) {
    httpClient = client;
  }

  /**
   * The same 500 to 600 test that sendWithRetry applies inline at the final attempt.
   */
  private static boolean isRetryable(HttpResponse response) {
    return !response.isSuccess() && response.code >= 500 && response.code <= 600;
  }

  public final PaymentCallback getCallback() {
    return callback;
  }

  private void setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  private Object sendStored() {
    return sendStoredRequest(getHttpClient(), null, null);
  }

  private static Map emptyParams() {
    return null;
  }
}
