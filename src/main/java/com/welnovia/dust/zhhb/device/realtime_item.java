/*
 * Holds one real-time reading: sensor name, current value, standard value, unit, and a status code
 * that realtime_item_Adpter maps to a coloured circle.
 */
package com.welnovia.dust.zhhb.device;

public class realtime_item {
    private  String name = "";
    private String Standardvalue="";  //标准值
    private  String Value="";         //实时值
    private  String Unit="";          //单位
    private  int    imageId = 0;      //状态图标：0=绿色，1=黄色，其他=红色

    public realtime_item(String name,String Value,String Standardvalue,String Unit) {
        this.name = name;
        this.Value=Value;
        this.Standardvalue=Standardvalue;
        this.Unit=Unit;
    }

    public String getName() {
        return name;
    }

    /**
     * Appends the unit directly, with no space: value "35" with unit "mg" returns "35mg".
     */
    public String getValue() {
        return Value+Unit;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
