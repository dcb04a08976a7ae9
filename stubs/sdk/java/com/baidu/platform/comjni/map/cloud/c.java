// Stand-in for the Baidu map SDK's cloud reply runnable: what b posts to the main thread, handing the
// reply to the centre.
package com.baidu.platform.comjni.map.cloud;

class c implements Runnable {

    final b a;
    final String b;

    c(b callback, String reply) {
        a = callback;
        b = reply;
    }

    public void run() {
        a.a.f(b);
    }
}
