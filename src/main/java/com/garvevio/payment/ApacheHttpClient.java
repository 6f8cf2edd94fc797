/*
 * Sends an HttpRequest through one shared Apache DefaultHttpClient and turns the Apache reply back
 * into an HttpResponse. The constructor sets timeouts, pool limits and an optional proxy from its
 * argument and Java system properties. execute converts the request with toApacheRequest,
 * registers a cancel listener, runs it on the shared client and converts the reply with
 * toApiResponse. prepareRequest and parseResponse expose those two conversions on their own. Every
 * request asks for gzip, and POST and PUT bodies go out as UTF-8 form entities.
 */
package com.garvevio.payment;

import android.net.http.AndroidHttpClient;
import android.util.Log;


import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class ApacheHttpClient extends HttpClient {
  private static final String TAG = "b";
  /**
   * Built once in the constructor and reused by every call; the ThreadSafeClientConnManager lets
   * several background threads execute at once.
   */
  private DefaultHttpClient httpClient;

  /**
   * defaultTimeout applies both to connecting and to each socket read; 0 means no limit under
   * Apache's parameter rules.
   */
  public ApacheHttpClient(int defaultTimeout) {
    BasicHttpParams connectionParams = new BasicHttpParams();
    HttpConnectionParams.setStaleCheckingEnabled(connectionParams, false);
    HttpConnectionParams.setConnectionTimeout(connectionParams, defaultTimeout);
    HttpConnectionParams.setSoTimeout(connectionParams, defaultTimeout);
    HttpConnectionParams.setSocketBufferSize(connectionParams, 8192);
    //禁止重定向
    HttpClientParams.setRedirecting(connectionParams, false);

    // Register standard protocols.
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http",
        PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https",
        SSLSocketFactory.getSocketFactory(), 443));

    // Set the per-route and total maximum connections from the Java
    // System property "http.maxConnections".
    final String maxConnections = System.getProperty("http.maxConnections");
    // One number caps both per-route and total pool size, e.g. "10" allows 10 connections overall
    // and 10 to one host; a non-numeric value makes parseInt throw out of the constructor, and
    // unset leaves Apache's defaults.
    if (maxConnections != null) {
      final int allowedConnections = Integer.parseInt(maxConnections);
      ConnManagerParams.setMaxConnectionsPerRoute(connectionParams, new ConnPerRouteBean(allowedConnections));
      ConnManagerParams.setMaxTotalConnections(connectionParams, allowedConnections);
    }

    // Use the proxy given by these system properties, if any.
    final String hostName = System.getProperty("http.proxyHost");
    final String portString = System.getProperty("http.proxyPort");
    // A proxy is used only when host and port are both non-empty; the port must parse as an int,
    // and the proxy is always reached over plain http.
    if (hostName != null && hostName.length() != 0 && portString != null && portString.length() != 0) {
      final int port = Integer.parseInt(portString);
      HttpHost proxy = new HttpHost(hostName, port, "http");
      // This key is Apache's default-proxy route parameter, so every route goes through the proxy.
      connectionParams.setParameter("http.route.default-proxy", proxy);
    }
    ThreadSafeClientConnManager clientConnectionManager =
        new ThreadSafeClientConnManager(connectionParams, schemeRegistry);
    this.httpClient = new DefaultHttpClient(clientConnectionManager, connectionParams);
  }

  /**
   * Creates a response from the Apache HttpResponse.
   */
  private static HttpResponse toApiResponse(org.apache.http.HttpResponse httpResponse) {
    if (httpResponse == null) {
      throw new IllegalArgumentException("HttpResponse passed to getResponse should not be null.");
    }

    int responseCode = httpResponse.getStatusLine().getStatusCode();
    // The whole entity is read into a string, gunzipped when the server sent gzip, before the
    // headers are looked at. A response without an entity has an empty body.
    String responseBody = httpResponse.getEntity() == null ? "" : StreamUtils.readToString(AndroidHttpClient.getUngzippedContent(httpResponse.getEntity()));

    if (GarveVioSDK.isDebug()) Log.d(TAG, "result:" + responseBody);

    // -1 stays when no Content-Length header arrives, e.g. a chunked reply; only the first such
    // header is read. For a gzip reply it is the compressed size, not the length of responseBody.
    int contentLength = -1; // default to unknown length
    Header[] headers = httpResponse.getHeaders("Content-Length");
    if (headers.length > 0) {
      contentLength = Integer.parseInt(headers[0].getValue());
    }
    String statusMessage = httpResponse.getStatusLine().getReasonPhrase();

    // A HashMap keeps one value per name, so a repeated header such as Set-Cookie keeps only its
    // last value and header order is lost.
    Map<String, Object> responseHeaders = new HashMap<String, Object>();
    Header[] allHeaders = httpResponse.getAllHeaders();
    for (Header header : allHeaders) {
      responseHeaders.put(header.getName(), header.getValue());
    }
    HttpEntity entity = httpResponse.getEntity();
    // Content type comes from the entity rather than the header map, and is null without an entity
    // or Content-Type.
    String contentType = (entity != null && entity.getContentType() != null)
        ? entity.getContentType().getValue() : null;
    return new ResponseBuilder()
        .code(responseCode)
        .body(responseBody)
        .length(contentLength)
        .message(statusMessage)
        .headers(responseHeaders)
        .contentType(contentType)
        .build();
  }

  /**
   * Null values are dropped and others go through String.valueOf, e.g. {amount=5, note=null}
   * yields amount=5; a null map gives an empty form body.
   */
  private static UrlEncodedFormEntity toFormEntity(Map<String, Object> parms) {

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    if (parms != null) {

      for (Map.Entry<String, Object> entry : parms.entrySet()) {
        if (entry.getValue() != null) {
          params.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
          if (GarveVioSDK.isDebug()) Log.i(TAG, entry.getKey()
              + "=" + entry.getValue());
        }
      }
    }
    try {
      return new UrlEncodedFormEntity(params, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      //ignore
    }
    return null;
  }

  /**
   * The listener must exist before the blocking send, so execute calls this between conversion and
   * execution.
   */
  private static void attachRequest(HttpRequest httpRequest, HttpUriRequest httpUriRequest) {
    httpRequest.setCancelListener(new RequestAbortTask(httpUriRequest));
  }

  /**
   * A null request throws IllegalArgumentException, and any method other than GET, DELETE, POST or
   * PUT throws IllegalStateException.
   */
  private static HttpUriRequest toApacheRequest(HttpRequest httpRequest) {
    if (httpRequest == null) {
      throw new IllegalArgumentException("BossGaHttpRequest passed to getApacheRequest should not be null.");
    }

    HttpMethod httpMethod = httpRequest.getMethod();
    String url = httpRequest.getUrl();

    HttpUriRequest result;
    switch (httpMethod) {
      case GET:
        result = new HttpGet(url);
        break;
      case DELETE:
        result = new HttpDelete(url);
        break;
      case POST:
        result = new HttpPost(url);
        break;
      case PUT:
        result = new HttpPut(url);
        break;
      default:
        throw new IllegalStateException("Unsupported http method " + httpMethod.toString());
    }
    // Add the headers into the request
    for (Map.Entry<String, String> header : httpRequest.getHeaders().entrySet()) {
      // setHeader replaces an earlier header of the same name, so each map key becomes exactly one
      // header.
      result.setHeader(header.getKey(), String.valueOf(header.getValue()));

      if (GarveVioSDK.isDebug()) Log.i(TAG, header.getKey()
          + "=" + header.getValue());
    }

    // Adds Accept-Encoding: gzip, which is why toApiResponse passes the entity through
    // getUngzippedContent.
    AndroidHttpClient.modifyRequestToAcceptGzipResponse(result);

    // Add in the parameters
    Map<String, Object> params = httpRequest.getBody();

    // Only POST and PUT carry the body map; for GET and DELETE it is ignored, so their parameters
    // must already be in the URL.
    switch (httpMethod) {
      case POST:
        ((HttpPost) result).setEntity(toFormEntity(params));
        break;
      case PUT:
        ((HttpPut) result).setEntity(toFormEntity(params));
        break;
      default:
        break;
    }
    return result;
  }

  @Override
  final HttpResponse execute(HttpRequest request) throws IOException {
    // An IOException from the network call propagates to the caller after the cancel listener is
    // already set.
    HttpUriRequest apacheRequest = toApacheRequest(request);
    attachRequest(request, apacheRequest);
    HttpResponse httpResponse = toApiResponse(this.httpClient.execute(apacheRequest));
    if (httpResponse == null) httpResponse = new ResponseBuilder().build();
    return httpResponse;
  }

  @Override
  final HttpResponse parseResponse(Object o) {
    // o must be an org.apache.http.HttpResponse or the cast throws ClassCastException.
    return toApiResponse((org.apache.http.HttpResponse) o);
  }

  @Override
  final Object prepareRequest(HttpRequest request) {
    return toApacheRequest(request);
  }
}
