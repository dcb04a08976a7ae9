/*
 * Holds one row of averaged readings for a sensor: name, standard value, unit, and the
 * MinutaValue, HodinuValue and DayValue strings. realtime_item_avg_Adpter pairs these with minute,
 * hour and day history views.
 */
package com.welnovia.dust.zhhb.device;

public class realtime_item_avg {
    private String name = "";
    private String Standardvalue = "";
    private String MinutaValue = "";
    private String HodinuValue = "";
    private String DayValue = "";
    private String Unit = "";

    /**
     * Every parameter is a String, so callers must keep this order (name, Standardvalue,
     * MinutaValue, HodinuValue, DayValue, Unit); a swap still compiles.
     */
    public realtime_item_avg(String name, String Standardvalue,
                             String MinutaValue, String HodinuValue, String DayValue, String Unit) {
        this.name = name;
        this.MinutaValue = MinutaValue;
        this.Standardvalue = Standardvalue;
        this.Unit = Unit;
        this.HodinuValue = HodinuValue;
        this.DayValue = DayValue;
    }

    public String getName() {
        return name;
    }

    /**
     * Getters return the stored strings with no unit appended, unlike realtime_item.getValue; the
     * adapter shows the unit in its own column.
     */
    public String getDayValue() {
        return DayValue;
    }

    public String getHodinuValue() {
        return HodinuValue;
    }

    public String getMinutaValue() {
        return MinutaValue;
    }

    public String getStandardvalue() {
        return Standardvalue;
    }

    public String getUnit() {
        return Unit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDayValue(String dayValue) {
        DayValue = dayValue;
    }

    public void setHodinuValue(String hodinuValue) {
        HodinuValue = hodinuValue;
    }

    public void setMinutaValue(String minutaValue) {
        MinutaValue = minutaValue;
    }

    public void setStandardvalue(String standardvalue) {
        Standardvalue = standardvalue;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }
}
