// Stand-in for the location SDK's LocationClientOption: the client's settings, kept as given (the stand-in's
// answers do not depend on them).
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps;
    private String coorType;
    private String addrType;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
