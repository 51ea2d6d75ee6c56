package com.drabero.client;

import org.apache.http.conn.ssl.SSLSocketFactory;

import javax.net.ssl.SSLContext;

/** Apache's SSLSocketFactory over the sockets of an SSLContext. */
final class SslContextSocketFactory extends SSLSocketFactory {
    SslContextSocketFactory(SSLContext sslContext) {
        super(sslContext.getSocketFactory());
    }
}
