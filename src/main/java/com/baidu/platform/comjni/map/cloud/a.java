/*
 * Sends cloud search, detail-search and reverse-geocode requests through an asynchronous HTTP
 * client and gives each reply or error to one registered CloudListener. A public request method
 * stores the request kind in b and the token flag in d. e() then builds the URL, and d() starts
 * the GET with a b callback. That callback hands error codes to a(int), and on the main thread it
 * passes reply text to f(). Because b is a single field, a reply is parsed as whichever kind was
 * requested last. Lock a is held both while the listener is set and while it is called.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapsdkplatform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class a
  implements ICloudCenter
{
  private AsyncHttpClient f;
  private CloudListener c;
  String h;
  /**
   * Held while the listener is replaced and during every callback, so a listener swap never
   * overlaps a delivery.
   */
  protected final Lock a = new ReentrantLock();
  Handler g;
  /**
   * Kind of the latest request: 10001 is search, 10002 is detail search and 10003 is reverse
   * geocode. a(int) and f() ignore any other value, including the initial 0, so nothing is
   * delivered before a request has been made.
   */
  private int b;
  /**
   * d decides whether e() appends the auth token, and only c(String) turns it on. e decides
   * whether the sign is appended, and nothing in this class clears it.
   */
  private boolean d = true;
  private boolean e = true;

  public a()
  {
    this.f = new AsyncHttpClient();
    this.g = new Handler(Looper.getMainLooper());
  }

  /**
   * Delivers an empty result of the current kind, carrying only the error code: -4 when no auth
   * token exists, -3 on a network error, 1 on other HTTP failures.
   */
  private void a(int error)
  {
    switch (this.b)
    {
    case 10001:
      CloudSearchResult resultSearch = new CloudSearchResult();
      this.a.lock();
      try
      {
        this.c.onGetSearchResult(resultSearch, error);
      }
      finally
      {
        this.a.unlock();
      }

      break;
    case 10002:
      DetailSearchResult resultDetailSearch = new DetailSearchResult();
      this.a.lock();
      try
      {
        this.c.onGetDetailSearchResult(resultDetailSearch, error);
      }
      finally
      {
        this.a.unlock();
      }
      break;
    case 10003:
      CloudRgcResult reverseGeoCoder = new CloudRgcResult();
      this.a.lock();
      try
      {
        this.c.onGetCloudRgcResult(reverseGeoCoder, error);
      }
      finally
      {
        this.a.unlock();
      }
      break;
    }
  }

  // Lets the HTTP callback report an error code to the listener.
  static void reportError(a center, int error)
  {
    center.a(error);
  }

  /**
   * b uses this to choose between calling f() directly and posting through the main-looper handler
   * g.
   */
  final boolean a()
  {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * Returns false only for a null URL, for example when e() found no token; the result of a
   * started request arrives later through the b callback.
   */
  private boolean d(String url)
  {
    if (url == null)
      return false;

    this.f.get(url, new b(this));

    return true;
  }

  /**
   * Null or empty input returns null without any callback. A missing token first reports -4 and
   * then returns null, so the caller gets both the error callback and a false return.
   */
  private String e(String url)
  {
    String phoneInfo;
    String encodedQuery;
    if (url == null)
      return null;
    if (url.equals(""))
      return null;
    String token = HttpClient.getAuthToken();
    if (token == null)
    {
      a(-4);
      return null;
    }
    if (this.d)
      url = url + "&token=" + AppMD5.encodeUrlParamsValue(token);
    phoneInfo = HttpClient.getPhoneInfo();
    url = url + phoneInfo;
    if (this.e)
    {
      // The sign covers the encoded query after the token and phone info have been added, so it
      // has to be computed last.
      encodedQuery = Uri.parse(url).buildUpon().build().getEncodedQuery();
      url = url + "&sign=" + AppMD5.getSignMD5String(encodedQuery);
    }
    return url;
  }

  /**
   * Text that is not a JSON object stops here with no callback at all. A parse failure inside a
   * result still delivers the partly filled result, with its status field as the error code.
   */
  final void f(String response)
  {
    JSONObject responseObject;
    try
    {
      responseObject = new JSONObject(response);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return;
    }
    switch (this.b)
    {
    case 10001:
      CloudSearchResult resultSearch = new CloudSearchResult();
      try
      {
        resultSearch.parseFromJSON(responseObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }this.a.lock();
      try
      {
        this.c.onGetSearchResult(resultSearch, resultSearch.status);
      }
      finally
      {
        this.a.unlock();
      }

      break;
    case 10002:
      DetailSearchResult resultDetailSearch = new DetailSearchResult();
      try
      {
        resultDetailSearch.parseFromJSON(responseObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }this.a.lock();
      try
      {
        this.c.onGetDetailSearchResult(resultDetailSearch, resultDetailSearch.status);
      }
      finally
      {
        this.a.unlock();
      }

      break;
    case 10003:
      CloudRgcResult resultReverseGeoCode = new CloudRgcResult();
      try
      {
        resultReverseGeoCode.parseFromJSON(responseObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }this.a.lock();
      try
      {
        this.c.onGetCloudRgcResult(resultReverseGeoCode, resultReverseGeoCode.status);
      }
      finally
      {
        this.a.unlock();
      }

      break;
    }
  }

  public void a(CloudListener listener)
  {
    this.a.lock();
    this.c = listener;
    this.a.unlock();
  }

  /**
   * The argument is expected to already hold a query, since e() appends every parameter with '&';
   * search requests omit the token.
   */
  public boolean a(String keyWord)
  {
    this.b = 10001;
    this.d = false;
    String url = e(keyWord);
    return d(url);
  }

  public boolean b(String keyWord)
  {
    this.b = 10002;
    this.d = false;
    String url = e(keyWord);
    return d(url);
  }

  /**
   * Reverse geocode is the only request kind that sends the token.
   */
  public boolean c(String keyWord) {
    this.b = 10003;
    this.d = true;
    String url = e(keyWord);
    return d(url);
  }
}
