/*
 * Fetches the product list with a GET to server-api/products and adds a token only when the SDK
 * holds valid auth. The request runs through ProductsRunnable on the background executor, and the
 * reply is delivered by ProductsResponseTask on the UI executor.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.AuthInfo;

import java.util.HashMap;
import java.util.Map;

/*
 * 请求商品的请求对象
 */
public final class ProductsRequest extends BaseRequest {

  //处理返回结果
  @Override
  protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
    PaymentExecutors.getUiExecutor().execute(new ProductsResponseTask(this, response, callback));
    return response;
  }

  //返回请求商品列表的Action名称
  @Override
  protected final String getActionName() {
    return "get_products";
  }

  @Override
  public final void execute(PaymentCallback callback) {
    AuthInfo authInfo = GarveVioSDK.get().authInfo();
    Map params = null;
    String path = "server-api/products";//默认不带token
    // Without valid auth, params stays null, so sign gets null and the URL has no token; a
    // signed-out user still gets the list.
    if (authInfo != null && authInfo.isValid()) {
      params = new HashMap<>();
      params.put("token", authInfo.getToken());
      path = AuthManager.buildUrl(PaymentUtils.buildApiUrl(path), params);
    } else {
      path = PaymentUtils.buildApiUrl(path);
    }
    //创建Request
    HttpRequest httpRequest = new RequestBuilder()
        .url(path)
        .method(HttpMethod.GET)
        .sign(params)
        .build();
    //向后台发送请求
    PaymentExecutors.getBackgroundExecutor().execute(new ProductsRunnable(this, httpRequest, callback));
  }
}
