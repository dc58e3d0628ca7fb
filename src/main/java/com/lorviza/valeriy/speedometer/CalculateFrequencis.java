package com.lorviza.valeriy.speedometer;

// Class for determining the frequency of the accelerometer sensor.
public class CalculateFrequencis {
    //Store the number of calculating frequencys.
    private int count;
    //Index data counter.
    private int index;
    //Summary off all delta time.
    private long sumDeltaTime;
    //The flag showing that all data recieved.
    boolean isAllData;
    //Array which storing frequencys.
    private float[] frequencies;
    //Array which storing delta time.
    private long[] deltaTime;

    //Class constructor.
    CalculateFrequencis(int count){
        this.count=count;
        index=0;
        sumDeltaTime=0;
        isAllData=false;
        // Holds count/2 harmonics, for example 25 for count 50; an odd count drops the remainder.
        frequencies=new float[count/2];
        for(float x: frequencies)
            x=0;
        deltaTime=new long[count];
        for(long x:deltaTime)
            x=0;
    }
    //Method of storing a new time interval between the arrival of data from the sensor.
    //Parameters:
    //Long DT - variable taking the value of DeltaTime in nanoseconds
    public void setNewDeltaTime(long DT){
        // Ring buffer: the oldest interval is overwritten once count values exist, and from then
        // on isAllData stays true.
        if(index==count){
            index=0;
            isAllData=true;
        }
        deltaTime[index++]=DT;
        // Recomputed from all slots each time so the sum always matches the last count intervals.
        sumDeltaTime=0;
        for(long x:deltaTime)
            sumDeltaTime+=x;
    }
    //Method of return the array of sensor frequencies
    public float[] getFrequencis(){
        //Calculate frequencys if all data recieved.
        if(isAllData){
            //One second is 1e9 nanoseconds
            double baseF=1/(((double)sumDeltaTime/1000000000));
            for(int i=0; i<count/2;i++){
                frequencies[i]= (float) baseF*(i+1);
            }
        }

        // Stays at zeros until the buffer has wrapped once.
        return frequencies;
    }
}
