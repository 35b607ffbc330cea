// Stand-in for the Creative finger oximeter SDK (com.creative.base.Ireader): the byte source the
// SDK reads the device's frames from; the app supplies it.
package com.creative.base;

import java.io.IOException;

public interface Ireader {

    int read(byte[] buffer) throws IOException;

    void close();

    void clean();

    int available() throws IOException;
}
