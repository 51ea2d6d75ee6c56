package com.drabero.client;

import javax.net.ssl.SSLContext;

/** Apache's SSLSocketFactory over the sockets of an SSLContext. */
final class SslContextSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory {
    SslContextSocketFactory(SSLContext sslContext) {
        super(sslContext.getSocketFactory());
    }
}
