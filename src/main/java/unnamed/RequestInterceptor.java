/*
 * Implements two OkHttp interceptors selected by mode through the shared instances: mode 0
 * rewrites each outgoing request URL with a key plus fixed paging and image-type query parameters,
 * while mode 1 forwards the request unchanged and then rewrites the cache headers of the response
 * it gets back.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RequestInterceptor implements Interceptor {
public static final RequestInterceptor apiKeyInterceptor = new RequestInterceptor(0);
public static final RequestInterceptor offlineCacheInterceptor = new RequestInterceptor(1);
public final int mode;

public RequestInterceptor(int mode) {
this.mode = mode;
}

@Override
public final Response intercept(Interceptor.Chain chain) throws IOException {
switch (mode) {
case 0:
{
// Adds the API key and fixed query parameters to the request URL.
HttpUrl.Builder urlBuilder = chain.request().url().newBuilder();
// addQueryParameter appends, so a URL that already carries key ends up with two; the
// setQueryParameter calls below replace any existing values, so page=1 and per_page=200 always
// win.
urlBuilder.addQueryParameter("key", "YOUR_API_KEY");
urlBuilder.setQueryParameter("page", "1");
urlBuilder.setQueryParameter("per_page", "200");
urlBuilder.setQueryParameter("pretty", String.valueOf(false));
urlBuilder.setQueryParameter("image_type", "photo");
HttpUrl newUrl = urlBuilder.build();
Request oldRequest = chain.request();
Request.Builder requestBuilder = oldRequest.newBuilder();
requestBuilder.url(newUrl);
return chain.proceed(requestBuilder.build());
}
case 1:
{
// Replaces the response cache headers with a 24 hour max age.
// The response is fetched first; only its headers are changed after.
Response response = chain.proceed(chain.request());
CacheControl.Builder cacheBuilder = new CacheControl.Builder();
long convert = TimeUnit.HOURS.toSeconds(24);
// 24 hours is 86400 seconds, well below Integer.MAX_VALUE, so the clamp leaves it alone and the
// int cast is exact.
cacheBuilder.maxAge(convert > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) convert, TimeUnit.SECONDS);
CacheControl cacheControl = cacheBuilder.build();
Response.Builder responseBuilder = response.newBuilder();
responseBuilder.removeHeader("Pragma");
responseBuilder.removeHeader("Cache-Control");
responseBuilder.addHeader("Cache-Control", cacheControl.toString());
return responseBuilder.build();
}
default:
// Any mode other than 0 or 1 throws NullPointerException.
throw null;
}
}
}
