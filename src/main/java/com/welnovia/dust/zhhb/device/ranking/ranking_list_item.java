/*
 * Holds one ranking row. Device name, SN and value are fixed by the constructor, and the rank can
 * be overwritten through setRanking, as the fragment does after sorting.
 */
package com.welnovia.dust.zhhb.device.ranking;

public class ranking_list_item {
    private int Ranking=0;//排名
    private String DeviceName="";//设备监测点名称
    private String DeviceSn="";//设备SN号
    private  float Fraction=0.0f;//分数
    public float getFraction() {
        return Fraction;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public int getRanking() {
        return Ranking;
    }
    public void setRanking(int rank) {
       Ranking  = rank;
    }

    public ranking_list_item(String deviceName, String deviceSN, int ranking,float fraction) {
        DeviceName = deviceName;
        DeviceSn = deviceSN;
        Ranking = ranking;
        Fraction = fraction;
    }

    public String getDeviceSn() {
        return DeviceSn;
    }
}
