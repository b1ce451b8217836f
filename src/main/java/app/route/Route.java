/*
 * Holds an address, a proxy and a socket address, and compares routes by all three; toString shows
 * only the socket address.
 */
package app.route;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * An address reached through a proxy at a given socket address.
 */
public final class Route {
 public final a_2 address; 
 
 public final Proxy proxy; 
 
 public final InetSocketAddress inetSocketAddress; 

 public Route(a_2 address , Proxy proxy , InetSocketAddress inetSocketAddress) {
  Objects.requireNonNull(address, "address == null");
  Objects.requireNonNull(inetSocketAddress, "inetSocketAddress == null");
  this.address = address;
  this.proxy = proxy;
  this.inetSocketAddress = inetSocketAddress;
 }

 /** True when {@code address.i} is set and the proxy is an HTTP proxy. */
 public boolean a() {
  return address.i != null
    && proxy.type() == Proxy.Type.HTTP;
 }

 @Override public boolean equals(@Nullable Object obj) {
  if (obj instanceof Route && ((Route) obj).address.equals(address)
    && ((Route) obj).proxy.equals(proxy)
    && ((Route) obj).inetSocketAddress.equals(inetSocketAddress)) {
   return true;
  }
  return false;
 }

 @Override public int hashCode() {
  // Hashes the same three fields that equals compares, so equal routes always produce equal hash
  // codes.
  int result = 17;
  result = 31 * result + address.hashCode();
  result = 31 * result + proxy.hashCode();
  result = 31 * result + inetSocketAddress.hashCode();
  return result;
 }

 @Override public String toString() {
  return "Route{" + inetSocketAddress + "}";
 }
}
