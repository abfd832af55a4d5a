/*
 * Holds one alarm row as plain fields with getters, which DataBeanAdapter reads when it fills the
 * list. The long constructor sets every field, including the id and the timing values; the short
 * one leaves those at Java defaults. Two getters format values for display: getDisplayHour turns
 * the 24-hour value into 12-hour form when amPm is set, and getDisplayMin pads the minute to two
 * digits.
 */
package com.selvobex.ridealarm;

public class DataBean  {

    protected long id;
    protected boolean alarmType;
    protected int hour;
    protected int min;
    protected String amPm;
    /**
     * One flag per weekday. DataBeanAdapter shows a set day in white and an unset one in black.
     */
    protected boolean sun;
    protected boolean mon;
    protected boolean tues;
    protected boolean wed;
    protected boolean thurs;
    protected boolean fri;
    protected boolean sat;
    protected String destination;
    protected String start;
    protected int prepTime;
    protected int fastTime;
    protected int expectTime;
    protected String ringer;
    protected String follow;
    /**
     * Whether the alarm is enabled. DataBeanAdapter's row checkbox writes this field directly.
     */
    protected boolean onOff;



    public DataBean(){}

    public DataBean( long id, boolean alarmType, int hour, int min, String amPm, boolean sun, boolean mon,
                     boolean tues, boolean wed, boolean thurs, boolean fri, boolean sat, String destination,
                     String start, int prepTime, int fastTime, int expectTime, String ringer,
                     String follow, boolean onOff) {

        this.id = id;
        this.alarmType = alarmType;
        this.hour = hour;
        this.min= min;
        this.amPm = amPm;
        this.sun = sun;
        this.mon = mon;
        this.tues= tues;
        this.wed = wed;
        this.thurs = thurs;
        this.fri = fri;
        this.sat = sat;
        this.destination = destination;
        this.start= start;
        this.prepTime= prepTime;
        this.fastTime= fastTime;
        this.expectTime = expectTime;
        this.ringer= ringer;
        this.follow = follow;
        this.onOff = onOff;



    }public DataBean(boolean alarmType, int hour, int min, String amPm, boolean sun, boolean mon,
                     boolean tues, boolean wed, boolean thurs, boolean fri, boolean sat, String destination,
                     String start, boolean onOff) {

        // Fields not passed keep Java defaults: id, prepTime, fastTime and expectTime are 0, and
        // ringer and follow are null.
        this.alarmType = alarmType;
        this.hour = hour;
        this.min= min;
        this.amPm = amPm;
        this.sun = sun;
        this.mon = mon;
        this.tues= tues;
        this.wed = wed;
        this.thurs = thurs;
        this.fri = fri;
        this.sat = sat;
        this.destination = destination;
        this.start= start;
        this.onOff = onOff;



    }




    public long getID(){
        return id;
    }
    public String getAlarmType(){
        return MainActivity.alarmType(alarmType);
    }
    public int getHour(){
       return hour;
    }

    /**
     * A null or empty amPm means 24-hour format, and the hour is returned unchanged. Otherwise
     * hour 0 gives 12, and 1 to 12 are returned as they are. Above 12 the stored hour itself is
     * reduced by 12: for 15 the field becomes 3, so this call, later calls and getHour all return
     * 3 from then on.
     */
    public int getDisplayHour(){
        int displayHour = 12;
        if(amPm==null || amPm=="" || amPm.isEmpty()) {
         displayHour = hour;
        }else{
               if(hour!=0){
                   if(hour>12){
                       hour = hour - 12;
                       displayHour = hour;
                   }else{
                       displayHour = hour;
                   }
               }
            }
        return displayHour;
    }


    /**
     * Pads to two digits: 5 gives "05" and 30 gives "30".
     */
    public String getDisplayMin(){
        String displayMin = "";
        if(min < 10){
            displayMin = "0" + min;
        }else {
            displayMin = "" + min;
        }
        return displayMin;
    }


    public int getMins(){
        return min;
    }
    public String getAmPm(){
        return amPm;
    }

    public boolean getSun(){return sun;}
    public boolean getMon(){return mon;}
    public boolean getTues(){return tues;}
    public boolean getWed(){return wed;}
    public boolean getThurs(){return thurs;}
    public boolean getFri(){return fri;}
    public boolean getSat(){return sat;}
    public String getDestination(){return destination;}
    public String getStart(){return start;}
    public int getPrepTime(){return prepTime;}
    public int getFastTime(){return fastTime;}
    public int getExpectedTime(){return expectTime;}
    public String getRinger(){return ringer;}
    public String getFollow(){return follow;}
    public boolean getOnOff(){return onOff;}

}
