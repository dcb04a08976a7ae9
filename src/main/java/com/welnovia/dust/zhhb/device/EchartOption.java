/*
 * Builds an ECharts option as JSON text for a line-style chart. The constructor fills default
 * styling for the legend, axes, grid and tooltip. Callers then add legend entries with their
 * colours, x-axis labels, series and a title. toString puts everything into one JSONObject and
 * derives dataZoom from the number of x labels added. Each method swallows its JSON exceptions, so
 * a failed put leaves that part unchanged.
 */
package com.welnovia.dust.zhhb.device;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EchartOption {
    /**
     * Reused by every toString call; each call overwrites the same keys.
     */
    JSONObject jsonObject = new JSONObject();
    JSONObject legend = new JSONObject();            //legend
    JSONArray legend_data = new JSONArray();
    JSONObject xAxis = new JSONObject();             // X
    JSONArray xAxis_data = new JSONArray();             // X的data
    JSONArray color = new JSONArray();              //color
    JSONObject yAxis = new JSONObject();             //Y
    JSONArray series = new JSONArray();
    JSONArray dataZoom = new JSONArray();
    JSONObject grid = new JSONObject();             //位置
    JSONObject tooltip = new JSONObject();

    JSONObject title = new JSONObject();

    /**
     * Counts labels added through add_xAxis and add_xAxiss only. add_xAxisJSONArray leaves it
     * unchanged, and setDataZoom reads it.
     */
    public int xCount = 0;

    public EchartOption(){
        try {
            //默认设置
            legend.put("top","10px");
            //整体xAxis
            xAxis.put("type", "category");
            xAxis.put("boundaryGap",false);
            JSONObject xAxisLineStyle = new JSONObject();
            xAxisLineStyle.put("color","#93979a");
            JSONObject xAxisLine = new JSONObject();
            xAxisLine.put("lineStyle",xAxisLineStyle);
            xAxis.put("axisLine",xAxisLine);
            //整体  Y
            JSONObject splitLineYLineStyle = new JSONObject();
            splitLineYLineStyle.put("color","#c4c7cc");
            splitLineYLineStyle.put("type","dashed");
            JSONObject splitLineY = new JSONObject();
            splitLineY.put("lineStyle",splitLineYLineStyle);
            yAxis.put("splitLine",splitLineY);
            JSONObject yAxisLineStyle = new JSONObject();
            yAxisLineStyle.put("color","#93979a");
            JSONObject yAxisLine = new JSONObject();
            yAxisLine.put("lineStyle",yAxisLineStyle);
            yAxis.put("axisLine",yAxisLine);
            //GRID
            grid.put("top","40px");
            grid.put("left","3%");
            grid.put("right","4%");
            grid.put("bottom","5%");
            grid.put("containLabel",true);
            //ToolTip
            JSONObject poniterLineStyle = new JSONObject();
            poniterLineStyle.put("width",0);
            tooltip.put("trigger","axis");
            JSONObject poniter = new JSONObject();
            poniter.put("type","line");
            poniter.put("lineStyle",poniterLineStyle);
            tooltip.put("axisPointer",poniter);
            //ToolTip 样式
            JSONObject textStyle = new JSONObject();
            textStyle.put("color","#93979a");
            tooltip.put("backgroundColor","rgba(255,255,255,1)");
            tooltip.put("borderColor","rgba(216,216,216,1)");
            tooltip.put("borderWidth",1);
            tooltip.put("textStyle",textStyle);

        }catch (Exception e){

        }
    }

    /**
     * Appends one legend entry and one colour, so the colour array grows in the same order as the
     * legend entries.
     */
    public void addLegend(String name, String icon, String Color){
        try {
            JSONObject legend_itme = new JSONObject();
            legend_itme.put("name", name);
            legend_itme.put("icon", icon);
            legend_data.put(legend_itme);
            this.color.put(Color);
        }catch (Exception e){

        }
    }

    /**
     *xAxis.data 时间轴
     */
    public void add_xAxis(String xAxis){
        try{
            xAxis_data.put(xAxis);
            xCount++;
        }catch (Exception e){

        }
    }

    /**
     * Writes xAxis.data directly. toString overwrites it whenever xAxis_data has any entries, so
     * labels added one by one take precedence.
     */
    public void add_xAxisJSONArray(JSONArray xAxis){
        try{
            this.xAxis.put("data", xAxis);
        }catch (Exception e){

        }
    }

    public void add_xAxiss(List<String> xAxis){
        try{
            for(int i = 0; i < xAxis.size(); i++) {
                xAxis_data.put(xAxis.get(i));
                xCount++;
            }
        }catch (Exception e){

        }
    }

    /*Series series */
    public void addSerites(String name, String type, float[] data) {
        // The float array is copied into a new JSONArray, and each series is drawn smoothed.
        try {
            JSONObject series_itme = new JSONObject();
            series_itme.put("name", name);
            series_itme.put("type", type);
            series_itme.put("smooth", true);
            JSONArray dataJSON = new JSONArray();
            for (int i = 0; i < data.length; i++) {
                dataJSON.put(data[i]);
            }
            series_itme.put("data", dataJSON);

            series.put(series_itme);
        } catch (Exception e) {

        }
    }

    public void addSeritesJSONArray(String name, String type, JSONArray data){
        try {
            JSONObject series_itme = new JSONObject();
            series_itme.put("name",name);
            series_itme.put("type",type);
            series_itme.put("smooth", true);
            series_itme.put("data",data);
            series.put(series_itme);
        }catch (Exception e){

        }
    }

    /*
    dataZoom
     */
    public void setDataZoom(){
        // Rebuilt from scratch on each call, so repeated toString calls do not pile up zoom
        // entries.
        dataZoom = new JSONArray();
        try {

            int showxCout = 60;
            // Start percentage that shows roughly the last 60 labels. For 200 labels, (140 × 100)
            // / 200 = 70, giving a window of 70–100%. For 30 labels the result is −100, clamped to
            // 0. For 10000 labels it is 99, capped at 96. When xCount is 0 the division throws
            // ArithmeticException, the catch swallows it, and dataZoom stays an empty array.
            int start = ((xCount - showxCout) * 100) / xCount;
            if(start < 0)
                start = 0;
            if(start > 96)
                start = 96;
            //内部可以拖动的值
            JSONObject dataZoomJson = new JSONObject();
            // The "inside" entry zooms by dragging within the plot, and the "slider" entry is a
            // visible bar. Both get the same start so they open in step.
            dataZoomJson.put("type", "inside");
            dataZoomJson.put("start", start);
            dataZoom.put(dataZoomJson);

            //外部显示的
            JSONObject dataZoom = new JSONObject();
            dataZoom.put("type", "slider");
            dataZoom.put("showDetail", false);
            dataZoom.put("start", start);
            this.dataZoom.put(dataZoom);

        }catch (Exception e){

        }
    }

    /*
    **设置title
     */
    public void setTitle(String titleText, int fontsize){
        // The title text and font size are stored together; a later call replaces both keys.
        try {
            title.put("text",titleText);
            JSONObject style = new JSONObject();
            style.put("fontSize",fontsize);
            title.put("textStyle",style);
        }catch (Exception e){

        }
    }

    /**
     * Each call puts the parts together again; setDataZoom builds dataZoom anew each time.
     */
    @Override
    public String toString(){
        try {
            jsonObject.put("title",title);
            jsonObject.put("tooltip",tooltip);
            legend.put("data", legend_data);
            jsonObject.put("legend",legend);
            jsonObject.put("color",color);
            jsonObject.put("grid",grid);
            // Labels are written only if some were added one by one, so an array set through
            // add_xAxisJSONArray survives otherwise.
            if(xAxis_data.length() != 0) {
                xAxis.put("data", xAxis_data);
            }
            jsonObject.put("xAxis",xAxis);
            jsonObject.put("yAxis",yAxis);
            // The zoom window is recomputed from the current xCount each time the option is
            // rendered.
            setDataZoom();
            jsonObject.put("dataZoom",dataZoom);
            jsonObject.put("series",series);
        }catch (Exception e){

        }
        return jsonObject.toString();
    }
}
