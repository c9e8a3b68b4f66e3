// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.decode;

public interface ReadListener {
    void onRead(DecodeResult decodeResult);
}
