/*
 * Pairs a trigger sensor with a responder sensor under an association id and turns them into an
 * English sentence describing the rule. setTrigger and setResponder must both be called before
 * setViewStatus, which reads the two sensors and stores the sentence; getViewStatus returns null
 * until then.
 */
package com.base.database;

public class K1Assoc {

    private K1Sensor mTriggerSensor;
    private K1Sensor mResponderSensor;

    /**
     * Read by K1ManagerSensor.addAssocAid through getAid as the key for replacing an existing
     * rule.
     */
    private String setAid;
    private String viewStatus;

    public void setAid(String aid) {
        this.setAid = aid;
    }
    public String getAid() {
        return setAid;
    }

    public void setTrigger(K1Sensor sensor) {
        this.mTriggerSensor = sensor;
    }
    public K1Sensor getTrigger() {
        return mTriggerSensor;
    }

    public void setResponder(K1Sensor sensor) {
        this.mResponderSensor = sensor;
    }

    public K1Sensor getResponder() {
        return mResponderSensor;
    }


    /**
     * Constant order matches the condition codes "0" to "5" that setViewStatus checks, e.g.
     * ASSOC_CON_GT is the fourth constant and code "3".
     */
    enum ASSOC_CON_e{
        ASSOC_CON_LT,   //Less than
        ASSOC_CON_LE,   //Less than or equal to
        ASSOC_CON_GE,   //greater than or equal to
        ASSOC_CON_GT,   //greater than
        ASSOC_CON_EQ,   //Equal to
        ASSOC_CON_NE,   //Not equal to
    }

    public void setViewStatus(){

        String triggerType =  mTriggerSensor.getFuncType();
        String places="";
            // Switch-like types read the association value as a flag: only "false" gives "normal",
            // any other value gives "abnormal".
            if(triggerType.equals("SD")||triggerType.equals("SI")||
                 triggerType.equals("SM")||triggerType.equals("SC")||
                 triggerType.equals("SF")){

                    if (mTriggerSensor.getAssocValue().equals("false")) {
                        places="normal";
                    } else {
                        places="abnormal";
                    }

            }else if(triggerType.equals("LM")||triggerType.equals("TP")||
                triggerType.equals("HU")||triggerType.equals("PW")||
                triggerType.equals("PE")) {
                // Threshold types turn the condition code into words. A code outside "0" to "5",
                // or a type in neither group, leaves places empty, so the sentence gets a double
                // space.
                if(mTriggerSensor.getAssocCondition().equals("0")){
                    places="less than "+ mTriggerSensor.getValue()+" "+mTriggerSensor.getAssocUnit();
                }else if(mTriggerSensor.getAssocCondition().equals("1")){
                    places="less than or equal to "+ mTriggerSensor.getValue()+" "+mTriggerSensor.getAssocUnit();
                }else if(mTriggerSensor.getAssocCondition().equals("2")){
                    places="greater than or equal to "+ mTriggerSensor.getValue()+" "+mTriggerSensor.getAssocUnit();
                }else if(mTriggerSensor.getAssocCondition().equals("3")){
                    places="exceeds "+ mTriggerSensor.getValue()+" "+mTriggerSensor.getAssocUnit();
                }else if(mTriggerSensor.getAssocCondition().equals("4")){
                    places="equal to "+ mTriggerSensor.getValue()+" "+mTriggerSensor.getAssocUnit();
                }else if(mTriggerSensor.getAssocCondition().equals("5")){
                    places="not equal to "+ mTriggerSensor.getValue()+" "+mTriggerSensor.getAssocUnit();
                }
            }

            String State="";
            // Only "0" means off; any other responder value reads as "switch on". A null type,
            // condition or value from either sensor throws NullPointerException at its equals
            // call.
            if(mResponderSensor.getAssocValue().equals("0")) {
                State="switch off";
            }else{
                State="switch on";
            }
            // Example: user name "Hall", type "TP", condition "2", value "30", unit "C", responder
            // value "1" gives "If the Hall greater than or equal to 30 C, the smart plug will
            // switch on".
            viewStatus= "If the "+mTriggerSensor.getUserName()+" "+ places+", the smart plug will "+State;
    }
    public String getViewStatus() {
        return viewStatus;
    }

}
