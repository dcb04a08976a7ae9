/*
 * Receives the outcome of one HTTP request for an a instance. A network failure becomes error -3
 * and any other failure becomes 1. A successful body is stored in h and then handled on the main
 * thread.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b
  extends HttpClient.ProtoResultCallback
{
  final a a;

  b(a center)
  {
    this.a = center;
  }

  public void onFailed(HttpClient.HttpStateError error)
  {
    if (error == HttpClient.HttpStateError.NETWORK_ERROR)
      a.reportError(this.a, -3);
    else
      a.reportError(this.a, 1);
  }

  public void onSuccess(String strData)
  {
    this.a.h = strData;
    if (this.a.a())
    {
      this.a.f(strData);
    }
    else
      this.a.g.post(new c(this, strData));
  }
}
