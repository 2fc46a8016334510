/*
 * Runs before each outgoing HTTP request. When the owner's f holds a value, a check on it passes,
 * and the request is an HttpUriRequest, a value derived from that request is passed back to it.
 */
package com.unity3d.plugin.downloader.b;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class RequestInterceptor implements HttpRequestInterceptor {
  final a owner;

  private RequestInterceptor(a owner) {
    this.owner = owner;
  }

  /**
   * The byte argument is ignored; this constructor just delegates to the private one.
   */
  RequestInterceptor(a owner, byte unused) {
    this(owner);
  }

  @Override
  public final void process(HttpRequest httpRequest, HttpContext httpContext) {
    e target = owner.f;
    // Requests that are not HttpUriRequest, or that arrive while f is null, pass through
    // untouched.
    if ((target != null) && (e.access$1100(target)) && ((httpRequest instanceof HttpUriRequest))) {
      e.access$1000(target, a.access$1100((HttpUriRequest)httpRequest));
    }
  }
}
