// Stand-in for the JD analytics SDK custom-event parameters com.jingdong.jdma.minterface.CustomInterfaceParam.
package com.jingdong.jdma.minterface;

public class CustomInterfaceParam {
    public String eid;
    public String ela;
    public String pin;
    public String eli;
}
