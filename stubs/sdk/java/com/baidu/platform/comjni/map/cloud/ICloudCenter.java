// Stand-in for the Baidu map SDK's ICloudCenter: the cloud search centre that class a implements.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {
    void a(CloudListener listener);

    boolean a(String keyWord);

    boolean b(String keyWord);

    boolean c(String keyWord);
}
