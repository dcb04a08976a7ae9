/*
 * Holds one work order row: site name, id, message, status text, report time and numeric status.
 * Both list fragments build it from the reply keys "sitename", "workorder_id", "msg",
 * "status_str", "date" and "status". The adapter reads it to fill a row.
 */
package com.welnovia.dust.zhhb.worklist;

import java.util.Date;

public class workorder_list_item {
    private String SiteName;    //站点
    private String Msg;
    /**
     * Text from "status_str", shown in the row's status badge.
     */
    private String Report;
    /**
     * Filled from "workorder_id"; the adapter never reads it.
     */
    private int msgID = 0;
    /**
     * May be null when the server date fails to parse; the adapter then shows no time.
     */
    private Date ReportTime;
    /**
     * Numeric status from "status"; the adapter picks the badge style from it. It is set only by
     * the constructor, since it has no setter.
     */
    private int Strutct;

    public workorder_list_item( String site, int id,String msg, String report, Date rptDate ,int strutct){
        SiteName = site;
        msgID = id;
        Msg = msg;
        Report = report;
        ReportTime = rptDate;
        Strutct = strutct;
    }

    public Date getReportTime(){return ReportTime;}

    public int getMsgID() {return msgID;}
    public String getMsg(){return Msg;}
    public String getReport(){return Report;}
    public String getSiteName(){return SiteName;}

    public void setMsg(String msg){ Msg = msg;}
    public void setReport(String report){ Report = report;}
    public void setSiteName(String site){ SiteName = site;}
    public void setReportTime(Date date){ReportTime = date;}
    public void setMsgID(int id) { msgID = id; }
    public int  getStrutct() {
        return Strutct;
    }
}
