package unnamed;

import java.util.concurrent.TimeUnit;

import l.d0;
import l.h0;
import l.h_2;
import l.w;
import l.x;

/**
 * Mode 0 adds query parameters to each request URL; mode 1 rewrites cache headers on each
 * response.
 */
public final class RequestInterceptor implements x {
public static final RequestInterceptor apiKeyInterceptor = new RequestInterceptor(0);
public static final RequestInterceptor offlineCacheInterceptor = new RequestInterceptor(1);
public final int mode;

public RequestInterceptor(int mode) {
this.mode = mode;
}

@Override
public final h0 a(x.a chain) {
switch (mode) {
case 0:
{
// Adds the API key and fixed query parameters to the request URL.
l.m0.h.f realChain = (l.m0.h.f) chain;
w.a urlBuilder = realChain.e_4.a_4.l();
urlBuilder.a("key", "YOUR_API_KEY");
urlBuilder.b("pretty", String.valueOf(false));
urlBuilder.b("page", "1");
urlBuilder.b("per_page", "200");
urlBuilder.b("pretty", String.valueOf(false));
urlBuilder.b("image_type", "photo");
w newUrl = urlBuilder.c();
d0 oldRequest = realChain.e_4;
d0.a requestBuilder = new d0.a(oldRequest);
requestBuilder.f(newUrl);
return realChain.b(requestBuilder.a(), realChain.b, realChain.c);
}
case 1:
{
// Replaces the response cache headers with a 24 hour max age.
l.m0.h.f realChain = (l.m0.h.f) chain;
// The response is fetched first; only its headers are changed after.
h0 response = realChain.a(realChain.e_4);
h_2.a cacheBuilder = new h_2.a();
// 24 hours gives 86400 seconds; the clamp keeps larger durations from overflowing the int cast.
long convert = TimeUnit.HOURS.toSeconds(24);
cacheBuilder.b = convert > 2147483647L ? Integer.MAX_VALUE : (int) convert;
h_2 pleaseCacheConfig = new h_2(cacheBuilder);
h0.a responseBuilder = new h0.a(response);
responseBuilder.f.e("Pragma");
responseBuilder.f.e("Cache-Control");
String cacheControl = pleaseCacheConfig.toString();
responseBuilder.f.a("Cache-Control", cacheControl);
return responseBuilder.a();
}
default:
// Any mode other than 0 or 1 throws NullPointerException.
throw null;
}
}
}
