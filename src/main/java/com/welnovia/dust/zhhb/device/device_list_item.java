/*
 * Holds one device's name, status code and serial number, set once in the constructor and exposed
 * only through getters. Device_list_Fragment builds one per parsed row.
 */
package com.welnovia.dust.zhhb.device;

public class device_list_item {
    private String name;
    private int Status = 0;
    private String mSn;
    public device_list_item(String name, int status,String sn){
        this.name = name;
        this.Status = status;
        this.mSn = sn;
    }
    public String getName(){
        return name;
    }
    public int getStatus(){return Status;}
    public String getSN(){return mSn;}
}
