// Stand-in for the Creative finger oximeter SDK (com.creative.base.Isender): the byte sink the
// SDK sends its commands to; the app supplies it.
package com.creative.base;

import java.io.IOException;

public interface Isender {

    void send(byte[] bytes) throws IOException;

    void close();
}
